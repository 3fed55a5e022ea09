package com.baidu.bshop;

import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Row subviews are cached in the row view's tag, so recycled rows skip findViewById.
 */
public class QueryProcessActivity$ViewHolder
{

    public QueryProcessActivity$ViewHolder(QueryProcessActivity queryprocessactivity)
    {
        activity = queryprocessactivity;
    }

    final QueryProcessActivity activity;
    public TextView mCourseTV;
    public TextView mNameTV;
    public TextView mPhoneTV;
    public LinearLayout mProcessLl;
    public TextView mReasonTv;
    public TextView mStatusTV;
    public TextView mTimeTV;
}
