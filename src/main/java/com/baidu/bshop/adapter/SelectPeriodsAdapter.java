/*
 * Backs a list of installment-count choices, inflating one text row per item and reusing recycled
 * rows through the TextView cached in their tag. Each row bound in getView is also recorded by
 * position, so getViewByPosition can return the view last bound for that choice.
 */
package com.baidu.bshop.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.baidu.bshop.R;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 选择分期数的 Adapter
 */
public class SelectPeriodsAdapter extends BaseAdapter {

    private static final String TAG = SelectPeriodsAdapter.class.getSimpleName();

    /**
     * Elements are cast to CharSequence in getView, so the list must hold CharSequence values such
     * as strings, or binding throws ClassCastException.
     */
    private List mPeriods;
    private Context mContext;
    /**
     * Filled in getView with position keys; each bind overwrites the entry for its position, and
     * entries are never removed.
     */
    private Map mViews;
    
    /**
     * 构造方法
     * @param context 上下文
     * @param periods 分期数 list
     */
    public SelectPeriodsAdapter(Context context, List periods) {

        mContext = context;

        mPeriods = periods;
        mViews = new HashMap();
    }

    public int getCount() {

        return mPeriods.size();
    }

    public Object getItem(int position) {

        return position;
    }

    public long getItemId(int position) {

        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        View view;

        // 首次加载时，需要对 view 进行初始化
        if (convertView == null) {
            // 加载 item 布局
            view = View.inflate(mContext, R.layout.layout_item_select_periods, null);
            TextView textView = (TextView) view.findViewById(R.id.tv_select_periods);
            // The TextView is stored as the row tag so a reused row can skip findViewById.
            view.setTag(textView);
        } else {
            // 重复使用 view，取其 Tag
            view = convertView;
        }

        TextView amount = (TextView) view.getTag();

        // 设置分期数
        amount.setText((CharSequence) mPeriods.get(position));

        // 记录view和其对应的position
        mViews.put(position, view);

        return view;
    }

    /**
     * 根据给定的位置 position，获取其对应的 View
     * @param position 位置
     * @return 对应的View
     */
    public View getViewByPosition(int position) {
        // Returns null for a position that has not been bound yet.
        return (View)mViews.get(position);
    }
}
