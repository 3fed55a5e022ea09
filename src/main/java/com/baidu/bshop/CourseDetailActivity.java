/*
 * Shows the detail of one item whose invite code arrives in the launching intent. It posts that
 * code to the detail endpoint, copies the response into a CourseDetaiInfo, then downloads the QR
 * code image on a worker thread. The network callback and the download thread reach the views only
 * by sending mHandler messages. Those messages either fill the list header through updateUi and
 * reveal the list, or hide the list, and both dismiss the loading dialog. The user's industry id,
 * 2 or 3, picks which fields are parsed, which header blocks are visible and how the header is
 * labelled.
 */
package com.baidu.bshop;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.baidu.bshop.adapter.CoursePeriodsAdapter;
import com.baidu.bshop.bean.CourseDetaiInfo;
import com.baidu.bshop.bean.CoursePeriodsInfo;
import com.baidu.bshop.bean.UserInfo;
import com.baidu.bshop.network.OnResponseListener;
import com.baidu.bshop.network.VolleyRequest;
import com.baidu.bshop.utils.LogUtils;
import com.baidu.bshop.utils.Mtj;
import com.baidu.bshop.utils.UrlConfig;
import com.baidu.bshop.widget.EmptyPage;
import com.baidu.bshop.widget.TitleBar;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

public class CourseDetailActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * Receives period data only for industry id 2, in updateUi.
	 */
	private CoursePeriodsAdapter mAdapter;
	ListView mCoursePeriodsLv;
	private ImageView mQrCode;
	private TextView mCourseTitle;
	private TextView mTeacher;
	private TextView mSchool;
	private TextView mLoanYuan;
	private TextView mLoanRatio;
	private TextView mStageTv;
	private TextView mPriceTv;
	private RelativeLayout mStageLayout;
	private View mPeriodsLayout;
	
	private LinearLayout mCourseLayout;
	
	private TitleBar mTitleBar;

	/**
	 * Message codes for mHandler. UPDATE_UI follows the QR download step, and NET_PROBLEM follows
	 * a failed request, a parsing exception or a failed download.
	 */
	private static final int MSG_TYPE_UPDATE_UI = 1;
	private static final int MSG_TYPE_NET_PROBLEM = 2;
	/**
	 * 二维码图片变小倍数
	 */
	private static final int BITMAP_SIZE = 4;
	
	/**
	 * Intent extra key under which callers such as CourseLibListActivity pass the item's invite
	 * code.
	 */
	public static final String COURSE_ID_KEY = "course_id_key";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.course_detail_activity);
		
		Mtj.onEvent(mContext, "CourseDetail", "课程详情访问量");
		
		// initView must run first, because initData configures mTitleBar and mCoursePeriodsLv,
		// which initView looks up.
		initView();
		initData();
	}
	
	private void initView() {
		mTitleBar = (TitleBar) findViewById(2131493005);
		mCoursePeriodsLv = (ListView) findViewById(R.id.periods_list_lv);

		// The header has its own layout, so its views are found through headerView rather than the
		// activity.
		View headerView = View.inflate(this, R.layout.course_detail_listview_header, null);
		mQrCode = (ImageView) headerView.findViewById(R.id.qr_code_iv);
		mCourseTitle = (TextView) headerView.findViewById(R.id.course_title_tv);
		mTeacher = (TextView) headerView.findViewById(R.id.course_teacher_tv);
		mSchool = (TextView) headerView.findViewById(R.id.course_school_tv);
		mLoanYuan = (TextView) headerView.findViewById(R.id.course_loan_yuan_tv);
		mLoanRatio = (TextView) headerView.findViewById(R.id.course_loan_ratio_tv);
		mPeriodsLayout = headerView.findViewById(R.id.periods_msg_layout);
		mCourseLayout = (LinearLayout) headerView.findViewById(R.id.course_layout);
		mPriceTv = (TextView) headerView.findViewById(R.id.course_loan_one_tv);
		
		ImageView footerView = new ImageView(this);
		footerView.setBackgroundResource(R.drawable.footer_line_bg);
		// The header and footer are added here, before initData calls setAdapter; on older
		// platform versions ListView rejects a header added after the adapter is set.
		mCoursePeriodsLv.addHeaderView(headerView);
		mCoursePeriodsLv.addFooterView(footerView);
		
		((EmptyPage)findViewById(2131493007)).showNetProblem(new View.OnClickListener() {
			// Reloads the detail with the loading dialog shown, the same two steps that initData
			// ends with.
			@Override
			public void onClick(View v) {
				showLoadingDialog(true);
				getCourseDetail();
			}
		});
		
		mStageLayout = (RelativeLayout) findViewById(R.id.course_stage_layout);
		mStageTv = (TextView) findViewById(R.id.course_stage_tv);
		
		RelativeLayout courseMsgLayout = (RelativeLayout) findViewById(R.id.course_msg);
		// Industry id 2 shows the course header and message block and hides the stage row. Id 3
		// does the reverse and also hides the footer line. Any other id keeps the layout defaults.
		if (UserInfo.getInstance().getIndustryId() == 2) {
			mCourseLayout.setBackgroundResource(R.drawable.course_detail_header_bg);
			mStageLayout.setVisibility(View.GONE);
			courseMsgLayout.setVisibility(View.VISIBLE);
			mPriceTv.setText("最高可贷");
			mTitleBar.setTitle("课程详情");
		}else if (UserInfo.getInstance().getIndustryId() == 3) {
			mCourseLayout.setBackgroundResource(R.drawable.car_detail_header_bg);
			mStageLayout.setVisibility(View.VISIBLE);
			courseMsgLayout.setVisibility(View.GONE);
			mPriceTv.setText("项目金额");
			mTitleBar.setTitle("项目详情");
			footerView.setVisibility(View.GONE);
		}
	}
	
	private void initData() {
		// getCourseDetail passes mContext to the request.
		mContext = this;
		mTitleBar.getLeftBtn().setOnClickListener(this);
		mTitleBar.setLeftRes(R.drawable.back_icon);
		mTitleBar.setTitleBarBackColor(mContext.getResources().getColor(R.color.home_status_bar_color));
		mTitleBar.setTitleColor(Color.WHITE);
		mTitleBar.setBottomLineIsVisible(false);
		
		mAdapter = new CoursePeriodsAdapter(CourseDetailActivity.this);
		mCoursePeriodsLv.setAdapter(mAdapter);
		
		// The list stays invisible until the handler gets UPDATE_UI; NET_PROBLEM sets it to GONE
		// instead.
		mCoursePeriodsLv.setVisibility(View.INVISIBLE);
		
		Intent intent = getIntent();
		if (intent != null) {
			mCourseId = intent.getStringExtra(COURSE_ID_KEY);
		}
		
		// A fresh holder is created before the request. The response callback writes its text
		// fields and the download thread adds the bitmap.
		mDetailInfo = new CourseDetaiInfo();
		
		showLoadingDialog(true);
		getCourseDetail();
	}

	private String mCourseId = null;
	/**
	 * Shared by the response callback, the download thread and updateUi. The handler message
	 * orders the thread's bitmap write before updateUi reads it.
	 */
	CourseDetaiInfo mDetailInfo;

	/**
	 * Posts {"invite": mCourseId} to the detail URL. A successful response leads to the image
	 * download rather than straight to the UI, so the screen updates once, after the QR step ends.
	 */
	final void getCourseDetail() {
		JSONObject param = new JSONObject();
		try {
			param.put("invite", mCourseId);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		new VolleyRequest(mContext, UrlConfig.GET_COURSE_DETAIL, 1, param, true).execute(new OnResponseListener() {
			@Override
			public void onProgress(long transferedBytes, long totalSize) {
			}
			@Override
			public void onError(VolleyError volleyError, boolean noMsg) {
				LogUtils.d(TAG, volleyError.toString());
				mHandler.sendEmptyMessage(MSG_TYPE_NET_PROBLEM);
			}
			@Override
			public void onResponse(JSONObject response) {
				try {
					// optString returns an empty string for a missing key, and updateUi skips such
					// empty fields.
					mDetailInfo.mCourseTitle = response.optString("title");
					mDetailInfo.mShopName = response.optString("shopName");
					mDetailInfo.mCourseAdviser = response.optString("adviser");
					
					// Only ids 2 and 3 read extra fields; for id 2 the whole response is handed to
					// CoursePeriodsInfo. Any other id keeps just title, shop, adviser and QR url.
					switch (UserInfo.getInstance().getIndustryId()) {
					case 2:
						mDetailInfo.mPeriodsInfo = new CoursePeriodsInfo(response);
						mDetailInfo.mInstitutionName = response.optString("institutionName");
						mDetailInfo.mMaxLoanMoney = response.optString("maxMoney");
						mDetailInfo.mMaxLoanRatio = response.optString("maxLoanRatio");
						break;
					case 3:
						mDetailInfo.price = response.optString("price");
						mDetailInfo.mPeriods = response.optString("periods");
						break;
					}
					
					mDetailInfo.mQrCodeUrl = response.optString("qrcodeUrl");
					// An exception while parsing, including one from CoursePeriodsInfo's
					// constructor, sends NET_PROBLEM and skips this download.
					getQrCodeBitmap(mDetailInfo.mQrCodeUrl, BITMAP_SIZE);
					
				} catch (Exception e) {
					LogUtils.d(TAG, e.toString());
					mHandler.sendEmptyMessage(MSG_TYPE_NET_PROBLEM);
				}
			}
		});
	}
	
	/**
	 * Fetches url with a plain GET on a new thread and decodes the body into a bitmap. A malformed
	 * url or an I/O failure lands in the catch and sends NET_PROBLEM, which keeps the list hidden.
	 */
	final void getQrCodeBitmap(final String url, final int samplesize) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					Bitmap bitmap = null;
					URL urlNet = new URL(url);
					HttpURLConnection conn = (HttpURLConnection) urlNet.openConnection();
					conn.setDoInput(true);
					conn.setRequestMethod("GET");
					conn.connect();
					// disconnect closes the stream and releases the socket, also after a failure.
					try {
						InputStream is = conn.getInputStream();
						// decodeStream returns null for undecodable data; UPDATE_UI is still sent,
						// and updateUi then leaves the image unset.
						bitmap = BitmapFactory.decodeStream(is);
					} finally {
						conn.disconnect();
					}
					// Written on the worker thread and read on the main thread only after the
					// message below is handled.
					mDetailInfo.mQrCode = bitmap;
					mHandler.sendEmptyMessage(MSG_TYPE_UPDATE_UI);
				} catch (Exception e) {
					LogUtils.d(TAG, e.toString());
					mHandler.sendEmptyMessage(MSG_TYPE_NET_PROBLEM);
				}
			}
		}).start();
	}
	
	/**
	 * Created while the activity is constructed on the main thread, so handleMessage runs there
	 * and may touch views.
	 */
	Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case MSG_TYPE_UPDATE_UI:
				updateUi();
				mCoursePeriodsLv.setVisibility(View.VISIBLE);
				dismissLoadingDialog();
				break;
			case MSG_TYPE_NET_PROBLEM:
				mCoursePeriodsLv.setVisibility(View.GONE);
				dismissLoadingDialog();
				break;
			default:
				break;
			}
		};
	};
	
	/**
	 * Copies each non-empty field into the header, so empty fields keep the layout's text. For id
	 * 3, a price of "5000" overwrites mLoanYuan after the max-loan amount, since both share that
	 * view, and shows as 5000 followed by a smaller 元.
	 */
	final void updateUi() {
		if (mDetailInfo != null) {
			if (mDetailInfo.mCourseTitle != null&&!mDetailInfo.mCourseTitle.equals("")) {
				mCourseTitle.setText(mDetailInfo.mCourseTitle);
			}
			if (mDetailInfo.mCourseAdviser != null&&!mDetailInfo.mCourseAdviser.equals("")) {
				mTeacher.setText(Html.fromHtml("<font color='#87e2ff'>贷款顾问 </font><font color='#ffffff'>" + mDetailInfo.mCourseAdviser + "</font>"));
			}else {
				// Without an adviser the coloured label still shows, padded with eight
				// non-breaking spaces.
				mTeacher.setText(Html.fromHtml("<font color='#87e2ff'>贷款顾问 &nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;</font>"));
			}
			if (mDetailInfo.mMaxLoanMoney != null&&!mDetailInfo.mMaxLoanMoney.equals("")) {
				mLoanYuan.setText(Html.fromHtml("<font size='30'>" + mDetailInfo.mMaxLoanMoney + "</font><small><small>元</small></small>"));
			}
			if (mDetailInfo.mMaxLoanRatio != null&&!mDetailInfo.mMaxLoanRatio.equals("")) {
				mLoanRatio.setText(mDetailInfo.mMaxLoanRatio + "%");
			}
			if (mDetailInfo.mQrCode != null&&!mDetailInfo.mQrCode.equals("")) {
				mQrCode.setImageBitmap(mDetailInfo.mQrCode);
			}
			// The periods block is visible only for a non-empty parsed list. Id 3 never sets
			// mPeriodsInfo, so the block is GONE there.
			if (mDetailInfo.mPeriodsInfo != null && mDetailInfo.mPeriodsInfo.periodsList != null && mDetailInfo.mPeriodsInfo.periodsList.size() != 0) {
				mPeriodsLayout.setVisibility(View.VISIBLE);
			}else {
				mPeriodsLayout.setVisibility(View.GONE);
			}
			
			if (mDetailInfo.mPeriods != null && !mDetailInfo.mPeriods.equals("")) {
				mStageTv.setText(mDetailInfo.mPeriods);
			}
			
			if (mDetailInfo.price != null && !mDetailInfo.price.equals("")) {
				mLoanYuan.setText(Html.fromHtml("<font size='30'>" + mDetailInfo.price + "</font><small><small>元</small></small>"));
			}
			
			if (UserInfo.getInstance().getIndustryId() == 2) {
				// Shows "institution(shop)". A missing institutionName yields "(shop)", because
				// optString gave an empty string.
				mSchool.setText(mDetailInfo.mInstitutionName + "(" + mDetailInfo.mShopName + ")");
				mAdapter.setData(mDetailInfo.mPeriodsInfo);
				mAdapter.notifyDataSetChanged();
			}else if (UserInfo.getInstance().getIndustryId() == 3) {
				mSchool.setText(mDetailInfo.mShopName);
			}
		}
	}
	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	/**
	 * Only the title bar's left button is registered with this listener, and it goes back.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.left_btn:
			onBackPressed();
			break;
		default:
			break;
		}
	}
}
