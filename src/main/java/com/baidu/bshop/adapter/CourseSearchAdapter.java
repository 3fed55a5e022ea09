/*
 * Runs a course keyword search against UrlConfig.GET_COURSE_LIST and shows the results page by
 * page. setKeyWord resets the state and requests page 1, and append asks for the next page while
 * any remain. getData posts the query, page and page size, and its callback hands the reply text
 * to dealJson, which reads the pagination and adds the page's courses to mCourseInfos. Replies
 * whose query no longer matches mKey are dropped. Empty, error and loading states go to the
 * inherited mEmptyView, and the first bind attaches the item click handler to the inherited
 * mListView.
 */
package com.baidu.bshop.adapter;

import android.content.Intent;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.baidu.bshop.CourseDetailActivity;
import com.baidu.bshop.R;
import com.baidu.bshop.bean.CourseInfo;
import com.baidu.bshop.bean.UserInfo;
import com.baidu.bshop.network.OnResponseListener;
import com.baidu.bshop.network.VolleyRequest;
import com.baidu.bshop.utils.LogUtils;
import com.baidu.bshop.utils.UrlConfig;
import com.baidu.bshop.utils.Util;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 课程搜索
 *
 */
public class CourseSearchAdapter extends SearchResultShowAdapter {

    /**
     * Page size sent with each request; in the reply, "pageCount" is read as the total number of
     * pages instead.
     */
    private final static int COURSE_PAGE_COUNT = 10;

    /**
     * Raw list of CourseInfo; dealJson either appends a page to it or swaps in a new empty list.
     */
    List mCourseInfos = new ArrayList();
    /**
     * Set after the first getView, so the click listener is set up only once.
     */
    private boolean mIsInit = false;
    // 课程页面的当前页
    private int mCurrentPage = 0;
    // 课程关键字
    private String mKey;
    /**
     * Retry action for the network-error view; setKeyWord rebuilds it, and it re-requests the
     * current key and page.
     */
    View.OnClickListener mListener;

    public CourseSearchAdapter() {

    }

    /**
     * A null reply counts as no results. Otherwise "pagination" supplies mTotalPage, mCurrentPage
     * and mTotalNum, and each entry of "list" becomes a CourseInfo. Any JSON error clears the rows
     * and shows the retry view.
     */
    final void dealJson(String result) {
        List pageCourseInfos = new ArrayList();
        if (result == null) {
            mCourseInfos = pageCourseInfos;
            notifyDataSetChanged();
            mEmptyView.showEmpty(R.drawable.shopkeeper_no_data, R.string.search_no_course_find);
        } else {
            try {
                JSONObject object = new JSONObject(result);
                JSONObject pageInfo = object.getJSONObject("pagination");
                mTotalPage = pageInfo.getInt("pageCount");
                mCurrentPage = pageInfo.getInt("page");
                mTotalNum = pageInfo.getInt("total");
                // getString throws if "list" is absent, which leads to the catch; an empty string
                // here is treated as no results.
                String listText = object.getString("list");
                if (listText == null || listText.equals("")) {
                    mCourseInfos = pageCourseInfos;
                    notifyDataSetChanged();
                    if (UserInfo.getInstance().getIndustryId() == 2) {
                        mEmptyView.showEmpty(R.drawable.shopkeeper_no_data, R.string.search_no_course_find);
                    } else if (UserInfo.getInstance().getIndustryId() == 3) {
                        mEmptyView.showEmpty(R.drawable.shopkeeper_no_data, R.string.jiaoyu_search_no_course_find);
                    }
                    return;
                }
                JSONArray courseArray = object.getJSONArray("list");
                // An empty array, such as "list":[], clears the rows and shows the no-course
                // message for the user's industry.
                if (courseArray.length() <= 0) {
                    mCourseInfos = pageCourseInfos;
                    notifyDataSetChanged();
                    if (UserInfo.getInstance().getIndustryId() == 2) {
                        mEmptyView.showEmpty(R.drawable.shopkeeper_no_data, R.string.search_no_course_find);
                    } else if (UserInfo.getInstance().getIndustryId() == 3) {
                        mEmptyView.showEmpty(R.drawable.shopkeeper_no_data, R.string.jiaoyu_search_no_course_find);
                    }
                    return;
                }
                for (int i = 0; i < courseArray.length(); i++) {

                    CourseInfo courseInfo = new CourseInfo();
                    JSONObject courseObject = courseArray.getJSONObject(i);
                    // optString gives "" for an absent field, so a course without "title" still
                    // gets a non-null title.
                    courseInfo.mTitle = courseObject.optString("title");
                    courseInfo.mInviteCode = courseObject.optString("invite");
                    // Only the money fields of the user's industry are read: industry 2 reads
                    // maxLoanRatio and maxMoney, industry 3 reads price, and any other id reads
                    // neither.
                    switch (UserInfo.getInstance().getIndustryId()) {
                        case 2:
                            courseInfo.mMaxLoanRatio = courseObject.optString("maxLoanRatio");
                            courseInfo.mMaxMoney = courseObject.optString("maxMoney");
                            break;
                        case 3:
                            courseInfo.price = courseObject.optString("price");
                            break;
                    }

                    courseInfo.mPeriods = courseObject.optString("periods");
                    if (courseInfo.mPeriods == null || courseInfo.mPeriods.equals("")) {
                        courseInfo.mPeriods = "";
                    }

                    pageCourseInfos.add(courseInfo);

                }
                // Appending is what builds the list across pages: after pages 1 and 2 of 10 items
                // each, 20 rows show.
                mCourseInfos.addAll(pageCourseInfos);
                notifyDataSetChanged();
            } catch (JSONException e) {
                LogUtils.d(TAG, e.toString());
                // On a parse error, rows from earlier pages are dropped along with the partial
                // page.
                mCourseInfos = pageCourseInfos;
                notifyDataSetChanged();
                mEmptyView.showNetProblem(mListener);
            }

        }
    }

    @Override
    public void append() {
        // Pages count from 1; after the last of mTotalPage there is none to ask for.
        if (mCurrentPage < mTotalPage) {
            // At page 2 of 3, the page becomes 3 and is requested; at 3 of 3, nothing is sent.
            mCurrentPage++;
            getData();
        }
    }

    /**
     * Sends the body {query, page, pageCount}; the callbacks capture the same jsonObject and
     * compare its query with mKey when the reply arrives.
     */
    final void getData() {
        JSONObject jsonObject = new JSONObject();
        String url = UrlConfig.GET_COURSE_LIST;

        try {
            jsonObject.put("query", mKey);
            jsonObject.put("page", mCurrentPage);
            jsonObject.put("pageCount", COURSE_PAGE_COUNT);
            VolleyRequest volleyRequest = new VolleyRequest(mContext, url, 1, jsonObject, false);

            volleyRequest.execute(new OnResponseListener() {
                @Override
                public void onError(VolleyError error, boolean noMsg) {
                    // An answer for an earlier key is dropped: setKeyWord has begun a new search.
                    if (!jsonObject.optString("query").equals(mKey)) {
                        return;
                    }
                    // For the current key, an error clears everything shown so far, earlier pages
                    // included, and offers a retry.
                    mCourseInfos.clear();
                    notifyDataSetChanged();
                    mEmptyView.showNetProblem(mListener);
                }

                @Override
                public void onProgress(long transferred, long total) {

                }

                @Override
                public void onResponse(JSONObject response) {
                    if (!jsonObject.optString("query").equals(mKey)) {
                        return;
                    }
                    final String result = response.toString();

                    // The listener is told only after dealJson has updated the rows, so it sees
                    // the new count.
                    dealJson(result);
                    if (mSearchAdapterListener != null) {
                        mSearchAdapterListener.onDataChange();
                    }
                    notifyDataSetChanged();
                }
            });
        } catch (JSONException e) {

            // Only building the body can throw here; in that case the retry view is shown and
            // nothing is sent.
            e.printStackTrace();
            mEmptyView.showNetProblem(mListener);
        }
    }

    @Override
    public int getCount() {

        // No null check is needed because mCourseInfos is never set to null.
        return mCourseInfos.size();
    }

    @Override
    public Object getItem(int position) {
        return mCourseInfos.get(position);
    }

    @Override
    public long getItemId(int position) {

        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;
        if (convertView == null)

        {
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
        CourseInfo courseInfo = (CourseInfo) mCourseInfos.get(position);
        // When the helper returns a non-null string, each occurrence of it in the title is wrapped
        // in a coloured font tag before Html.fromHtml; when it returns null, the title is shown as
        // it is.
        String str = Util.getIgnoreCaseStr(courseInfo.mTitle, mKey);
        viewHolder.mTitle.setText(Html.fromHtml(str == null ? courseInfo.mTitle : courseInfo.mTitle.replace(str, "<font color='#5db5eb'>" + str + "</font>")));
        viewHolder.mTitle.setCompoundDrawables(null, null, null, null);
        if (UserInfo.getInstance().getIndustryId() == 2) {
            viewHolder.mLoanRatio.setText(Html.fromHtml("<font color='#999999'>最高额度 </font><font color='#7dc4ef'>" + courseInfo.mMaxMoney + "元</font><font color='#999999'>" + " \u00b7 " + "最高可贷比例 " + "</font><font color='#7dc4ef'>" + courseInfo.mMaxLoanRatio + "%" + "</font>"));
        }
        else if (UserInfo.getInstance().getIndustryId() == 3) {
            viewHolder.mLoanRatio.setText(Html.fromHtml("<font color='#999999'>项目金额 </font><font color='#7dc4ef'>" + courseInfo.price + "元</font>"));
        }

        // The first character of the title becomes the icon text, so an empty title cannot be
        // bound.
        viewHolder.mImgText.setText(courseInfo.mTitle.substring(0, 1));
        viewHolder.mLoanStage.setText(courseInfo.mPeriods + "");

        // mListView may still be null on the first bind, but the flag is set anyway, so the
        // listener is not tried again.
        if (mIsInit == false) {

            // 设置list的点击事件
            if (mListView != null) {
                mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        Intent intent = new Intent(mContext, CourseDetailActivity.class);
                        // The detail screen is opened with mInviteCode, which is parsed from the
                        // "invite" field.
                        intent.putExtra("course_id_key", ((CourseInfo) mCourseInfos.get(position)).mInviteCode);
                        mContext.startActivity(intent);
                    }
                });
            }

            // 只初始化一次
            mIsInit = true;
        }

        return convertView;
    }

    static class ViewHolder {
        public TextView mImgText;
        public TextView mTitle;
        public TextView mLoanRatio;
        public TextView mLoanStage;
    }

    @Override
    public void setKeyWord(String keyWord) {
        mKey = keyWord;
        // The search restarts at page 1, since pages count from 1.
        mCurrentPage = 1;
        mCourseInfos.clear();
        notifyDataSetChanged();
        mEmptyView.showLoading();
        // Built before getData, so a failure of the very first request can already be retried.
        mListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getData();
            }
        };
        getData();
    }

}
