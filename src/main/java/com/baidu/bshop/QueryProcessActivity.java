/*
 * Shows two tabbed, paged lists of process records loaded from a server list endpoint, with
 * pull-to-refresh and load-more on scroll. Each tab's adapter, inflated layout and pull-to-refresh
 * list sit at the same index in three parallel lists, and mCurrentPosition and mType say which tab
 * an answer belongs to. Selecting a tab resets the page number and requests page 0. A page-0
 * answer replaces that tab's records, later pages are appended, and the one shared footer spinner
 * is then moved onto the current list. Tapping a row's process area either fetches failure reasons
 * into a dialog or opens the detail screen.
 */
package com.baidu.bshop;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.baidu.bshop.bean.ProcessInfos;
import com.baidu.bshop.bean.ProcessInfos.ProcessInfo;
import com.baidu.bshop.network.OnResponseListener;
import com.baidu.bshop.network.VolleyRequest;
import com.baidu.bshop.utils.LogUtils;
import com.baidu.bshop.utils.UrlConfig;
import com.baidu.bshop.utils.Util;
import com.baidu.bshop.widget.CourseLibNetProblemPage;
import com.baidu.bshop.widget.EmptyPage;
import com.baidu.bshop.widget.PagerSlidingTabStrip;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import android.app.Activity;
import android.content.Context;
import android.widget.BaseAdapter;
import android.support.v4.view.PagerAdapter;
import android.widget.AbsListView;
import android.widget.AdapterView;
import com.baidu.bshop.widget.RecycleBin;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener;

public class QueryProcessActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Tag for every log line written by this screen.
	 */
	static final String TAG = QueryProcessActivity.class.getSimpleName();
	/**
	 * Keys under which goToDetail puts the chosen record's fields on the detail intent.
	 */
	public static final String EXTRA_NAME = "name";
	public static final String EXTRA_STATUS = "status";
	public static final String EXTRA_BID = "bid";
	public static final String EXTRA_LOAN_ID = "loanId";

	/**
	 * DEFAULT_NO is both the first page number and the type sent for the second tab; DEFAULT_TYPE
	 * is the type sent for the first tab.
	 */
	public static final int DEFAULT_NO = 0;
	public static final int DEFAULT_TYPE = 1;
	/**
	 * Paging also compares this size against mTotalNum to decide whether another page exists.
	 */
	public static final int PAGE_SIZE = 10; // 每页返回多少条

	private PagerSlidingTabStrip mTabs;
	/**
	 * Spinner image inside the current footer; initFootView replaces it, so it always points at
	 * the newest footer.
	 */
	ImageView mBar;
	/**
	 * Loaded once in initView and played on whichever mBar is current while a next page loads.
	 */
	Animation mAni;

	/**
	 * Type of the selected tab; every list request sends it, and callbacks compare it with the
	 * type they were made for.
	 */
	int mType = DEFAULT_TYPE;
	/**
	 * Made visible after a successful list answer and hidden after an error or an empty list.
	 */
	RelativeLayout mSearchButton;
	/**
	 * Read when a response arrives. A response asked with another type than mType is dropped, so
	 * a response reaches only the tab it was asked for.
	 */
	int mCurrentPosition = 0;
	/**
	 * Its length sets how many adapters, layouts and lists initView builds and how many pages
	 * Myadapter reports.
	 */
	String[] tabTitles = new String[] { "被拒学员", "全部学员" };
	/**
	 * Both views are shared by the two tabs and set as the empty view of whichever list is
	 * current.
	 */
	EmptyPage mEmptyView;
	CourseLibNetProblemPage mNetPage;
	/**
	 * Total record count from the last answer that carried pageInfo; the scroll handler pages
	 * against it.
	 */
	int mTotalNum;

	// 存放listView数据
	ProcessInfos[] mInfos = { new ProcessInfos(), new ProcessInfos() };

	/**
	 * Single footer view; removeAndAddFootview keeps it attached to at most one list.
	 */
	LinearLayout mFootView;

	/**
	 * Page last asked for, shared by both tabs; 0 means the next answer replaces the tab's data
	 * instead of appending.
	 */
	int mCurrentPageNum = DEFAULT_NO;

	/**
	 * Raw lists indexed by tab position: adapters, inflated page layouts and the pull-to-refresh
	 * list inside each layout.
	 */
	List mAdapters = new ArrayList();
	List mLayouts = new ArrayList();
	List mPtrs = new ArrayList();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The content view must be set before initView, which looks up the pager, tabs and buttons
		// by id.
		setContentView(2130968619);
		initView();
	}

	/**
	 * 添加一个footview
	 */

	private LinearLayout initFootView() {
		// The spinner image and its row both get a 50dp square; the 12dp top and bottom padding
		// shrinks the image drawn inside it.
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
				Util.dip2px(mContext, 50), Util.dip2px(mContext, 50));
		LinearLayout ll_horizontal = new LinearLayout(mContext);
		ll_horizontal.setOrientation(LinearLayout.HORIZONTAL);
		// Reassigning mBar here means an older footer's image is no longer the one the scroll
		// handler animates.
		mBar = new ImageView(mContext);
		mBar.setImageDrawable(mContext.getResources().getDrawable(
				2130903103));
		mBar.setPadding(0, Util.dip2px(mContext, 12), 0,
				Util.dip2px(mContext, 12));
		ll_horizontal.addView(mBar, layoutParams);

		// The outer layout centers the spinner row horizontally in the list footer.
		LinearLayout footView = new LinearLayout(mContext);
		footView.addView(ll_horizontal, layoutParams);
		footView.setGravity(Gravity.CENTER);
		return footView;
	}

	/**
	 * Styles the tab strip; initView calls it only after the strip is bound to the pager.
	 */
	private void setTabs() {
		// 设置Tab的分割线的颜色
		mTabs.setDividerColor(Color.parseColor("#ffffff"));
		// 设置Tab标题文字的大小
		mTabs.setTextSize(Util.dip2px(mContext, 17));
		// 设置Tab文字的颜色
		mTabs.setTextColor(getResources().getColor(2131427357));
		// Indicator line is 2dp tall and raised 5dp from the strip's bottom.
		mTabs.setIndicatorHeight(Util.dip2px(mContext, 2));

		mTabs.setIndicatorBottomPadding(Util.dip2px(mContext, 5));
	}

	/**
	 * Builds per-tab lists, binds pager and tabs, prepares the empty and network pages, then
	 * requests page 0 of the first tab.
	 */
	private void initView() {

		// The footer joins the current tab's list after each answer (removeAndAddFootview).
		mFootView = initFootView();
		// Stays hidden until a scroll to the bottom starts loading another page.
		mFootView.setVisibility(View.INVISIBLE);

		// Index i here equals the pager position and the value mCurrentPosition takes for that
		// tab.
		for (int i = 0; i < tabTitles.length; i++) {

			// The listener forwards process-area taps to onViewClick, which reads the row from the
			// current tab's mInfos.
			ListAdapter listAdapter = new ListAdapter(
					QueryProcessActivity.this,
					QueryProcessActivity.this,
					new OnButtonListener() {
						@Override
						public void onButtonClick(View v) {
							onViewClick(v);
						}
					});
			mAdapters.add(listAdapter);
			// 页面布局
			View layout = View.inflate(getApplicationContext(),
					2130968657, null);
			// 页面中的ListVriew
			PullToRefreshListView ptr = (PullToRefreshListView) layout
					.findViewById(R.id.case_record_list);

			// The list is only stored here; Myadapter.instantiateItem attaches its adapter and
			// listeners.
			mLayouts.add(layout);
			mPtrs.add(ptr);

		}

		// Myadapter supplies both the pages and, through getPageTitle, the tab titles.
		ViewPager viewPager = (ViewPager) findViewById(R.id.vp_case);
		viewPager.setAdapter(new Myadapter(this));
		mTabs = (PagerSlidingTabStrip) findViewById(R.id.tabs);
		mTabs.setViewPager(viewPager);
		setTabs();

		mSearchButton = (RelativeLayout) findViewById(R.id.search_button);
		mSearchButton.setOnClickListener(this);

		ImageView backButton = (ImageView) findViewById(R.id.back_button);
		backButton.setOnClickListener(this);

		// 空布局
		mEmptyView = new EmptyPage(mContext);
		mEmptyView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		// The empty view starts hidden with the second tab's message; setProcessEmptyView changes
		// the message per tab.
		mEmptyView.setVisibility(View.INVISIBLE);
		mEmptyView.showEmpty(2130903110, 2131099778);
		// 获取detail失败或超时显示的布局
		mNetPage = new CourseLibNetProblemPage(mContext);
		mNetPage.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		mNetPage.setVisibility(View.INVISIBLE);
		// Animation for the footer spinner, reused for every next-page load.
		mAni = AnimationUtils.loadAnimation(mContext, 2131034139);

		/**
		 * 添加异步请求
		 * */
		mTabs.setOnPageChangeListener(new OnPageChangeListener() {
			@Override
			public void onPageScrollStateChanged(int state) {
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageSelected(int position) {
				// Position 0 maps to type 1 and any other position to type 0; selecting tab 1 sets
				// mType 0 and mCurrentPosition 1, then asks for page 0.
				if (position == 0) {
					mType = DEFAULT_TYPE;
					mCurrentPosition = 0;
				} else {
					mType = DEFAULT_NO;
					mCurrentPosition = 1;
				}
				// Resetting the page makes the coming answer replace this tab's records rather
				// than append to them.
				mCurrentPageNum = DEFAULT_NO;
				getProcessData(DEFAULT_NO, mType);
			}
		});
		// First load uses type 1, matching mType's initial value, so the type check in the
		// callbacks lets the answer through.
		getProcessData(DEFAULT_NO, DEFAULT_TYPE);
	}

	/**
	 * Opens the detail screen for a record of the current tab; position must be an index into that
	 * tab's mInfos list.
	 */
	final void goToDetail(int position) {
		Intent intent = new Intent(mContext, QueryProcessDetailActivity.class);
		LogUtils.e(TAG,
				position + "++++++++++++++"
						+ mInfos[mCurrentPosition].list.size());
		ProcessInfos.ProcessInfo info = (ProcessInfos.ProcessInfo) mInfos[mCurrentPosition].list.get(position);
		// Name, status text, loan id and bid are the only fields the detail screen receives.
		intent.putExtra(EXTRA_NAME, info.name);
		intent.putExtra(EXTRA_STATUS, info.statusInfo);
		intent.putExtra(EXTRA_LOAN_ID, info.loanId);
		intent.putExtra(EXTRA_BID, info.bid);
		startActivity(intent);
	}

	/**
	 * Opens search with a hint text, an adapter selector of 2 and the current mType so the search
	 * can match the selected tab.
	 */
	private void onSearchClicked() {
		Intent searchIntent = new Intent(getApplicationContext(),
				SearchActivity.class);
		searchIntent.putExtra("hint", "搜索学员姓名");
		searchIntent.putExtra("adapter", 2);
		searchIntent.putExtra("type", mType);
		startActivity(searchIntent);
	}

	/**
	 * 根据ViewTag区分点击事件 status为1被拒学员
	 * 
	 */
	final void onViewClick(View v) {
		// The tag is the row position set in ListAdapter.getView, so it indexes the current tab's
		// records.
		ProcessInfos.ProcessInfo info = (ProcessInfos.ProcessInfo) mInfos[mCurrentPosition].list.get((Integer) v
				.getTag());
		LogUtils.e(TAG, v.getTag() + "按钮点击事件");
		// Status 1 records fetch their failure reasons for a dialog; every other status opens the
		// detail screen.
		if (info.status == 1) {
			int loanId = info.loanId;
			String bid = info.bid;

			getReasonData(bid, loanId);
		} else {
			// 进入详细页面
			goToDetail((Integer) v.getTag());

		}
	}

	/**
	 * 删除并重新添加footview
	 */
	final void removeAndAddFootview() {
		// Stops the spinner before the footer is moved or replaced.
		mBar.clearAnimation();
		// A view sits in one list only: when another tab's list holds the footer, it is taken off
		// there and this tab's list gets a new one.
		for (int i = 0; i < mPtrs.size(); i++) {
			// removeFooterView returns true only if that list held the footer, and only then is a
			// fresh footer built for this tab.
			if (i != mCurrentPosition && ((PullToRefreshListView) mPtrs.get(i)).getRefreshableView().removeFooterView(mFootView)) {
				mFootView = initFootView();
			}
		}
		((PullToRefreshListView) mPtrs.get(mCurrentPosition))
				.getRefreshableView().removeFooterView(mFootView);
		((PullToRefreshListView) mPtrs.get(mCurrentPosition))
				.getRefreshableView().addFooterView(mFootView, null, false);
		// The footer stays attached but hidden until the next load-more starts.
		mFootView.setVisibility(View.INVISIBLE);
	}

	/**
	 * Chooses the empty message by tab, since the two tabs list different records, then shows it
	 * on the current list.
	 */
	final void setProcessEmptyView() {
		if (mCurrentPosition == 0) {
			mEmptyView.showEmpty(2130903110, 2131099779);
		} else {
			mEmptyView.showEmpty(2130903110, 2131099778);
		}
		((PullToRefreshListView) mPtrs.get(mCurrentPosition))
				.setEmptyView(mEmptyView);
	}

	final void showReasonDialog(String reason) {
		// Themed dialog placed at the top center, 180dp down from the top.
		final Dialog dialog = new Dialog(this, 2131296621);
		dialog.setContentView(2130968653);
		Window dialogWindow = dialog.getWindow();
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		dialogWindow.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
		lp.y = Util.dip2px(getApplicationContext(), 180);
		dialogWindow.setAttributes(lp);
		// Not shown while the activity is finishing.
		if (!isFinishing() && dialog != null && !dialog.isShowing())
			dialog.show();

		TextView title = (TextView) dialog.findViewById(R.id.title);
		TextView content = (TextView) dialog.findViewById(R.id.content);
		TextView confirm = (TextView) dialog.findViewById(R.id.confirm_btn);
		// The title is fixed; the content is the joined reason text or the fallback message.
		title.setText("失败原因");
		content.setText(reason);

		// The confirm button only dismisses the dialog.
		confirm.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
	}

	/**
	 * Posts type, pageNo and pageSize to the list endpoint; each callback captures type so an
	 * answer arriving after a tab change is ignored.
	 */
	public void getProcessData(final int pageNo, final int type) {
		// 显示加载框并请求数据
		showLoadingDialog(true);
		JSONObject requestjson = new JSONObject();
		try {
			requestjson.put("type", mType);
			requestjson.put("pageNo", pageNo);
			requestjson.put("pageSize", PAGE_SIZE);

		} catch (JSONException e) {
			e.printStackTrace();
		}
		new VolleyRequest(mContext, UrlConfig.GETLOANLIST,
				1, requestjson, true)
				.execute(new OnResponseListener() {
					@Override
					public void onError(VolleyError volleyError, boolean noMsg) {
						// An answer for the tab left meanwhile is dropped; that tab reloads when chosen.
						if (type != mType) {
							return;
						}
						// Ends the refresh animation on the current list whatever the failure.
						dismissLoadingDialog();
						((PullToRefreshListView) mPtrs.get(mCurrentPosition))
								.onRefreshComplete();
						LogUtils.e(TAG, volleyError.toString());
						mSearchButton.setVisibility(View.GONE);
						// The error message is parsed as JSON; status 3014 shows the empty page
						// with its own text and returns, while any other status or unparsable
						// message falls through to the network page.
						if (volleyError.getMessage() != null) {
							try {
								JSONObject json = new JSONObject(volleyError
										.getMessage());
								// 服务器返回值为3014时显示无学生记录
								if (json.getInt("status") == 3014) {
									mEmptyView.showEmpty(2130903110,
											2131099797);
									((PullToRefreshListView) mPtrs
											.get(mCurrentPosition))
											.setEmptyView(mEmptyView);
									return;
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
						((PullToRefreshListView) mPtrs.get(mCurrentPosition))
								.setEmptyView(mNetPage);
						// Retry asks for page 0 of whichever tab is selected when tapped.
						mNetPage.getRefreshBtn().setOnClickListener(
								new View.OnClickListener() {

									@Override
									public void onClick(View v) {
										getProcessData(DEFAULT_NO, mType);
									}
								});
					}

					@Override
					public void onResponse(JSONObject jo) {
						// Same guard as onError: answers for a tab no longer selected are dropped.
						if (type != mType) {
							return;
						}
						dismissLoadingDialog();
						((PullToRefreshListView) mPtrs.get(mCurrentPosition))
								.onRefreshComplete();
						mSearchButton.setVisibility(View.VISIBLE);
						LogUtils.e(TAG, jo.toString());
						// Parses the whole response into a page holder with list and pageInfo.
						ProcessInfos infos = new ProcessInfos(jo);

						if (infos == null) {
							mSearchButton.setVisibility(View.GONE);
							setProcessEmptyView();
						} else {
							if (infos.pageInfo != null) {
								// Without pageInfo the previous total is kept.
								mTotalNum = infos.pageInfo.totalCount;
							}
							if (infos.list != null) {
								// Page 0 replaces the tab's holder; later pages append, so with 10
								// rows per page, page 0 then page 1 leaves 20 rows.
								if (mCurrentPageNum == DEFAULT_NO) {
									mInfos[mCurrentPosition] = infos;
								} else {
									mInfos[mCurrentPosition].list
											.addAll(infos.list);

								}
								((ListAdapter) mAdapters.get(mCurrentPosition))
										.setData(mInfos[mCurrentPosition].list);
								((ListAdapter) mAdapters.get(mCurrentPosition))
										.notifyDataSetChanged();
								showLoadingDialog(false);
							} else {

								// An answer without a list hides search and shows the tab's empty
								// message.
								mSearchButton.setVisibility(View.GONE);
								setProcessEmptyView();

							}
							// 网络请求成功，重新添加并隐藏FootView
							removeAndAddFootview();
						}
					}

					@Override
					public void onProgress(long bytesWritten, long totalSize) {
					}
				});
	}

	/**
	 * Fetches the failure reasons for one record by bid and loanId and shows them in a dialog.
	 */
	private void getReasonData(final String bid, final int loanId) {
		showLoadingDialog(true);
		JSONObject requestjson = new JSONObject();
		try {
			requestjson.put("bid", bid);
			requestjson.put("loanId", loanId);

		} catch (JSONException e) {
			e.printStackTrace();
		}
		new VolleyRequest(mContext, UrlConfig.GETAPPLYFAILEDREASON,
				1, requestjson, false)
				.execute(new OnResponseListener() {

					@Override
					public void onError(VolleyError volleyError, boolean noMsg) {
						// Any request failure shows the fallback reason text.
						dismissLoadingDialog();
						showReasonDialog(getResources().getString(
								2131099714));
					}

					@Override
					public void onResponse(JSONObject jo) {
						dismissLoadingDialog();
						LogUtils.e(TAG, jo.toString());
						StringBuffer b = new StringBuffer();
						try {
							// Reasons are joined with newlines, none after the last: ["a","b"]
							// becomes "a\nb". An empty array, missing key or wrong type shows the
							// fallback text.
							JSONArray reason = jo.getJSONArray("failedReason");
							if (reason.length() != 0) {
								for (int i = 0; i < reason.length(); i++) {
									if (i != reason.length() - 1) {
										b.append(reason.getString(i) + "\n");
									} else {
										b.append(reason.getString(i));
									}
								}
								showReasonDialog(b.toString());
							} else {
								showReasonDialog(getResources().getString(
										2131099714));
							}
						} catch (JSONException e) {
							e.printStackTrace();
							showReasonDialog(getResources().getString(
									2131099714));
						}
					}

					@Override
					public void onProgress(long bytesWritten, long totalSize) {
					}
				});
	}

	@Override
	public void onClick(View v) {
		// Only back and search are handled; other ids do nothing.
		switch (v.getId()) {
		case R.id.back_button:
			finish();
			break;
		case R.id.search_button:
			onSearchClicked();
			break;
		}

	}

	/**
	 * Lets ListAdapter hand process-area taps to the activity without knowing its methods.
	 */
	public interface OnButtonListener {

	    public abstract void onButtonClick(View view);
	}

	/**
	 * Caches one row's views; stored as the row's tag so recycled rows skip the lookups.
	 */
	public static class ViewHolder
	{

	    public ViewHolder(QueryProcessActivity queryprocessactivity)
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

	/**
	 * Renders one tab's records; the list it reads is the one the activity last passed to setData.
	 */
	public static class ListAdapter extends BaseAdapter
	{

	    public ListAdapter(QueryProcessActivity queryprocessactivity, Activity context, OnButtonListener listener)
	    {
	        activity = queryprocessactivity;
	        mInfos = new ArrayList();
	        mContext = context;
	        mListener = listener;
	    }

	    /**
	     * Keeps the given list by reference; no copy is made.
	     */
	    final void setData(List list)
	    {
	        mInfos = list;
	    }

	    /**
	     * Appends to whichever list setData installed last, which is the activity's own list.
	     */
	    private void updateData(List list)
	    {
	        mInfos.addAll(list);
	    }

	    public int getCount()
	    {
	        return mInfos.size();
	    }

	    /**
	     * Rows are not exposed here; the activity reads records from its own mInfos by position.
	     */
	    public Object getItem(int i)
	    {
	        return null;
	    }

	    public long getItemId(int i)
	    {
	        return 0L;
	    }

	    public View getView(int position, View view, ViewGroup viewgroup)
	    {
	        final ViewHolder viewHolder;
	        // A new row is inflated and its seven views cached only when no recycled view is
	        // given.
	        if (view == null)
	        {
	            view = View.inflate(activity.getApplicationContext(), 0x7f04005a, null);
	            viewHolder = new ViewHolder(activity);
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
	            viewHolder = (ViewHolder)view.getTag();
	        }
	        // The record at this position is cast from the raw list.
	        ProcessInfos.ProcessInfo processinfo = (ProcessInfos.ProcessInfo)mInfos.get(position);
	        viewHolder.mNameTV.setText(processinfo.name);
	        viewHolder.mPhoneTV.setText(processinfo.phone);
	        viewHolder.mCourseTV.setText(processinfo.courseName);
	        viewHolder.mStatusTV.setText(processinfo.statusInfo);
	        // Status 1 shows the reason view and hides the time; others show lastDealTime, with
	        // separate colors for status 3, status 4 and the rest (status 4 shares status 1's
	        // color).
	        if (processinfo.status == 1)
	        {
	            viewHolder.mReasonTv.setVisibility(View.VISIBLE);
	            viewHolder.mTimeTV.setVisibility(View.GONE);
	            viewHolder.mStatusTV.setTextColor(activity.getResources().getColor(0x7f0b0033));
	        } else
	        {
	            viewHolder.mReasonTv.setVisibility(View.GONE);
	            viewHolder.mTimeTV.setVisibility(View.VISIBLE);
	            viewHolder.mTimeTV.setText(processinfo.lastDealTime);
	            if (processinfo.status == 3)
	                viewHolder.mStatusTV.setTextColor(activity.getResources().getColor(0x7f0b002a));
	            else
	            if (processinfo.status == 4)
	                viewHolder.mStatusTV.setTextColor(activity.getResources().getColor(0x7f0b0033));
	            else
	                viewHolder.mStatusTV.setTextColor(activity.getResources().getColor(0x7f0b001c));
	        }
	        // Every bind sets a fresh listener that forwards the tapped view to the activity.
	        viewHolder.mProcessLl.setOnClickListener(new android.view.View.OnClickListener() {

	            public final void onClick(View view1)
	            {
	                mListener.onButtonClick(view1);
	            }
	        });
	        // Rewritten on every bind because a recycled row may now show another position;
	        // onViewClick reads it back.
	        viewHolder.mProcessLl.setTag(Integer.valueOf(position));
	        return view;
	    }

	    final QueryProcessActivity activity;
	    private Context mContext;
	    private List mInfos;
	    OnButtonListener mListener;
	}

	/**
	 * Serves the layouts prebuilt in initView as pager pages and wires each page's list when it is
	 * shown.
	 */
	public static class Myadapter extends PagerAdapter
	{

	    public Myadapter(QueryProcessActivity queryprocessactivity)
	    {
	        activity = queryprocessactivity;
	        mRecycleBin = new RecycleBin();
	    }

	    /**
	     * Only detaches the page; the layout stays in mLayouts so instantiateItem can add it
	     * again.
	     */
	    public void destroyItem(ViewGroup viewgroup, int i, Object obj)
	    {
	        ((ViewPager)viewgroup).removeView((View)obj);
	    }

	    /**
	     * One page per tab title.
	     */
	    public int getCount()
	    {
	        return activity.tabTitles.length;
	    }

	    public CharSequence getPageTitle(int i)
	    {
	        return activity.tabTitles[i];
	    }

	    /**
	     * Wires the page's list to its adapter, empty view, refresh, item click and paging on scroll.
	     */
	    public Object instantiateItem(ViewGroup viewgroup, final int position)
	    {
	        // Reuses the layout built in initView instead of inflating a new one.
	        View view = (View)activity.mLayouts.get(position);
	        ((PullToRefreshListView)activity.mPtrs.get(position)).setOverScrollMode(View.OVER_SCROLL_NEVER);
	        ((PullToRefreshListView)activity.mPtrs.get(position)).setOnRefreshListener(new OnRefreshListener() {

	            // Pull-to-refresh resets paging and reloads page 0 of the selected type.
	            public void onRefresh(PullToRefreshBase refreshView)
	            {
	                activity.mCurrentPageNum = 0;
	                activity.getProcessData(activity.mCurrentPageNum, activity.mType);
	            }
	        });
	        ((PullToRefreshListView)activity.mPtrs.get(position)).setAdapter((ListAdapter)activity.mAdapters.get(position));
	        ((PullToRefreshListView)activity.mPtrs.get(position)).setEmptyView(activity.mEmptyView);
	        ((PullToRefreshListView)activity.mPtrs.get(position)).setOnItemClickListener(new android.widget.AdapterView.OnItemClickListener() {

	            public void onItemClick(AdapterView adapterview, View view1, int itemPosition, long id)
	            {
	                // goToDetail indexes mInfos directly, so the list position is lowered by one
	                // before use.
	                activity.goToDetail(itemPosition - 1);
	            }
	        });
	        ((PullToRefreshListView)activity.mPtrs.get(position)).setOnScrollListener(new android.widget.AbsListView.OnScrollListener() {

	            // Index just past the last visible row: firstVisibleItem 15 with 6 visible gives
	            // 21, equal to the count when the last row shows.
	            public void onScroll(AbsListView abslistview, int firstVisibleItem, int visibleItemCount, int totalItemCount)
	            {
	                lastItem = firstVisibleItem + visibleItemCount;
	            }

	            public void onScrollStateChanged(AbsListView abslistview, int scrollState)
	            {
	                // 滑到底部且停止滚动时加载下一页
	                if (lastItem == abslistview.getAdapter().getCount() && scrollState == SCROLL_STATE_IDLE && activity.mTotalNum > PAGE_SIZE)
	                {
	                    // The page number is raised before the remainder check: with mTotalNum 25,
	                    // pages 1 and 2 load (25 > 10, 25 > 20), but page 3 fails 25 > 30 and just
	                    // hides the footer.
	                    activity.mCurrentPageNum = activity.mCurrentPageNum + 1;
	                    if (activity.mTotalNum > activity.mCurrentPageNum * PAGE_SIZE)
	                    {
	                        activity.mFootView.setVisibility(View.VISIBLE);
	                        activity.mBar.clearAnimation();
	                        activity.mBar.startAnimation(activity.mAni);
	                        activity.getProcessData(activity.mCurrentPageNum, activity.mType);
	                    } else
	                    {
	                        activity.mBar.clearAnimation();
	                        activity.mFootView.setVisibility(View.INVISIBLE);
	                    }
	                }
	            }

	            // Per-list state; each page's scroll listener keeps its own value.
	            private int lastItem;
	        });
	        // The page view is added to the pager and returned as its page key.
	        viewgroup.addView(view);
	        return view;
	    }

	    /**
	     * A page key is the view itself, matching what instantiateItem returns.
	     */
	    public boolean isViewFromObject(View view, Object obj)
	    {
	        return view == obj;
	    }

	    final QueryProcessActivity activity;
	    protected RecycleBin mRecycleBin;
	}
}
