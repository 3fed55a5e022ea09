/*
 * Fills a list with one row per instalment period plus a closing totals row, showing each period's
 * label, principal and fee. setData supplies the period list and both total strings together.
 * getCount and getView both key off the list size, so the totals row sits at index size. Rows
 * alternate between two background resources by position parity.
 */
package com.baidu.bshop.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.baidu.bshop.bean.CoursePeriodsInfo;

import java.util.List;

public class PeriodsDetailsAdapter extends BaseAdapter {
    private Context mContext;
    /**
     * Holds CoursePeriodsInfo.PeriodInfo elements; getView casts every row before the totals row
     * to that type.
     */
    private List mData;
    private String mTotalFee;
    private String mTotalPrincipal;

    static class ViewHolder {
        TextView feeTv;
        TextView periodTv;
        TextView principalTv;
    }

    public PeriodsDetailsAdapter(Context context) {
        this.mContext = context;
    }

    /** One extra row for the totals when there is data. */
    public int getCount() {
        // Example: three periods give a count of 4. A null or empty list gives 0, so getView never
        // runs and never reads a null mData.
        return (this.mData == null || this.mData.size() <= 0) ? 0 : this.mData.size() + 1;
    }

    public Object getItem(int position) {
        return Integer.valueOf(position);
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = View.inflate(this.mContext, 2130968665, null);
            holder.periodTv = (TextView) convertView.findViewById(2131493202);
            holder.principalTv = (TextView) convertView.findViewById(2131493211);
            holder.feeTv = (TextView) convertView.findViewById(2131493212);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // The index equal to the list size is the extra totals row; with three periods, position 3
        // lands here. The label color is set in both branches because a recycled view keeps the
        // last color set.
        if (position == this.mData.size()) {
            holder.periodTv.setText("\u603b\u8ba1");
            holder.periodTv.setTextColor(this.mContext.getResources().getColor(2131427382));
            holder.principalTv.setText(this.mTotalPrincipal);
            holder.feeTv.setText(this.mTotalFee);
        } else {
            CoursePeriodsInfo.PeriodInfo periodInfo = (CoursePeriodsInfo.PeriodInfo) this.mData.get(position);
            holder.periodTv.setText("\u7b2c" + periodInfo.period + "\u671f");
            holder.periodTv.setTextColor(this.mContext.getResources().getColor(2131427357));
            holder.principalTv.setText(periodInfo.principal);
            holder.feeTv.setText(periodInfo.fee);
        }
        // Parity counts the totals row too: with three periods, rows 0 and 2 get the first
        // background, and rows 1 and 3 the second.
        if (position % 2 == 0) {
            convertView.setBackgroundResource(2131427385);
        } else {
            convertView.setBackgroundResource(2131427447);
        }
        return convertView;
    }

    /**
     * Stores the references only and does not call notifyDataSetChanged, so the list refreshes
     * only when the caller triggers it.
     */
    public void setData(List data, String principal, String fee) {
        this.mData = data;
        this.mTotalPrincipal = principal;
        this.mTotalFee = fee;
    }
}
