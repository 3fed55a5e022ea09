package com.baidu.bshop;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.bshop.bean.ProcessInfos$ProcessInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Renders one row per record. The list passed to setData is kept by reference, so appending to it
 * in the activity also changes the rows shown after notifyDataSetChanged.
 */
public class QueryProcessActivity$ListAdapter extends BaseAdapter
{

    public QueryProcessActivity$ListAdapter(QueryProcessActivity queryprocessactivity, Activity context, QueryProcessActivity$OnButtonListener listener)
    {
        activity = queryprocessactivity;
        mInfos = new ArrayList();
        mContext = context;
        mListener = listener;
    }

    /**
     * Callers must call notifyDataSetChanged afterwards.
     */
    final void setData(List list)
    {
        mInfos = list;
    }

    private void updateData(List list)
    {
        mInfos.addAll(list);
    }

    public int getCount()
    {
        int i;
        if (mInfos.size() != 0)
            i = mInfos.size();
        else
            i = 0;
        return i;
    }

    /**
     * Row clicks find records through the activity's mInfos by position rather than through
     * getItem or getItemId.
     */
    public Object getItem(int i)
    {
        return null;
    }

    public long getItemId(int i)
    {
        return 0L;
    }

    /**
     * Rows are recycled through the ViewHolder tag, so every branch sets both visibility and
     * colour again to clear state left by the previous record.
     */
    public View getView(int position, View view, ViewGroup viewgroup)
    {
        final QueryProcessActivity$ViewHolder viewHolder;
        if (view == null)
        {
            view = View.inflate(activity.getApplicationContext(), 0x7f04005a, null);
            viewHolder = new QueryProcessActivity$ViewHolder(activity);
            viewHolder.mNameTV = (TextView)view.findViewById(0x7f0c015f);
            viewHolder.mPhoneTV = (TextView)view.findViewById(0x7f0c0160);
            viewHolder.mCourseTV = (TextView)view.findViewById(0x7f0c015d);
            viewHolder.mTimeTV = (TextView)view.findViewById(0x7f0c0163);
            viewHolder.mStatusTV = (TextView)view.findViewById(0x7f0c0162);
            viewHolder.mReasonTv = (TextView)view.findViewById(0x7f0c0164);
            viewHolder.mProcessLl = (LinearLayout)view.findViewById(0x7f0c0161);
            view.setTag(viewHolder);
        } else
        {
            viewHolder = (QueryProcessActivity$ViewHolder)view.getTag();
        }
        ProcessInfos$ProcessInfo processinfo = (ProcessInfos$ProcessInfo)mInfos.get(position);
        viewHolder.mNameTV.setText(processinfo.name);
        viewHolder.mPhoneTV.setText(processinfo.phone);
        viewHolder.mCourseTV.setText(processinfo.courseName);
        viewHolder.mStatusTV.setText(processinfo.statusInfo);
        // Status 1 shows the reason line and hides the time. Other statuses show lastDealTime,
        // coloured separately for status 3, status 4 and any other.
        if (processinfo.status == 1)
        {
            viewHolder.mReasonTv.setVisibility(0);
            viewHolder.mTimeTV.setVisibility(8);
            viewHolder.mStatusTV.setTextColor(activity.getResources().getColor(0x7f0b0033));
        } else
        {
            viewHolder.mReasonTv.setVisibility(8);
            viewHolder.mTimeTV.setVisibility(0);
            viewHolder.mTimeTV.setText(processinfo.lastDealTime);
            if (processinfo.status == 3)
                viewHolder.mStatusTV.setTextColor(activity.getResources().getColor(0x7f0b002a));
            else
            if (processinfo.status == 4)
                viewHolder.mStatusTV.setTextColor(activity.getResources().getColor(0x7f0b0033));
            else
                viewHolder.mStatusTV.setTextColor(activity.getResources().getColor(0x7f0b001c));
        }
        viewHolder.mProcessLl.setOnClickListener(new android.view.View.OnClickListener() {

            public final void onClick(View view1)
            {
                mListener.onButtonClick(view1);
            }
        });
        // Re-tagged on every bind so a recycled row reports its current position to onViewClick.
        viewHolder.mProcessLl.setTag(Integer.valueOf(position));
        return view;
    }

    final QueryProcessActivity activity;
    private Context mContext;
    private List mInfos;
    QueryProcessActivity$OnButtonListener mListener;
}
