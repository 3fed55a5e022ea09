/*
 * Lists point records. setData keeps the caller's list itself, and getView shows each
 * IntegralBean's description, its points with a leading plus, and its time in a recycled row. Rows
 * are cast to IntegralBean, so the list must hold only that type.
 */
package com.baidu.bshop.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.baidu.bshop.R;
import com.baidu.bshop.bean.IntegralBean;

import java.util.List;

public class IntegralAdapter extends BaseAdapter {
    private List mData;
    private Context mContext;

    public IntegralAdapter(Context context) {
        mContext = context;
    }

    /**
     * Keeps a reference, not a copy, and does not notify; changes show after the caller calls
     * notifyDataSetChanged.
     */
    public void setData(List data) {
        mData = data;
    }

    @Override
    public int getCount() {
        if (mData != null) {
            return mData.size();
        }
        return 0;
    }

    @Override
    public Object getItem(int i) {
        // Returns the index, not the bean.
        return i;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ViewHolder viewHolder = null;
        // The three TextViews are looked up once per inflated row and kept in its tag for reuse.
        if (view == null) {
            view = View.inflate(mContext, R.layout.item_integral, null);
            viewHolder = new ViewHolder();
            viewHolder.desc = (TextView) view.findViewById(R.id.type);
            viewHolder.integral = (TextView) view.findViewById(R.id.integral);
            viewHolder.time = (TextView) view.findViewById(R.id.time_tv);
            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }
        IntegralBean data = (IntegralBean) mData.get(i);
        viewHolder.desc.setText(data.desc);
        // An integral of 20 shows "+20"; the plus is always added, whatever the sign.
        viewHolder.integral.setText("+" + data.integral);
        viewHolder.time.setText(data.time);
        return view;
    }

    static class ViewHolder {
        TextView desc;
        TextView integral;
        TextView time;
    }
}
