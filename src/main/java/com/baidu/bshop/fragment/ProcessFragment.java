/*
 * Lists process entries of one type, read from the fragment arguments, in pages of ten that load
 * on pull-to-refresh and when scrolling stops at the bottom. getProcessData posts a page request;
 * its success callback replaces or extends mList, updates the total count and advances
 * mCurrentPageNum, the number of the next page to fetch. isRefreshing, set at each request and
 * cleared by either callback, keeps pull refreshes and scroll loads from overlapping. Tapping a
 * row opens its details, and the search bar opens a search screen for the same type.
 */
package com.baidu.bshop.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.RelativeLayout;

import com.android.volley.VolleyError;
import com.baidu.bshop.QueryProcessActivity1;
import com.baidu.bshop.QueryProcessDetailActivity;
import com.baidu.bshop.R;
import com.baidu.bshop.SearchActivity;
import com.baidu.bshop.adapter.ProcessSearchAdapter;
import com.baidu.bshop.bean.ProcessInfos;
import com.baidu.bshop.network.OnResponseListener;
import com.baidu.bshop.network.VolleyRequest;
import com.baidu.bshop.utils.LogUtils;
import com.baidu.bshop.utils.UrlConfig;
import com.baidu.bshop.widget.EmptyPage;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ProcessFragment extends Fragment {
    static final String TAG = ProcessFragment.class.getSimpleName();

    public static final String TYPE = "type";

    QueryProcessActivity1 mActivity;

    /**
     * True while a page request is out; both callbacks clear it.
     */
    boolean isRefreshing;
    List mList = new ArrayList();
    ProcessSearchAdapter mAdapter;
    PullToRefreshListView mLv;
    View mFootView;
    int mTotalNum;
    /**
     * Zero-based number of the next page to request; reset to 0 by pull-to-refresh and incremented
     * after each successful page.
     */
    int mCurrentPageNum = 0;
    int mType;
    public static final int DEFAULT_NO = 0;
    public static final int PAGE_SIZE = 10;
    EmptyPage mEmptyView;
    RelativeLayout mSearchButton;
    /**
     * Set by the first successful response; after that, errors no longer turn the empty view into
     * a retry page.
     */
    boolean hasGetData;
    /**
     * Kept across view recreation so the list and its data survive; onDestroyView detaches it from
     * its old parent.
     */
    private View mRootview;

    private void initView(View v) {
        mSearchButton = (RelativeLayout)v.findViewById(R.id.query_process_search);
        mSearchButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                onSearchClicked();
            }
        });
        mLv = (PullToRefreshListView)v.findViewById(R.id.lv_query_process);
        mAdapter = new ProcessSearchAdapter(mActivity);
        mEmptyView = new EmptyPage(mActivity);
        mEmptyView.showLoading();
        mLv.setEmptyView(mEmptyView);
        mLv.setAdapter(mAdapter);
        mFootView = View.inflate(mActivity, R.layout.footview_auto_search, null);
        // The footer is added with no data and not selectable, and stays invisible until a next
        // page is requested.
        mLv.getRefreshableView().addFooterView(mFootView, null, false);
        mFootView.setVisibility(View.INVISIBLE);

        mLv.setOnRefreshListener(new OnRefreshListener() {

            @Override
            public void onRefresh(PullToRefreshBase refreshView) {
                // While a request is out its answer ends the pull; a refresh then would mix pages.
                if (isRefreshing) {
                    return;
                }
                // Restarting at page 0 makes the response replace mList instead of appending to
                // it.
                mCurrentPageNum = 0;
                getProcessData(mCurrentPageNum);
                mFootView.setVisibility(View.INVISIBLE);
                // Removing and re-adding puts the footer back even after the last page removed it.
                mLv.getRefreshableView().removeFooterView(mFootView);
                mLv.getRefreshableView().addFooterView(mFootView, null, false);
            }
        });
        mLv.setOnScrollListener(new AbsListView.OnScrollListener() {

            private int mLastItem;

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // view.getAdapter() is the ListView's own adapter, so its count includes any
                // attached footer; this fires when scrolling stops with the last position visible.
                if (mLastItem == view.getAdapter().getCount()
                        && scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                    // 当滚动到最底部的时候我展示加载更多
                    if (mTotalNum > PAGE_SIZE) {
                        LogUtils.e(TAG, "mCurrentPageNum" + mCurrentPageNum);
                        // Example: 25 records with pages 0 and 1 loaded gives mCurrentPageNum 2
                        // and 25 > 20, so page 2 is fetched; afterwards 25 > 30 fails and loading
                        // stops. The outer check skips all this when everything fits on one page.
                        if (mTotalNum > mCurrentPageNum * PAGE_SIZE
                                && !isRefreshing) {
                            mFootView.setVisibility(View.VISIBLE);
                            getProcessData(mCurrentPageNum);
                        }
                    }
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                mLastItem = firstVisibleItem + visibleItemCount;
            }
        });
        mLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(mActivity, QueryProcessDetailActivity.class);
                // Positions run one ahead of mList, so position - 1 picks the tapped entry.
                ProcessInfos.ProcessInfo cur = (ProcessInfos.ProcessInfo)mList.get(position - 1);
                intent.putExtra("name", cur.name);
                intent.putExtra("status", cur.statusInfo);
                intent.putExtra("loanId", cur.loanId);
                intent.putExtra("bid", cur.bid);
                startActivity(intent);
            }
        });

    }

    /**
     * 点击搜索，带条件搜索
     */
    final void onSearchClicked() {
        Intent intent = new Intent(mActivity, SearchActivity.class);
        intent.putExtra("hint", "搜索学员姓名");
        intent.putExtra("adapter", 2);
        intent.putExtra(ProcessFragment.TYPE, mType);
        startActivity(intent);

    }

    /**
     * 获取流程信息数据
     *
     * @param pageNo
     */
    public void getProcessData(int pageNo) {
        isRefreshing = true;
        JSONObject json = new JSONObject();
        try {
            json.put(ProcessFragment.TYPE, mType);
            json.put("pageNo", pageNo);
            json.put("pageSize", PAGE_SIZE);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        new VolleyRequest(mActivity, UrlConfig.GETLOANLIST, 1, json, true).execute(new OnResponseListener() {

            @Override
            public void onResponse(JSONObject response) {
                mSearchButton.setVisibility(View.VISIBLE);
                isRefreshing = false;
                hasGetData = true;
                mLv.onRefreshComplete();
                ProcessInfos infos = new ProcessInfos(response);
                // Without pageInfo, mTotalNum keeps its previous value.
                if (infos.pageInfo != null) {
                    mTotalNum = infos.pageInfo.totalCount;
                    if (mTotalNum == 0) {
                        // Type 1 gets its own empty message and every other type the general one;
                        // the search bar is hidden since there is nothing to search.
                        if (mType == 1) {
                            mEmptyView.showEmpty(2130903110, R.string.no_prepare_process);
                        } else {
                            mEmptyView.showEmpty(2130903110, R.string.no_progress);
                        }
                        mSearchButton.setVisibility(View.GONE);
                    }
                }

                if (infos.list != null) {
                    // Page 0 takes the parsed list itself as mList; later pages are appended to
                    // it.
                    if (mCurrentPageNum == 0) {
                        mList = infos.list;
                    } else {
                        mList.addAll(infos.list);
                    }
                }

                mAdapter.setData(mList);
                mAdapter.notifyDataSetChanged();
                // When the adapter holds every record the footer is removed; pull-to-refresh puts
                // it back.
                if (mTotalNum == mAdapter.getCount()) {
                    mLv.getRefreshableView().removeFooterView(mFootView);
                }
                // Incremented after every success, so the next scroll load asks for the following
                // page.
                mCurrentPageNum ++;
            }

            @Override
            public void onProgress(long loaded, long total) {

            }

            @Override
            public void onError(VolleyError error, boolean noMsg) {
                mFootView.setVisibility(View.GONE);
                isRefreshing = false;
                mLv.onRefreshComplete();
                LogUtils.e(TAG, error.toString());
                // The message may carry a JSON body with a status; a message that is not JSON is
                // logged and handled as a plain failure.
                if (error.getMessage() != null) {
                    try {
                        int code = new JSONObject(error.getMessage()).getInt("status");
                        // Status 3014 shows the no_school_process message and skips the retry
                        // page.
                        if (code == 3014) {
                            mEmptyView.showEmpty(2130903110, R.string.no_school_process);
                            mLv.setEmptyView(mEmptyView);
                            return;
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                // The retry button requests page 0, which is still mCurrentPageNum here because
                // that number only moves on success.
                if (!hasGetData) {
                    mEmptyView.showNetProblem(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            getProcessData(DEFAULT_NO);
                        }
                    });
                }
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mActivity = (QueryProcessActivity1)getActivity();
        // The fragment must be created with an arguments bundle; a missing TYPE key reads as 0.
        mType = getArguments().getInt(TYPE);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        if (mRootview == null) {
            // The first request is made only when the root view is first built; later calls return
            // the cached view unchanged.
            LogUtils.e(TAG, "mType" + mType);
            mRootview = View.inflate(mActivity, R.layout.query_process_list_layout, null);
            initView(mRootview);
            getProcessData(DEFAULT_NO);
        }

        return mRootview;
    }

    /**
     * Removes the cached root from its parent so the next onCreateView can hand it to a new
     * container.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        ((ViewGroup)mRootview.getParent()).removeView(mRootview);
    }
}
