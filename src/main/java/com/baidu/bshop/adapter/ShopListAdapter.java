/*
 * Backs a list of shops with a single list. setList replaces its contents and addList appends the
 * next page. Both methods call notifyDataSetChanged, even when given null. getView recycles rows
 * through a ViewHolder and shows the current-shop mark on the row whose shopCode matches
 * mCurrentShopCode.
 */
package com.baidu.bshop.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.bshop.R;
import com.baidu.bshop.bean.ShopListBean;

import java.util.ArrayList;
import java.util.List;

/**
 * The rows of the switch shop and search shop lists: name and address of each shop, with a mark on
 * the current one.
 */
public class ShopListAdapter extends BaseAdapter {
    private List<ShopListBean.ShopDataBean> mList = new ArrayList<>();
    private Context mContext;
    private String mCurrentShopCode;

    public ShopListAdapter(Context context) {
        mContext = context;
    }

    /**
     * Rows are not redrawn here, so a caller changing this after display must refresh the list.
     */
    public void setCurrentShopCode(String shopCode) {
        mCurrentShopCode = shopCode;
    }

    /**
     * Shows the first page; null empties the list.
     */
    public void setList(List<ShopListBean.ShopDataBean> list) {
        mList.clear();
        addList(list);
    }

    public void addList(List<ShopListBean.ShopDataBean> list) {
        // Null adds nothing but still notifies, which is how setList(null) leaves an empty list on
        // screen.
        if (list != null) {
            mList.addAll(list);
        }
        notifyDataSetChanged();
    }

    public ShopListBean.ShopDataBean getShop(int position) {
        return mList.get(position);
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public Object getItem(int i) {
        return getShop(i);
    }

    @Override
    public long getItemId(int i) {
        // The position doubles as the id, so ids are not stable across setList calls.
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ViewHolder viewHolder;
        if (view == null) {
            view = View.inflate(mContext, R.layout.item_shop, null);
            viewHolder = new ViewHolder();
            viewHolder.name = (TextView) view.findViewById(R.id.tv_shop_name);
            viewHolder.addr = (TextView) view.findViewById(R.id.tv_shop_addr);
            viewHolder.current = (ImageView) view.findViewById(R.id.iv_shop_current);
            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }
        ShopListBean.ShopDataBean shop = mList.get(i);
        viewHolder.name.setText(shop.shopName);
        viewHolder.addr.setText(shop.shopAddr);
        // TextUtils.equals also treats two nulls as equal, so a shop with no code is marked while
        // no current code is set.
        viewHolder.current.setVisibility(TextUtils.equals(shop.shopCode, mCurrentShopCode) ? View.VISIBLE : View.GONE);
        return view;
    }

    static class ViewHolder {
        TextView name;
        TextView addr;
        ImageView current;
    }
}
