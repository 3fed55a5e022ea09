/*
 * Backs a list of courses with an internal list: updateData replaces its rows and appendData adds
 * to them. getView fills a recycled row layout from each CourseInfo. The money line depends on the
 * current user's industry id, which is read from the UserInfo singleton on every bind, so a change
 * of id shows on the next redraw.
 */
package com.baidu.bshop.adapter;

import android.content.Context;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.baidu.bshop.R;
import com.baidu.bshop.bean.CourseInfo;
import com.baidu.bshop.bean.UserInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 课程列表adapter
 *
 */
public class CourseAdapter extends BaseAdapter {

    /**
     * Raw list that holds only CourseInfo items; getView casts each one back.
     */
    private List mListInfos;
    private Context mContext;

    public CourseAdapter(Context context) {
        this.mContext = context;
        mListInfos = new ArrayList<CourseInfo>();
    }

    /**
     * Replaces all rows. The items are copied into this adapter's own list, so the caller's list
     * is not kept. listInfos must not be null.
     */
    public void updateData(List<CourseInfo> listInfos) {
        mListInfos.clear();
        mListInfos.addAll(listInfos);
        notifyDataSetChanged();
    }

    /**
     * Adds after the existing rows, so 10 rows plus a page of 10 gives 20; newData must not be
     * null.
     */
    public void appendData(List<CourseInfo> newData) {

        mListInfos.addAll(newData);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // Gives the same result as size(), because the constructor creates the list and nothing
        // later sets it to null.
        if (mListInfos != null && mListInfos.size() != 0) {
            return mListInfos.size();
        }
        return 0;
    }

    @Override
    public Object getItem(int position) {

        // Only positions at or past the end are mapped to null.
        if (mListInfos != null && position < mListInfos
                .size()) {
            return mListInfos.get(position);
        } else {
            return null;
        }
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;
        // A fresh row is inflated and its four TextViews are looked up once, then kept in the tag
        // so that recycled rows skip findViewById.
        if (convertView == null) {
            convertView = View.inflate(mContext, R.layout.item_course_list, null);
            viewHolder = new ViewHolder();
            viewHolder.mImgText = (TextView) convertView.findViewById(R.id.tv_course_name);
            viewHolder.mTitle = (TextView) convertView.findViewById(R.id.tv_course_title);
            viewHolder.mLoanRatio = (TextView) convertView.findViewById(R.id.tv_course_loan_ratio);
            viewHolder.mLoanStage = (TextView) convertView.findViewById(R.id.tv_course_loan_stage);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        CourseInfo courseInfo = (CourseInfo) mListInfos.get(position);
        viewHolder.mTitle.setText(courseInfo.mTitle);
        // Clears any drawables a recycled row's title may carry.
        viewHolder.mTitle.setCompoundDrawables(null, null, null, null);
        // Industry 2 shows the maximum amount and loan ratio: mMaxMoney "5000" and mMaxLoanRatio
        // "80" give "最高额度 5000元 · 最高可贷比例 80%". Industry 3 shows only the price. For any other id
        // this view's text is not set here.
        if (UserInfo.getInstance().getIndustryId() == 2) {
            viewHolder.mLoanRatio.setText(Html.fromHtml("<font color='#999999'>最高额度 </font><font color='#7dc4ef'>" + courseInfo.mMaxMoney + "元</font><font color='#999999'>" + " \u00b7 " + "最高可贷比例 " + "</font><font color='#7dc4ef'>" + courseInfo.mMaxLoanRatio + "%" + "</font>"));
        }
        else if (UserInfo.getInstance().getIndustryId() == 3) {
            viewHolder.mLoanRatio.setText(Html.fromHtml("<font color='#999999'>项目金额 </font><font color='#7dc4ef'>" + courseInfo.price + "元</font>"));
        }
        // The first character of the title is used as the icon text, so the title must have at
        // least one character.
        viewHolder.mImgText.setText(courseInfo.mTitle.substring(0, 1));
        // Concatenating with "" makes sure the CharSequence overload of setText is used.
        viewHolder.mLoanStage.setText(courseInfo.mPeriods + "");

        return convertView;
    }

    static class ViewHolder {
        public TextView mImgText;
        public TextView mTitle;
        public TextView mLoanRatio;
        public TextView mLoanStage;
    }
}
