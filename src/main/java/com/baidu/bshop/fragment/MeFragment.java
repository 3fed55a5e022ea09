/*
 * Shows the user's points screen: name, month and total integral, gold balance and a
 * pull-to-refresh list of integral records loaded page by page. refreshData posts a page request,
 * its callback hands the JSON to dealJson, which fills the fields and appends rows to mBeans, and
 * updateView then pushes that state into the views and adapter. mPage, mTotalCount, mBeans,
 * isRemoveFooterView and isLoadingMore are shared between the request callbacks and the scroll
 * listener, which decides when to re-attach the footer and when to ask for the next page. initView
 * must run before any request, since the callbacks use the views it binds.
 */
package com.baidu.bshop.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.baidu.bshop.Gold2Activity;
import com.baidu.bshop.MainActivity;
import com.baidu.bshop.R;
import com.baidu.bshop.SettingActivity;
import com.baidu.bshop.WebActivity;
import com.baidu.bshop.adapter.IntegralAdapter;
import com.baidu.bshop.bean.IntegralBean;
import com.baidu.bshop.bean.UserInfo;
import com.baidu.bshop.network.SimpleOnResponseListener;
import com.baidu.bshop.network.VolleyRequest;
import com.baidu.bshop.utils.LogUtils;
import com.baidu.bshop.utils.Mtj;
import com.baidu.bshop.utils.SPUtil;
import com.baidu.bshop.utils.UrlConfig;
import com.baidu.bshop.widget.EmptyPage;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MeFragment extends Fragment implements View.OnClickListener {

    private static final String TAG = MeFragment.class.getSimpleName();
    private View mThisView;
    private TextView mUserNameTv;
    /**
     * Set when a tap opens another screen so further taps are ignored until onResume clears it.
     */
    private boolean isClicked;
    private View mHelpBtn;
    private boolean isOpenExchange;
    private View mGoldLL;
    private TextView mMonthIntegralTv;
    private TextView mGoldTv;
    private TextView mSumIntegralTv;
    /**
     * isBindShop and isOpenExchange are true only when the server sends "1"; updateView uses them
     * to show the help button and gold block.
     */
    private boolean isBindShop;
    private MainActivity mActivity;
    /**
     * mGold, mCurIntegral and mSumIntegral hold the server strings as received, or "--" after
     * resetData.
     */
    private String mGold;
    private String mCurIntegral;
    private String mSumIntegral;
    /**
     * Overwritten by the server's pagination after each response, so it tracks the last page the
     * server returned.
     */
    int mPage = 1;// 当前页数
    int mPageSize = 10;// 每页的数据量
    int mTotalCount;// 总数据量
    PullToRefreshListView mListView;
    IntegralAdapter mAdapter;
    /**
     * Rows accumulate across pages; cleared when a non-load-more response arrives or when a
     * request fails before the first success.
     */
    List mBeans = new ArrayList();// 金币的bean
    View mFootView;
    private View mWaitIntegralLabel;
    private TextView mSumIntegralSuffixTv;
    private String mCurRank;
    EmptyPage mEmptyPage;
    /**
     * True while mFootView is detached from the list, so add and remove calls stay in step with
     * the footer's real state.
     */
    boolean isRemoveFooterView;
    // 加载下一页的请求未返回时为true，防止重复请求同一页
    boolean isLoadingMore;
    /**
     * True from the first view creation until the first successful response; onError uses it to
     * decide whether to show the retry page.
     */
    boolean isCreate;

    public MeFragment() {
        // Required empty public constructor
    }

    /**
     * 处理json，填充数据
     *
     * @param json
     */
    final void dealJson(JSONObject json) {
        // Each field is assigned before the next key is read, so a JSONException leaves earlier
        // fields and any rows already appended in place.
        try {
            // 基本信息解析
            isBindShop = "1".equals(json.getString("isBindShop"));
            isOpenExchange = "1".equals(json.getString("isOpenExchange"));
            mGold = json.getString("totalIntegral");
            mCurIntegral = json.getString("curIntegral");
            mSumIntegral = json.getString("sumIntegral");

            JSONObject pagination = json.getJSONObject("pagination");

            // 分页信息
            mPage = pagination.getInt("page");// 当前页数
            // The scroll listener treats data as remaining while totalCount exceeds page *
            // pageSize.
            mPageSize = pagination.getInt("pageSize");// 每页的数据量
            mTotalCount = pagination.getInt("totalCount");// 总数据量

            JSONArray integralList = json.getJSONArray("integralList");

            JSONObject tempJ;
            IntegralBean tempBean;

            for (int i = 0; i < integralList.length(); i++) {
                tempJ = integralList.getJSONObject(i);
                tempBean = new IntegralBean();
                tempBean.desc = tempJ.getString("desc");
                tempBean.integral = tempJ.getString("integral");
                tempBean.time = tempJ.getString("time");

                mBeans.add(tempBean);
            }

            // 数据已全部加载，就不显示底部的"加载更多"
            if (mTotalCount <= mBeans.size() && mListView.getRefreshableView().getFooterViewsCount() > 0) {
                // Example: totalCount 25 and pages of 10, 10 and 5 rows give 25 rows, so the
                // footer is detached and the flag records it.
                mListView.getRefreshableView().removeFooterView(mFootView);
                isRemoveFooterView = true;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 隐藏指定的View
     *
     * @param view
     */
    private void hideView(View view) {
        view.setVisibility(View.GONE);
        view.setEnabled(false);
    }

    private void initView(View v) {
        v.findViewById(R.id.me_setting_tv).setOnClickListener(this);
        mUserNameTv = (TextView) v.findViewById(R.id.tv_me_name);
        mUserNameTv.setOnClickListener(this);
        mHelpBtn = v.findViewById(R.id.me_hint_tv);
        mHelpBtn.setOnClickListener(this);
        // The help button and gold block start hidden; updateView shows them once server flags
        // arrive.
        hideView(mHelpBtn);

        mGoldLL = v.findViewById(R.id.me_gold_ll);
        mGoldLL.setOnClickListener(this);
        hideView(mGoldLL);

        mMonthIntegralTv = (TextView) v.findViewById(R.id.me_month_integral_tv);

        mSumIntegralTv = (TextView) v.findViewById(R.id.me_sum_integral_tv);// 积分总和
        mSumIntegralSuffixTv = (TextView) v.findViewById(R.id.me_sum_integral_suffix_tv);// 积分总和的后缀

        mGoldTv = (TextView) v.findViewById(R.id.me_gold_tv);
        mWaitIntegralLabel = v.findViewById(R.id.me_integral_label_ll);
        mListView = (PullToRefreshListView) v.findViewById(R.id.me_integral_lv);

        // 下拉刷新
        mListView.setOnRefreshListener(new OnRefreshListener() {

            @Override
            public void onRefresh(PullToRefreshBase refreshView) {
                mPage = 1;
                refreshData(false);
            }
        });

        // 添加empty_page
        mEmptyPage = (EmptyPage) v.findViewById(R.id.empty_page);
        // The loading state stays until the first response replaces the empty page's content.
        mEmptyPage.showLoading();
        mListView.setEmptyView(mEmptyPage);

        // 加载更多
        mFootView = View.inflate(mActivity, R.layout.footview_auto_search, null);
        // The footer is attached from the start, which is why isRemoveFooterView begins false.
        mListView.getRefreshableView().addFooterView(mFootView);
        isRemoveFooterView = false;

        mListView.setOnScrollListener(new AbsListView.OnScrollListener() {

            private int mLastItem;

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                    int totalItemCount) {
                mLastItem = firstVisibleItem + visibleItemCount;

            }

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // The listener is registered before mAdapter is created below, so early scroll
                // events are ignored.
                if (mAdapter == null) {
                    return;
                }
                // Example: totalCount 25, page 2, pageSize 10 gives 25 > 20, so page 3 may still
                // be fetched.
                if (mTotalCount > mPage * mPageSize) {// 有更多数据
                    // 当滚动到最底部的时候我展示加载更多
                    if ((mLastItem == mAdapter.getCount() + 2) && isRemoveFooterView) {
                        // A bottom position of count + 2 while the footer is detached only
                        // re-attaches it; loading starts from the count + 3 branch below, and only
                        // once scrolling has stopped.
                        mListView.getRefreshableView().addFooterView(mFootView);
                        isRemoveFooterView = false;
                    } else if ((mLastItem == (mAdapter.getCount() + 3))
                            && scrollState == SCROLL_STATE_IDLE && !isLoadingMore) {
                        // Set before the request so further idle stops at the bottom do not ask
                        // for the same page again; both callbacks clear it.
                        isLoadingMore = true;
                        refreshData(true);
                    }
                }
            }
        });

        // resetData fills the header fields with "--" so updateView has values to show before any
        // response.
        mAdapter = new IntegralAdapter(mActivity);
        mListView.setAdapter(mAdapter);
        resetData();
    }

    /**
     * @param isLoadMore 是否加载下一页
     */
    final void refreshData(final boolean isLoadMore) {
        JSONObject params = new JSONObject();
        try {
            // Load-more asks for the page after mPage; a refresh asks for mPage itself.
            params.put("page", isLoadMore ? (mPage + 1) : mPage);
            params.put("pageSize", mPageSize);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        new VolleyRequest(mActivity, UrlConfig.GET_INTEGRAL,
                        1, params, false).execute
                        (new SimpleOnResponseListener() {

                            @Override
                            public void onResponse(JSONObject json) {
                                // 这里有个分页情况的初始化，需要留意。
                                if (isLoadMore) {
                                    isLoadingMore = false;
                                    // mPage advances here, then dealJson sets it again from the
                                    // response's pagination.
                                    mPage++;
                                } else {
                                    // A refresh replaces the whole list, so old rows are dropped
                                    // before dealJson appends the new page.
                                    mBeans.clear();
                                }
                                isCreate = false;  // 在每次从服务器成功获取数据之后就改变状态
                                dealJson(json);
                                // 列表没有数据时显示的默认页
                                mEmptyPage.showEmpty(2130903110, 2131099712);
                                // updateView runs after every response, success or error, and also
                                // ends the pull-to-refresh animation.
                                updateView();

                            }

                            @Override
                            public void onError(VolleyError error, boolean noMsg) {
                                if (isLoadMore) {
                                    // Cleared so a later idle stop at the bottom can request the
                                    // failed page again.
                                    isLoadingMore = false;
                                }
                                // Only before any success are the rows dropped and the retry page
                                // shown. Its click comes back to onClick as refresh_btn.
                                if (isCreate) {// 第一次进来报错就进入默认页
                                    mEmptyPage.showNetProblem(MeFragment.this);
                                    mBeans.clear();
                                }

                                if (!isRemoveFooterView && mListView.getRefreshableView().getFooterViewsCount() > 0) {
                                    // 报错之后不再显示加载更多
                                    mListView.getRefreshableView().removeFooterView(mFootView);
                                    // The scroll listener re-attaches it when the user reaches the
                                    // bottom again and more pages remain.
                                    isRemoveFooterView = true;
                                }
                                // 刷新界面并隐藏下拉刷新状态
                                updateView();
                            }

                        });

    }

    /**
     * 重置（用于注销登录了之后需要重置之前的数据，防止出错)
     */
    private void resetData() {
        // The "--" values are matched in updateView. mBeans and mPageSize are not reset here.
        mGold = "--";
        mCurIntegral = "--";
        mSumIntegral = "--";
        mPage = 1;
        mTotalCount = 0;
        // Both flags false keep the help button and gold block hidden until a response sets them.
        isBindShop = false;
        isOpenExchange = false;
    }

    private void showView(View view) {
        view.setVisibility(View.VISIBLE);
        view.setEnabled(true);
    }

    final void updateView() {
        // 动态隐藏现实Action
        LogUtils.i(TAG, "isBindShop:" + isBindShop + "\tisOpenExchange:" +
                isOpenExchange);
        // The help button needs a bound shop; the gold block also needs exchange to be open, so an
        // unbound shop hides both.
        if (isBindShop) {
            showView(mHelpBtn);
            if (isOpenExchange) {
                showView(mGoldLL);
                mGoldTv.setText(mGold);
            } else {
                hideView(mGoldLL);
            }
        } else {
            hideView(mHelpBtn);
            hideView(mGoldLL);
        }
        // 动态隐藏显示返金label
        if (mBeans.size() == 0) {
            mWaitIntegralLabel.setVisibility(View.GONE);
        } else {
            mWaitIntegralLabel.setVisibility(View.VISIBLE);
        }
        // 布局设置内容
        mMonthIntegralTv.setText(mCurIntegral);

        if ("--".equals(mSumIntegral)) {// 特殊处理，直接赋值
            mSumIntegralTv.setText(mSumIntegral);
            mSumIntegralSuffixTv.setText("");
        } else {// 数字和非数字分开设置给两个TextView，方便美观
            StringBuilder integralNum = new StringBuilder();// 数字
            StringBuilder integralStr = new StringBuilder();// 非数字
            // Every digit and dot goes to the number, in order, wherever it appears; everything
            // else goes to the suffix. Example: "120.5分" gives "120.5" and "分", and "1,200" gives
            // "1200" and ",".
            for (int i = 0; i < mSumIntegral.length(); i++) {
                char c = mSumIntegral.charAt(i);
                if ((c >= '0' && c <= '9') || c == '.') {
                    integralNum.append(c);
                } else {
                    integralStr.append(c);
                }
            }

            mSumIntegralTv.setText(integralNum.toString());// 积分总和
            mSumIntegralSuffixTv.setText(integralStr.toString());// 积分总和的后缀
        }

        // 添加数据到ListView
        mAdapter.setData(mBeans);
        // 根据ListView更新
        mAdapter.notifyDataSetChanged();
        mListView.onRefreshComplete();// 下拉刷新时隐藏
    }

    @Override
    public void onClick(View v) {
        // Blocks a second navigation from a quick double tap; onResume resets the flag when this
        // screen comes back.
        if (isClicked) {
            return;
        }

        switch (v.getId()) {
            case R.id.tv_me_name:// 名字
            case R.id.me_setting_tv:// 设置
                isClicked = true;

                //设置
                Mtj.onEvent(mActivity, "Main", "设置");

                startActivity(new Intent(getContext(), SettingActivity.class));
                break;
            case R.id.me_hint_tv:// 帮助
            {
                isClicked = true;

                //个人中心的帮助页
                Mtj.onEvent(mActivity, "Main", "个人中心的帮助页");

                Intent intent = new Intent(getContext(), WebActivity.class);
                // The help page gets the stored ucid appended as a query parameter.
                intent.putExtra("url", UrlConfig.HELP + "?ucid=" + SPUtil
                        .getUcid(mActivity));
                startActivity(intent);
            }
            break;

            case R.id.me_gold_ll: // 金币
                Mtj.onEvent(mActivity, "Gold", "点击进入金币界面");
                startActivity(new Intent(getContext(), Gold2Activity.class));
                isClicked = true;
                break;
            // Clicks from the retry page arrive here because onError passes this fragment as its
            // listener; this case does not set isClicked.
            case R.id.refresh_btn:
                // 重新请求刷新
                mEmptyPage.showLoading();  // 显示加载动画
                refreshData(false);
                break;
            default:
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // Inflate the layout for this fragment

        mActivity = (MainActivity) getActivity();
        // The inflated view is kept and reused, so initView runs and isCreate is set only on the
        // first creation.
        if (mThisView == null) {
            mThisView = inflater.inflate(R.layout.fragment_me, container, false);
            initView(mThisView);
            isCreate = true;  //第一次进来为true
        }
        // Each view creation restarts paging at page 1 and refreshes the displayed name.
        mPage = 1;
        mUserNameTv.setText(UserInfo.getInstance().getMemo());

        return mThisView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Data reloads on each resume only when SPUtil.getGustureLock is false and
        // SPUtil.isUcValid is true; otherwise the screen keeps what it already shows.
        if (!SPUtil.getGustureLock(mActivity)) {    // 已输入手势密码
            if (SPUtil.isUcValid(mActivity)) {
                mPage = 1;
                refreshData(false);
            }
        }
        isClicked = false;  //初始化点击状态
    }
}
