/*
 * Shows a paged, pull-to-refresh list of items fetched from the list endpoint, ten per request,
 * and opens CourseDetailActivity with the tapped item's invite code. getDatas sends one page
 * request. Its callback either merges the page through initData(CurserListInfo) or switches the
 * EmptyPage to an empty or network-problem state. The refresh listener, scroll listener and
 * callbacks share isRefreshing, which blocks overlapping requests; mPageNum, the next page to
 * load; and mTotalnum, the server's total. Titles, the search hint and the empty text depend on
 * the user's industry id, 2 or 3.
 */
package com.baidu.bshop;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.baidu.bshop.adapter.CourseAdapter;
import com.baidu.bshop.bean.CourseInfo;
import com.baidu.bshop.bean.CurserListInfo;
import com.baidu.bshop.bean.UserInfo;
import com.baidu.bshop.network.SimpleOnResponseListener;
import com.baidu.bshop.network.VolleyRequest;
import com.baidu.bshop.utils.LogUtils;
import com.baidu.bshop.utils.UrlConfig;
import com.baidu.bshop.widget.EmptyPage;
import com.baidu.bshop.widget.TitleBar;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class CourseLibListActivity extends BaseActivity implements
		View.OnClickListener {
	static final String TAG = CourseLibListActivity.class.getSimpleName();

	private EmptyPage mEmptyView;
	private CourseAdapter mCourseAdapter;
	/**
	 * All loaded items in adapter order. Item clicks index it with position - 1 to skip one
	 * leading row.
	 */
	List mCourseInfosNet;
	View mFootView;

	/**
	 * Total item count from the latest response. It decides whether scrolling loads more and
	 * whether the footer is removed.
	 */
	int mTotalnum;
	PullToRefreshListView mListView;
	Context mContext;

	int mPageSize = PAGE_SIZE;
	/**
	 * Next page to request. It starts at 1 and goes up after each successful response, empty or
	 * not.
	 */
	int mPageNum = DEFAULTPAGE;
	boolean isRefreshing = false;
	/**
	 * Becomes true on the first successful response and stays true, so later errors no longer swap
	 * a loaded list for the net-problem page.
	 */
	boolean isGetData;

	private TitleBar mTitleBar;
	private RelativeLayout mSearchButton;
	private TextView mSearchTv;

	/**
	 * Posts the page number and size; for example getDatas(10, 3) asks for page 3 holding up to
	 * ten items.
	 */
	final void getDatas(int pageSize, int pageNum) {
		isRefreshing = true;
		JSONObject param = new JSONObject();
		try {
			param.put("page", pageNum);
			param.put("pageCount", pageSize);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		new VolleyRequest(mContext, UrlConfig.GET_COURSE_LIST,
				1, param, true)
				.execute(new SimpleOnResponseListener() {
					@Override
					public void onError(VolleyError error, boolean noMsg) {
						isRefreshing = false;
						mListView.onRefreshComplete();
						mFootView.setVisibility(View.GONE);
						if (error.getMessage() != null) {
							try {
								JSONObject object = new JSONObject(error
										.getMessage());
								// An error whose message parses as JSON with status 3014 shows the
								// empty page instead of the network-problem page.
								if (object.getInt("status") == 3014) {
									showEmptyPage(R.drawable.empty_course_icon,
											R.string.empty_course_brand);
									return;
								}
							} catch (JSONException e) {
								LogUtils.e(TAG, "msg:" + error.getMessage());
							}
						}
						// Other errors show the network-problem page only before any data has
						// loaded.
						if (!isGetData) {
							showNetProblemPage();
						}
					}

					@Override
					public void onResponse(JSONObject response) {
						isRefreshing = false;
						isGetData = true;
						mListView.onRefreshComplete();
						CurserListInfo info = new CurserListInfo(response);
						if (info.result.infos != null
								&& !info.result.infos.isEmpty()) {
							initData(info);
						}else {
							if (UserInfo.getInstance().getIndustryId() == 2) {
								showEmptyPage(R.drawable.empty_project_icon, R.string.empty_course_lib);
							}else if (UserInfo.getInstance().getIndustryId() == 3) {
								showEmptyPage(R.drawable.empty_project_icon, R.string.empty_project_lib);
							}
						}

						// Runs for empty and non-empty pages alike; a first load of page 1 leaves
						// mPageNum at 2.
						mPageNum++;
					}
				});
	}

	private void initData() {
		mContext = CourseLibListActivity.this;
		
		if (UserInfo.getInstance().getIndustryId() == 2) {
			mTitleBar.setTitle(mContext.getResources().getString(R.string.course_lib));
			mSearchTv.setText("搜索课程名称");
		}else if (UserInfo.getInstance().getIndustryId() == 3) {
			mTitleBar.setTitle("项目库");
			mSearchTv.setText("搜索项目名称");
		}
		
		mTitleBar.getLeftBtn().setOnClickListener(this);
		mSearchButton.setOnClickListener(this);

		mCourseInfosNet = new ArrayList<CourseInfo>();
		mListView.setOverScrollMode(View.OVER_SCROLL_NEVER);

		mFootView = View.inflate(mContext, R.layout.list_footview, null);
		ListView lv = mListView.getRefreshableView();
		// The footer is not selectable and starts invisible; it is shown when the next page is
		// requested.
		lv.addFooterView(mFootView, null, false);
		mFootView.setVisibility(View.INVISIBLE);

		mCourseAdapter = new CourseAdapter(mContext);
		mListView.setAdapter(mCourseAdapter);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent(mContext, CourseDetailActivity.class);
				intent.putExtra(CourseDetailActivity.COURSE_ID_KEY,
						((CourseInfo) mCourseInfosNet.get(position - 1)).mInviteCode);
				startActivity(intent);
			}
		});
		mListView.setOnRefreshListener(new OnRefreshListener() {
			@Override
			public void onRefresh(PullToRefreshBase refreshView) {
				// Reloads page 1 and resets mPageNum, so that response replaces the list in
				// initData(CurserListInfo) instead of appending.
				if (!isRefreshing) {
					getDatas(mPageSize, DEFAULTPAGE);
					mPageNum = DEFAULTPAGE;
					ListView listview = mListView.getRefreshableView();
					// With more than one page, the footer is removed and added back hidden, so it
					// is in place for paging after the refresh.
					if (listview.getFooterViewsCount() != 0
							&& mTotalnum > mPageSize) {
						mFootView.setVisibility(View.INVISIBLE);
						ListView listView = mListView.getRefreshableView();
						listView.removeFooterView(mFootView);
						listView.addFooterView(mFootView, null, false);
					}
				}
			}
		});
		mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
			private int lastItem;

			@Override
			public void onScroll(AbsListView arg0, int first, int visibles,
					int total) {
				// Index one past the last visible row.
				lastItem = first + visibles;
			}

			@Override
			public void onScrollStateChanged(AbsListView absListView,
					int scrollState) {
				// Loads the next page when scrolling stops with the last row visible. With
				// mTotalnum 25 and size 10, mPageNum 2 passes (25 > 10), mPageNum 3 passes (25 >
				// 20), and mPageNum 4 fails (25 > 30 is false).
				if (lastItem == absListView.getAdapter().getCount()
						&& scrollState == SCROLL_STATE_IDLE) {
					if (mTotalnum > mPageSize) {
						if (mTotalnum > mPageSize * (mPageNum - 1)) {
							if (!isRefreshing) {
								mFootView.setVisibility(View.VISIBLE);
								getDatas(mPageSize, mPageNum);
							}
						}
					}
				}
			}
		});

		// Shows loading until the first response; as the list's empty view it covers the list
		// while the adapter is empty.
		mEmptyView = (EmptyPage) findViewById(2131493007);
		mEmptyView.showLoading();
		mListView.setEmptyView(mEmptyView);
		getDatas(mPageSize, mPageNum);
	}

	/**
	 * Pages after the first append, while page 1 replaces the list reference. mTotalnum is taken
	 * from the response in both cases.
	 */
	final void initData(CurserListInfo listInfo) {
		if (mPageNum != DEFAULTPAGE) {
			mCourseInfosNet.addAll(listInfo.result.infos);
			mTotalnum = listInfo.result.totalnum;
		} else {
			mCourseInfosNet = listInfo.result.infos;
			mTotalnum = listInfo.result.totalnum;
		}
		showNormalPage(mCourseInfosNet);
	}

	/**
	 * Must run before initData, which uses every view found here.
	 */
	private void initView() {
		mTitleBar = (TitleBar) findViewById(2131493023);
		mListView = (PullToRefreshListView) findViewById(R.id.course_prlv);
		mSearchButton = (RelativeLayout) findViewById(R.id.course_search_btn);
		mSearchTv = (TextView) findViewById(R.id.course_search_tv);
	}

	/**
	 * Opens search with a hint per industry and the extra "adapter" = 1, with no transition
	 * animation.
	 */
	private void onSearchClicked() {
		Intent intent = new Intent(mContext, SearchActivity.class);
		if (UserInfo.getInstance().getIndustryId() == 2) {
			intent.putExtra("hint", "搜索课程名称");
		}else if (UserInfo.getInstance().getIndustryId() == 3) {
			intent.putExtra("hint", "搜索项目名称");
		}
		intent.putExtra("adapter", 1);
		startActivity(intent);
		overridePendingTransition(0, 0);
	}

	private void removeFootView() {
		ListView listview = mListView.getRefreshableView();
		listview.removeFooterView(mFootView);
	}

	final void showEmptyPage(int resource, int id) {
		mSearchButton.setVisibility(View.GONE);
		mEmptyView.showEmpty(resource, id);
	}

	final void showNetProblemPage() {
		mSearchButton.setVisibility(View.GONE);
		// Passes this activity as the click listener, so clicks reach onClick.
		mEmptyView.showNetProblem(this);
	}

	/**
	 * The footer is dropped once everything is shown. For example, a total of 8 fits one page, and
	 * a total of 25 equals the adapter count after three pages.
	 */
	private void showNormalPage(List list) {
		mSearchButton.setVisibility(View.VISIBLE);
		mEmptyView.setVisibility(View.INVISIBLE);
		mCourseAdapter.updateData(list);
		if (mTotalnum <= mPageSize || mTotalnum == mCourseAdapter.getCount()) {
			LogUtils.e(TAG, "mTotalnum removefootview" + mTotalnum);
			removeFootView();
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.left_btn:
			onBackPressed();
			break;
		case R.id.refresh_btn:
			// Reloads page 1 unless a request is already in flight.
			if (!isRefreshing) {
				getDatas(mPageSize, DEFAULTPAGE);
			}
			break;
		case R.id.course_search_btn:
			onSearchClicked();
			break;
		default:
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.course_list);
		// initView must precede initData, which reads the views it finds.
		initView();
		initData();
	}

	/**
	 * Number of the first page; page-1 responses replace the list rather than extending it.
	 */
	private static final int DEFAULTPAGE = 1;

	/**
	 * Items requested per page, also used as the one-page threshold for paging and footer removal.
	 */
	private static final int PAGE_SIZE = 10;
}
