/*
 * Shows a monthly or seasonal ranking list, chosen by the TYPE argument, with the current user's
 * own rank in a header row above the list. onCreateView runs initView to wire up the
 * pull-to-refresh list, the header, the empty page and the adapter, then calls refreshData.
 * refreshData posts the type to the rank-list URL. A reply is parsed into a RankingBean kept in
 * mBean, and updateView fills the header from it before handing the rows to refresh. The error and
 * empty branches call refresh with null, and each path ends there, which stops the pull spinner
 * and closes the loading dialog that refreshData opened on the host activity.
 */
package com.baidu.bshop.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.baidu.bshop.R;
import com.baidu.bshop.RankingListActivity;
import com.baidu.bshop.adapter.RankingAdapter;
import com.baidu.bshop.bean.RankingBean;
import com.baidu.bshop.bean.UserInfo;
import com.baidu.bshop.network.SimpleOnResponseListener;
import com.baidu.bshop.network.VolleyRequest;
import com.baidu.bshop.utils.LogUtils;
import com.baidu.bshop.utils.UrlConfig;
import com.baidu.bshop.widget.EmptyPage;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class RankingFragment extends Fragment implements View.OnClickListener {

	static final String TAG = RankingFragment.class.getSimpleName();

	public static final String TYPE = "type";
	public static final int TYPE_MONTH = 1;
	public static final int TYPE_SEASON = 2;

	int mType;

	private RankingListActivity mActivity;

	RankingBean mBean;

	// 排行
	private PullToRefreshListView mListView;
	EmptyPage mEmptyPage;

	// 我的排行
	private TextView mUserNameTv;
	private View mRankLL;
	private TextView mUserRankTv;
	private ImageView mRankIconIv;
	private TextView mContributionNumTv;
	private RankingAdapter mAdapter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The fragment must be created with an arguments bundle. A missing TYPE key reads as 0,
		// which matches neither TYPE_MONTH nor TYPE_SEASON, so an empty result falls back to the
		// monthly hint.
		mType = getArguments().getInt(TYPE);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The host must be a RankingListActivity, because refreshData and refresh call its
		// loading-dialog methods.
		mActivity = (RankingListActivity) getActivity();
		View view = inflater.inflate(R.layout.fragment_ranking, container,
				false);
		initView(view);
		refreshData();
		return view;
	}

	private void initView(View view) {
		mListView = (PullToRefreshListView) view
				.findViewById(R.id.ranking_list_view);
		// The user's own rank row is inflated on its own and added as a list header, so it scrolls
		// with the ranking rows. On older ListView versions a header has to be added before
		// setAdapter, which is the order used here.
		View userView = View
				.inflate(mActivity, R.layout.listview_ranking, null);
		mUserNameTv = (TextView) userView.findViewById(R.id.rank_user);
		mRankLL = userView.findViewById(R.id.rank_ll);
		mUserRankTv = (TextView) userView.findViewById(R.id.rank_top);
		mRankIconIv = (ImageView) userView.findViewById(R.id.rank_reward);
		mContributionNumTv = (TextView) userView
				.findViewById(R.id.rank_value_in_month);
		mListView.getRefreshableView().addHeaderView(userView);

		mEmptyPage = (EmptyPage) view.findViewById(R.id.empty_page);
		// When the adapter has no rows, the list shows this view instead, so passing null to
		// refresh brings up whatever showEmpty or showNetProblem set.
		mListView.setEmptyView(mEmptyPage);
		mListView.setOverScrollMode(View.OVER_SCROLL_NEVER);
		mListView.setOnRefreshListener(new OnRefreshListener() {

			@Override
			public void onRefresh(PullToRefreshBase plistview) {
				refreshData();
			}
		});
		mAdapter = new RankingAdapter(mActivity);
		mListView.setAdapter(mAdapter);
	}

	public void refreshData() {
		mActivity.showLoadingDialog(true);

		JSONObject params = new JSONObject();
		try {
			params.put(TYPE, mType);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		new VolleyRequest(mActivity, UrlConfig.GET_INTEGRAL_RANK_LIST,
				1, params, false)
				.execute(new SimpleOnResponseListener() {

					@Override
					public void onError(VolleyError error, boolean noMsg) {

						try {
							// Only when noMsg is set is the error message parsed as JSON. A status
							// of 3014 shows the ranking_no_login hint instead of the
							// network-problem page.
							if (noMsg
									&& new JSONObject(error.getMessage())
											.getInt("status") == 3014) {
								mEmptyPage.showEmpty(R.drawable.empty_zan, R.string.ranking_no_login);
								refresh(null);
								return;
							}
						} catch (JSONException e) {
							LogUtils.e(TAG, "json解析失败：" + error.getMessage());
						}

						// Any other error, or a message that is not JSON, shows the
						// network-problem page. This fragment is passed as its click listener, so
						// refresh_btn leads back to refreshData through onClick.
						mEmptyPage.showNetProblem(RankingFragment.this);
						refresh(null);
					}

					@Override
					public void onResponse(JSONObject jobj) {
						mBean = new RankingBean(jobj);
						if (mBean.isEmpty()) {
							int hintResid = R.string.ranking_no_data;
							switch (mType) {
							case TYPE_MONTH:
								hintResid = R.string.ranking_no_data;
								break;
							case TYPE_SEASON:
								hintResid = R.string.ranking_no_data_season;
								break;
							}
							mEmptyPage.showEmpty(R.drawable.empty_zan, hintResid);
							refresh(null);
						} else {
							updateView();
						}
					}
				});
	}

	final void updateView() {
		mUserNameTv.setText(UserInfo.getInstance().getMemo());
		// Ranks "1" to "3" get a medal icon. Any other value makes the icon INVISIBLE rather than
		// GONE, so it keeps its space in the row.
		switch (mBean.rank) {
		case "1":
			mRankIconIv.setVisibility(View.VISIBLE);
			mRankIconIv.setImageResource(R.drawable.ic_contribution_frist);
			break;
		case "2":
			mRankIconIv.setVisibility(View.VISIBLE);
			mRankIconIv.setImageResource(R.drawable.ic_contribution_second);
			break;
		case "3":
			mRankIconIv.setVisibility(View.VISIBLE);
			mRankIconIv.setImageResource(R.drawable.ic_contribution_third);
			break;
		default:
			mRankIconIv.setVisibility(View.INVISIBLE);
			break;
		}
		// Only a plain positive number shows the rank row: "12" becomes 第12名, while "0" or a
		// non-digit value hides the whole row with GONE.
		if (mBean.rank.matches("^\\d+$") && !mBean.rank.equals("0")) {
			mUserRankTv.setText("第" + mBean.rank + "名");
			mRankLL.setVisibility(View.VISIBLE);
		} else {
			mRankLL.setVisibility(View.GONE);
		}

		mContributionNumTv.setText(mBean.totalIntegral);

		refresh(mBean.rankInfos);
	}

	/**
	 * This is the single exit for every result: it swaps the adapter data, ends the pull gesture
	 * and dismisses the dialog opened in refreshData.
	 */
	final void refresh(List data) {
		mAdapter.setData(data);
		mAdapter.notifyDataSetChanged();
		mListView.onRefreshComplete();
		mActivity.dismissLoadingDialog();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.refresh_btn:
			refreshData();
			break;

		default:
			break;
		}
	}
}
