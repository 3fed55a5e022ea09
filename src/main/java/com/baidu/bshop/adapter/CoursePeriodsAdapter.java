/*
 * Lists the periods of one CoursePeriodsInfo, one row for each entry of its periodsList, showing
 * the period count and the initial repayment on alternating white and grey backgrounds. setData
 * must run first, because getView reads both fields it sets, and it does not call
 * notifyDataSetChanged. Tapping a row opens PeriodsDetailsActivity with the whole info object, its
 * position set to the tapped row.
 */
package com.baidu.bshop.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.baidu.bshop.PeriodsDetailsActivity;
import com.baidu.bshop.R;
import com.baidu.bshop.bean.CoursePeriodsInfo;
import com.baidu.bshop.bean.CoursePeriodsInfo.PeriodsList;

import java.util.List;

/**
 * 期本adpter
 *
 */
public class CoursePeriodsAdapter extends BaseAdapter {

    /**
     * Same list object as mData.periodsList; it is replaced whenever setData runs.
     */
    private List<PeriodsList> mInfos;
    Context mContext;
    CoursePeriodsInfo mData;

    public CoursePeriodsAdapter(Context context) {
        mContext = context;
    }

    @Override
    public int getCount() {
        if (mInfos != null) {
            return mInfos.size();
        }
        return 0;
    }

    @Override
    public Object getItem(int position) {
        // Returns the position itself, not the list entry.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int i, View view, ViewGroup viewGroup) {
        ViewHolder viewholder;

        if (view == null) {
            viewholder = new ViewHolder();
            view = View.inflate(mContext, R.layout.item_course_periods, null);
            viewholder.background = view.findViewById(R.id.bg);
            viewholder.periodTv = (TextView) view.findViewById(R.id.periods);
            viewholder.moneyTv = (TextView) view.findViewById(R.id.money);
            view.setTag(viewholder);
        } else {
            viewholder = (ViewHolder) view.getTag();
        }
        // rows are recycled, so the listener is bound to the current position each time
        View line = view.findViewById(R.id.item_view_line);
        line.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, PeriodsDetailsActivity.class);
                // The shared mData is changed before it is put in the Intent, so the extra carries
                // the row just tapped; tapping row 3 sends position 3.
                mData.position = i;
                intent.putExtra("periods_info", mData);
                mContext.startActivity(intent);
            }
        });
        PeriodsList periodObj = mInfos.get(i);
        // A periods value of 12 shows "12期".
        viewholder.periodTv.setText(periodObj.periods + "期");
        viewholder.moneyTv.setText(periodObj.initialRepay);
        // Rows 0, 1 and 2 come out white, grey, white; both branches set a background because rows
        // are recycled.
        if (i % 2 == 0) {
            viewholder.background.setBackgroundResource(R.drawable.bg_white);
        } else {
            viewholder.background.setBackgroundResource(R.drawable.bg_grey);
        }
        return view;
    }

    public void setData(CoursePeriodsInfo data) {
        mData = data;
        mInfos = mData.periodsList;
    }

    static class ViewHolder {
        TextView periodTv;
        TextView moneyTv;
        View background;

    }
}
