/*
 * Shows one type of message as a paged list of time groups, each group holding entries, with every
 * group kept expanded. The type comes from a string extra: 2 selects the gold title and the count
 * column, and any other value selects the coupon title and the coin column. Pages are requested
 * from MSG_LIST_BYTYPE, parsed into GoldInfo and placed in mList, which the adapter reads
 * directly. Scrolling to the end while idle requests the next page and shows a footer while it
 * loads. An EmptyPage shows loading, or a network error with retry when no page has loaded yet.
 */
package com.baidu.bshop;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.baidu.bshop.bean.GoldInfo;
import com.baidu.bshop.network.OnResponseListener;
import com.baidu.bshop.network.VolleyRequest;
import com.baidu.bshop.utils.LogUtils;
import com.baidu.bshop.utils.UrlConfig;
import com.baidu.bshop.widget.EmptyPage;
import com.baidu.bshop.widget.TitleBar;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MessageDetailActivity extends BaseActivity {


    /**
     * The extra must hold an integer as a string; onCreate parses it with Integer.parseInt, which
     * throws on null or on other text.
     */
    public static final String EXTRA_TYPE = "type";

    ExpandableListView mElv;

    View mFootview;

    Myadapter mAdapter;

    EmptyPage mEmptyPage;

    int mType;

    /**
     * Shared with the adapter, which reads it on every call; the first page replaces it and later
     * pages append to it.
     */
    List<GoldInfo.GoldList> mList = new ArrayList<>();

    private static final int DEFAULT_PAGENUM = 1;

    /**
     * Sent as pageSize and also used to decide whether more pages remain.
     */
    int PAGE_SIZE = 10;

    /**
     * Next page to request: it starts at 1 and moves up by one after each successful response,
     * never after an error.
     */
    int mCurrentPage = DEFAULT_PAGENUM;

    /**
     * isGetData turns true on the first success, after which errors no longer show the network
     * page; isRefreshing is true while a request is out and blocks load-more; mTotal is the
     * server's total entry count.
     */
    boolean isGetData;
    boolean isRefreshing;
    int mTotal;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_messaage_detail);

        String stringType = getIntent().getStringExtra(EXTRA_TYPE);
        mType = Integer.parseInt(stringType);

        initView();

        getMsgData(mCurrentPage);
    }

    private void initView() {
        TitleBar titleBar = (TitleBar) findViewById(R.id.title_bar);
        if (mType == 2) {
            titleBar.setTitle(R.string.msg_detail_gold_title);

        } else {
            titleBar.setTitle(R.string.msg_detail_coupon_title);
        }
        titleBar.getLeftBtn().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        mElv = (ExpandableListView) findViewById(R.id.elv_detail);
        mFootview = View.inflate(mContext, R.layout.msg_loading_more, null);
        // The footer is added before setAdapter, which ListView required on older platform
        // versions, and it stays invisible until a page load begins.
        mElv.addFooterView(mFootview);
        mFootview.setVisibility(View.INVISIBLE);
        mAdapter = new Myadapter(MessageDetailActivity.this);
        mElv.setAdapter(mAdapter);
        mElv.setGroupIndicator(null);
        // mList is still empty here, so this expands nothing; expansion is redone after each load
        // because new groups start collapsed.
        for (int i = 0; i < mAdapter.getGroupCount(); i++) {
            mElv.expandGroup(i);
        }
        mElv.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                // Returning true consumes the tap, so groups can never be collapsed.
                return true;
            }
        });
        mElv.setDividerHeight(0);

        mEmptyPage = new EmptyPage(mContext);
        mEmptyPage.showLoading();
        ((ViewGroup) mElv.getParent()).addView(mEmptyPage, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        mElv.setEmptyView(mEmptyPage);


        mElv.setOnScrollListener(new AbsListView.OnScrollListener() {
            private int lastItem;

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // lastItem counts rows through the bottom of the screen, the footer row included
                // while attached; for example, a first row of 3 plus 8 visible gives 11, which
                // equals the adapter count only when the end is in view.
                lastItem = firstVisibleItem + visibleItemCount;
            }

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Load-more applies only when the total exceeds one page.
                if (mTotal > PAGE_SIZE) {
                    if (lastItem == view.getAdapter().getCount()
                            && scrollState == SCROLL_STATE_IDLE) {
                        // With 25 entries and pages of 10: after pages 1 and 2, mCurrentPage is 3
                        // and 25 > 20, so page 3 loads; then mCurrentPage is 4 and 25 > 30 stops
                        // further loads.
                        if (mTotal > (PAGE_SIZE * (mCurrentPage - 1)) && !isRefreshing) {

                            LogUtils.e(TAG, mElv.getFooterViewsCount() + "count" + mCurrentPage);
                            mFootview.setVisibility(View.VISIBLE);
                            getMsgData(mCurrentPage);
                        }
                    }
                }
            }
        });

    }

    final void getMsgData(final int pageNum) {
        // Set before sending, so scrolling cannot start a second request for the same page.
        isRefreshing = true;
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("pageSize", PAGE_SIZE);
            jsonObject.put("page", pageNum);
            jsonObject.put("type", mType);
            VolleyRequest request = new VolleyRequest(mContext, UrlConfig.MSG_LIST_BYTYPE, 1, jsonObject, false);
            request.execute(new OnResponseListener() {
                @Override
                public void onError(VolleyError error, boolean noMsg) {
                    isRefreshing = false;
                    mFootview.setVisibility(View.GONE);
                    // Only a failure before any success shows the network page; its retry asks for
                    // page 1, which is still mCurrentPage because no response has moved it.
                    if (!isGetData) {
                        mEmptyPage.showNetProblem(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                getMsgData(DEFAULT_PAGENUM);
                            }
                        });
                    }

                }

                @Override
                public void onProgress(long progress, long total) {

                }

                @Override
                public void onResponse(JSONObject result) {
                    isRefreshing = false;
                    isGetData = true;
                    final GoldInfo goldInfo = new GoldInfo(result);
                    // pagination.total is parsed with Integer.parseInt, so text that is not a
                    // number throws here.
                    mTotal = Integer.parseInt(goldInfo.pagination.total);
                    if (goldInfo.list != null) {
                        // The branch goes by mCurrentPage, not by pageNum, so the first successful
                        // response always replaces the list.
                        if (mCurrentPage == DEFAULT_PAGENUM) {
                            mList = goldInfo.list;
                        } else if (!goldInfo.list.isEmpty()) {
                            // A page may split one time group. When the new first group has the
                            // same time as the last held group, its entries are merged, e.g. 2
                            // held plus 3 new gives one group of 5. An empty later page adds
                            // nothing.
                            String time = goldInfo.list.get(0).time;
                            if (mList.get(mList.size() - 1).time.equals(time)) {
                                mList.get(mList.size() - 1).innerList.addAll(goldInfo.list.get(0).innerList);
                                mList.addAll(goldInfo.list.subList(1, goldInfo.list.size()));
                            } else {
                                mList.addAll(goldInfo.list);
                            }
                        }
                        // Entries are summed across groups; when they reach mTotal, the footer is
                        // removed so no loading row shows after the last page, for example groups
                        // of 10, 10 and 5 against a total of 25.
                        int total = 0;
                        for (int i = 0; i < mList.size(); i++) {
                            total += mList.get(i).innerList.size();
                            LogUtils.e(TAG, total + "total");
                        }
                        if (mTotal == total) {
                            mElv.removeFooterView(mFootview);
                        }
                        mAdapter.notifyDataSetChanged();
                        for (int i = 0; i < mAdapter.getGroupCount(); i++) {
                            mElv.expandGroup(i);
                        }


                    }
                    // Advances even when the response had no list, so a later scroll asks for the
                    // following page.
                    mCurrentPage = mCurrentPage + 1;

                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }


    private void initData() {

        for (int i = 0; i < 5; i++) {
            Map map = new HashMap();
            map.put("time", "2016/07/0" + i);
            List sonList = new ArrayList();
            for (int j = 0; j < i + 1; j++) {
                Map sonMap = new HashMap();
                sonMap.put("title", "获得金币" + j);
                sonMap.put("detail", "您获得了20金币可用于兑换，学员赵子龙30天内未退款" + j);
                sonMap.put("gold", "2" + j);
                sonList.add(sonMap);
            }
            map.put("list", sonList);
        }
        mAdapter.notifyDataSetChanged();
        for (int i = 0; i < mAdapter.getGroupCount(); i++) {
            mElv.expandGroup(i);
        }
    }


    /**
     * Reads activity.mList on every call instead of keeping its own list, so a replaced or grown
     * list shows after notifyDataSetChanged.
     */
    public static class Myadapter extends BaseExpandableListAdapter {


        final MessageDetailActivity activity;

        public Myadapter(MessageDetailActivity activity) {
            this.activity = activity;


        }

        @Override
        public int getGroupCount() {
            return activity.mList.size();
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            return activity.mList.get(groupPosition).innerList.size();
        }

        @Override
        public Object getGroup(int groupPosition) {
            return activity.mList.get(groupPosition);
        }

        @Override
        public Object getChild(int groupPosition, int childPosition) {
            return activity.mList.get(groupPosition).innerList.get(childPosition);
        }

        @Override
        public long getGroupId(int groupPosition) {
            return groupPosition;
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            return childPosition;
        }

        @Override
        public boolean hasStableIds() {
            return true;
        }

        @Override
        public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {

            TextView titleTv;
            if (convertView == null) {
                // On first use, the row is inflated and its time TextView is stored as the tag, so
                // reused rows skip the lookup.
                convertView = View.inflate(activity.mContext, R.layout.item_mbsg_time, null);
                titleTv = (TextView) convertView.findViewById(R.id.tv_time_msg);
                convertView.setTag(titleTv);

            } else {
                titleTv = (TextView) convertView.getTag();
            }
            titleTv.setText(activity.mList.get(groupPosition).time);


            return convertView;
        }

        @Override
        public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
            ViewHolder childHolder;
            if (convertView == null) {
                childHolder = new ViewHolder(activity);
                convertView = View.inflate(activity.mContext, R.layout.item_msg_detail, null);
                childHolder.mTitleTv = (TextView) convertView.findViewById(R.id.tv_msg_title);
                childHolder.mDetailTv = (TextView) convertView.findViewById(R.id.tv_detail);
                childHolder.mGoldTv = (TextView) convertView.findViewById(R.id.tv_gold);
                convertView.setTag(childHolder);
            } else {
                childHolder = (ViewHolder) convertView.getTag();
            }
            GoldInfo.InnerInfo innerInfo = activity.mList.get(groupPosition).innerList.get(childPosition);
            childHolder.mTitleTv.setText(innerInfo.title);
            childHolder.mDetailTv.setText(innerInfo.content);
            // Type 2 shows extra.count; every other type shows extra.coin, both with a plus sign.
            if (activity.mType == 2) {
                childHolder.mGoldTv.setText("+" + innerInfo.extra.count);
            } else {
                childHolder.mGoldTv.setText("+" + innerInfo.extra.coin);
            }
            return convertView;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            return true;
        }
    }

    /**
     * Keeps a child row's three TextViews in the row's tag, so getChildView can rebind a reused
     * row without looking them up again.
     */
    public static class ViewHolder {

        final MessageDetailActivity activity;

        TextView mTitleTv;

        TextView mDetailTv;

        TextView mGoldTv;

        public ViewHolder(MessageDetailActivity activity) {
            this.activity = activity;
        }
    }
}
