/*
 * A WebView subclass that sets up page settings, keeps a child EmptyPage covering the content
 * while loading or after an error, and routes navigation. Each accepted loadUrl records mLastUrl
 * and mCurrentUrl and clears isFinish, and onPageFinished sets it again, so a loadUrl made while a
 * page is still loading is dropped. Links with the "baidubshop" prefix are dispatched by their
 * path to activities or to the hosting activity, and other links either load in place or, when
 * fromHome is set, open in a new WebActivity. ChromeClient drives the progress bar and files page
 * titles under mCurrentUrl, and onPageFinished reads a title back by the finished URL for the
 * title listener.
 */
package com.baidu.bshop.widget;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.webkit.CookieManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebChromeClient;
import android.webkit.WebStorage;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AbsoluteLayout;
import android.widget.ProgressBar;

import com.baidu.bshop.BaseActivity;
import com.baidu.bshop.CashLoanActivity;
import com.baidu.bshop.CourseLibListActivity;
import com.baidu.bshop.MainActivity;
import com.baidu.bshop.QueryProcessActivity2;
import com.baidu.bshop.R;
import com.baidu.bshop.WebActivity;
import com.baidu.bshop.utils.LogUtils;
import com.baidu.bshop.utils.Mtj;
import com.baidu.bshop.utils.SPUtil;
import com.baidu.bshop.utils.UrlConfig;
import com.baidu.bshop.utils.Util;
import com.baidu.bshop.utils.YeYingUtil;

import java.util.HashMap;
import java.util.Map;

public class CustomWebView extends WebView {
	protected static final String TAG = "CustomWebView";
	Context mContext;
	OnScrollChangedListener mScrollChangedListener;
	OnReceivedTitleListener mReceivedTitleListener;
	OnRefreshListener mOnRefreshListener;
	/**
	 * Titles keyed by the value of mCurrentUrl when the title arrived; onPageFinished looks them
	 * up by the finished URL, so a title is reported only when the two strings match.
	 */
	Map<String, String> mUrlTitles;
	ProgressBar mProgressBar;
	/**
	 * Last URL loaded through loadUrl or opened from home; the refresh scheme and the error-page
	 * retry reload it.
	 */
	String mLastUrl;
	/**
	 * URL most recently requested; used as the key for titles and as the cookie target for
	 * JSObject.setCookies.
	 */
	String mCurrentUrl;
	/**
	 * Last URL whose load finished; passed as "referer" when a link opens in WebActivity.
	 */
	String mFinishedUrl;
	EmptyPage mEmptyPage;
	/**
	 * Set on a load error so that finishing the blank error document does not hide the error view;
	 * any new load or link clears it.
	 */
	boolean mIsShowEmptyPage;
	boolean fromHome = false;
	/**
	 * Load gate: false from an accepted loadUrl until the next onPageFinished, and loadUrl returns
	 * at once while it is false.
	 */
	boolean isFinish = true;

	public CustomWebView(Context context) {
		// 该构造函数在代码里创建WebView时调用
		super(context);
		init(context);
	}
	
	public CustomWebView(Context context, AttributeSet attrs) {
		// 该构造函数在布局XML文件里被填充时调用
		super(context, attrs);
		init(context);
	}
	
	public CustomWebView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init(context);
	}

	final String withoutQuery(String url) {
		if (url.contains("?")) {
			int index = url.indexOf("?");
			if (index != -1) {
				return url.substring(0, index);
			}
		}
		return url;
	}

	/**
	 * Called by every constructor; after this, the settings, the progress bar, the EmptyPage child
	 * and both clients are in place.
	 */
	private void init(Context context) {
		mContext = context;

		if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.JELLY_BEAN_MR1) {
			// Remove possible flaws before JBMR1 devices
			this.removeJavascriptInterface("searchBoxJavaBridge_");
			this.removeJavascriptInterface("accessibility");
			this.removeJavascriptInterface("accessibilityTraversal");
		}
		// Only applied below API 18.
		if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.JELLY_BEAN_MR2) {
			this.getSettings().setSavePassword(false);
		}

		/* 自适应屏幕 */
		this.getSettings().setLoadWithOverviewMode(true);
		this.getSettings().setUseWideViewPort(true);

		/* 允许DOM Storage */
		this.getSettings().setDomStorageEnabled(true);

		/* 支持JavaScript */
		this.getSettings().setJavaScriptEnabled(true);

		/* 缩放 */
		this.getSettings().setSupportZoom(true);
		this.getSettings().setBuiltInZoomControls(true);
		this.getSettings().setDisplayZoomControls(false);

		/* 单列显示 */
		this.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);

		//缓存模式
		this.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);// 设置 缓存模式 
		this.getSettings().setAppCacheEnabled(true); // 开启 Application Caches 功能 

		// 设置  Application Caches 缓存目录 
		this.getSettings().setAppCacheMaxSize(1024 * 1024 * 8);  
		String appCachePath = context.getDir("cache", Context.MODE_PRIVATE).getPath();         
		this.getSettings().setAppCachePath(appCachePath);

		//设置文件读取
		this.getSettings().setAllowFileAccess(true);

		//数据库文件，WebStorage
		this.getSettings().setDatabaseEnabled(true);   
		String dbPath = context.getDir("database", Context.MODE_PRIVATE).getPath();  
		this.getSettings().setDatabasePath(dbPath);  
		
		//User Agent
		this.getSettings().getUserAgentString();
		
		/* ProgressaBar */
		mProgressBar = new ProgressBar(mContext, null, android.R.attr.progressBarStyleHorizontal);
		// Full width, 5 px high, at (0,0); onScrollChanged moves x and y to the scroll offsets, so
		// the bar stays at the top of the visible area.
		AbsoluteLayout.LayoutParams absParams = new AbsoluteLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 5, 0, 0);
		mProgressBar.setLayoutParams(absParams);
		mProgressBar.setProgressDrawable(getResources().getDrawable(R.drawable.translucent_red_progress));
		
		/* EmptyPage */
		mEmptyPage = new EmptyPage(mContext);
		// The EmptyPage shows the loading view from creation until the first onPageFinished that
		// comes with no error.
		mEmptyPage.showLoading();
		ViewGroup.LayoutParams emptyPageLayoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		this.addView(mEmptyPage, emptyPageLayoutParams);
		
		this.setWebChromeClient(new ChromeClient(this));

		mUrlTitles = new HashMap<>();

		/* WebViewClient */
		WebViewClient wvc = new WebViewClient() {
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				LogUtils.i(TAG, "onPageFinished:" + url);
				// In the cash-loan screen the title bar is shown unless the URL without its query
				// contains either of the two substrings.
				if(mContext instanceof CashLoanActivity){
					String address = withoutQuery(url);
					if(!address.contains("pass") && !address.contains("baifubao")){
						((CashLoanActivity)mContext).showTitleBar();
					}else{
						((CashLoanActivity)mContext).hideTitleBar();
					}
				}
				mFinishedUrl = url;
				// Reopens the load gate for the next loadUrl.
				isFinish = true;
				if (!mIsShowEmptyPage) {
					mEmptyPage.setVisibility(View.GONE);
				}
				if (mReceivedTitleListener != null) {
					String title = mUrlTitles.get(url);
					// An absent or empty title is reported as "", so the listener never receives
					// null.
					if (TextUtils.isEmpty(title)) {
						title = "";
					}
					mReceivedTitleListener.onReceivedTitle(title);
				}
				// On the order-search page the soft keyboard is toggled; on any other page it is
				// hidden from the focused view, if there is one.
				if(mContext instanceof QueryProcessActivity2){
					InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
					String lastPath = Util.getUrlLastPath(url);
					if("/ordersearchlist".equals(lastPath)){//订单搜索页面
						imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);//切换键盘显示与隐藏状态
					}else{
						View focus = ((QueryProcessActivity2)mContext).getCurrentFocus();
						if (focus != null) {
							imm.hideSoftInputFromWindow(focus.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
						}
					}
				}
			}

			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				LogUtils.e(TAG, "code:" + errorCode + "\tdes:" + description);
				// Must be set before the blank load below, because that load ends in
				// onPageFinished, which would otherwise hide the error view.
				mIsShowEmptyPage = true;
				// Replaces the failed page with an empty document; loadDataWithBaseURL is not
				// overridden here, so it passes the isFinish gate.
				loadDataWithBaseURL(null, "", "text/html", "utf-8", null);
				mEmptyPage.showNetProblem(new OnClickListener() {
					@Override
					public void onClick(View v) {
						mEmptyPage.showLoading();
						// The retry goes through the overridden loadUrl, so it also updates
						// mCurrentUrl and calls the refresh listener.
						loadUrl(mLastUrl);
					}
				});
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				LogUtils.i(TAG, "跳转url:" + url);
				mIsShowEmptyPage = false;
				if (url.startsWith("baidubshop")) {
					switch (withoutQuery(url)) {
					case "baidubshop://goback":
						if (mContext instanceof Activity) {
							((Activity) mContext).finish();
						}
						break;
					case "baidubshop://refresh":
						// Reloads mLastUrl, the last explicitly loaded URL, not the link that was
						// last followed.
						loadUrl(mLastUrl);
						break;
					case "baidubshop://course":
						Intent intent = new Intent(mContext, CourseLibListActivity.class);
						mContext.startActivity(intent);	
						Mtj.onEvent(mContext, "Main", "课程库");
						break;
					case "baidubshop://cashLoan":
						if(mContext instanceof MainActivity){
							// 从首页到借现金
							Mtj.onEvent(mContext, "Main", "借现金");
							((MainActivity)mContext).checkLocationPermission();
						}
						break;
					case "baidubshop://ordersearchlist":
						Intent orderSearchIntent = new Intent(mContext, QueryProcessActivity2.class);
						orderSearchIntent.putExtra("url", UrlConfig.ORDER_SEARCH_LIST + "?ucid=" + SPUtil.getUcid(mContext));
						orderSearchIntent.putExtra("hastitle", false);
						mContext.startActivity(orderSearchIntent);
						break;
					case "baidubshop://progress":
						Intent progressIntent = new Intent(mContext, QueryProcessActivity2.class);
						progressIntent.putExtra("url", UrlConfig.ORDER_LIST + "?ucid=" + SPUtil.getUcid(mContext));
						progressIntent.putExtra("hastitle", true);
						mContext.startActivity(progressIntent);
						Mtj.onEvent(mContext, "Main", "查询进度");
						break;
					case "baidubshop://yeying":
						YeYingUtil.show((Activity)mContext);
						Mtj.onEvent(mContext, "Main", "夜莺");
						break;
					case "baidubshop://callphone":
						if (mContext instanceof BaseActivity) {
							Mtj.onEvent(mContext, "Callkh", "拨打客户电话");
							String phoneNum = url.split("=")[1];
							((BaseActivity)mContext).checkCall(phoneNum);
						}						
						break;
					case "baidubshop://uploadfile":
						if(mContext instanceof QueryProcessActivity2){
							int orderId = Integer.parseInt(url.split("=")[1].trim());
							((QueryProcessActivity2)mContext).showPicDialog(orderId);
						}
						break;
					case "baidubshop://modifyfile":
						if(mContext instanceof QueryProcessActivity2){
							int orderId = Integer.parseInt(url.split("=")[1].trim());
							((QueryProcessActivity2)mContext).intoPicUpload(orderId);
						}
						break;
					// An unknown baidubshop path gets the default decision from WebViewClient.
					default:
						return super.shouldOverrideUrlLoading(view, url);
					}
					// True keeps the WebView from trying to load the custom-scheme URL itself.
					return true;
				} else {
					LogUtils.i(TAG, "lastUrl:"+mLastUrl+"\tisFromHome:"+fromHome);
					// From the home page, a link that differs from mLastUrl opens in a new
					// WebActivity with the last finished URL as referer, and returning true keeps
					// this view on its page.
					if(isFromHome() && !url.equals(mLastUrl)){
						mLastUrl = mCurrentUrl = url;
						//跳转到WebActivity
						Intent intent = new Intent(mContext, WebActivity.class);
						intent.putExtra("url", url);
						intent.putExtra("referer", mFinishedUrl);
						mContext.startActivity(intent);
						return true;
					}else{
						// The link loads in place; recording it keys the coming title to this URL.
						mCurrentUrl = url;
					}
					// Loads that come from followed links do not go through the overridden
					// loadUrl, so they neither check nor clear isFinish.
					return super.shouldOverrideUrlLoading(view, url);
				}
			}
		};
		this.setWebViewClient(wvc);
	}

	public String getFinishedUrl() {
		return mFinishedUrl;
	}

	public ProgressBar getProgressBar() {
		return mProgressBar;
	}

	public boolean isFromHome() {
		return fromHome;
	}

	/**
	 * Loads are accepted only while isFinish is true; an accepted load clears the error flag and
	 * starts the refresh listener.
	 */
	@Override
	public void loadUrl(String url) {
		if(!isFinish){
			return;
		}
		isFinish = false;
		LogUtils.i(TAG, "loadUrl:" + url);
		mCurrentUrl = url;
		mLastUrl = url;
		mIsShowEmptyPage = false;
		if (mOnRefreshListener != null) {
			mOnRefreshListener.startRefresh();
		}
		super.loadUrl(url);
	}

	@Override
	public void loadUrl(String url, Map headers) {
		LogUtils.i(TAG, "loadUrl:" + url + "\nheaders:" + headers.toString());
		// Same gate and state updates as loadUrl(String), with the headers passed to the real
		// load.
		if(!isFinish){
			return;
		}
		isFinish = false;
		mCurrentUrl = url;
		mLastUrl = url;
		mIsShowEmptyPage = false;
		if (mOnRefreshListener != null) {
			mOnRefreshListener.startRefresh();
		}
		super.loadUrl(url, headers);
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		// The cast relies on the AbsoluteLayout params set in init.
		AbsoluteLayout.LayoutParams lp = (AbsoluteLayout.LayoutParams) mProgressBar.getLayoutParams();
		lp.x = l;
		lp.y = t;
		mProgressBar.setLayoutParams(lp);
		if (mScrollChangedListener != null) {
			mScrollChangedListener.onScrollChanged(l, t, oldl, oldt);
		}
		super.onScrollChanged(l, t, oldl, oldt);
	}

	public void setFromHome(boolean fromHome) {
		this.fromHome = fromHome;
	}

	public void setOnReceivedTitleListener(OnReceivedTitleListener listener) {
		mReceivedTitleListener = listener;
	}

	public void setOnRefreshListener(OnRefreshListener listener) {
		mOnRefreshListener = listener;
	}

	public void setOnScrollChangedListener(OnScrollChangedListener listener) {
		mScrollChangedListener = listener;
	}

	public static class JSObject {
		final CustomWebView webView;

		public JSObject(CustomWebView webView) {
			this.webView = webView;
		}

		@JavascriptInterface
		public void requestTouchEvent(boolean requestTouchEvent) {
			// Passes the page's flag to requestDisallowInterceptTouchEvent; true stops ancestor
			// views from intercepting the current touch stream.
			webView.requestDisallowInterceptTouchEvent(requestTouchEvent);
		}

		@JavascriptInterface
		public void setCookies(String cookie) {
			// The cookie is stored for mCurrentUrl, the most recently requested URL.
			CookieManager.getInstance().setCookie(webView.mCurrentUrl, cookie);
		}
	}

	public interface OnReceivedTitleListener {
		void onReceivedTitle(String title);
	}

	public interface OnScrollChangedListener {
		void onScrollChanged(int l, int t, int oldl, int oldt);
	}

	/**
	 * startRefresh runs on each accepted loadUrl; stopRefresh runs when ChromeClient sees progress
	 * reach 100.
	 */
	public interface OnRefreshListener {
		void startRefresh();

		void stopRefresh();
	}

	public static class ChromeClient extends WebChromeClient {
		final CustomWebView webView;

		public ChromeClient(CustomWebView webView) {
			this.webView = webView;
		}

		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			webView.mProgressBar.setProgress(newProgress);
			// At 100 the bar is hidden and the refresh stopped; any lower value shows the bar
			// again.
			if (newProgress == 100) {
				webView.mProgressBar.setVisibility(View.GONE);
				if (webView.mOnRefreshListener != null) {
					webView.mOnRefreshListener.stopRefresh();
				}
			} else {
				webView.mProgressBar.setVisibility(View.VISIBLE);
			}
			super.onProgressChanged(view, newProgress);
		}

		@Override
		public void onReachedMaxAppCacheSize(long requiredStorage, long quota, WebStorage.QuotaUpdater quotaUpdater) {
			// Grants twice the requested size, e.g. a request for 10 MB gets a quota of 20 MB.
			quotaUpdater.updateQuota(requiredStorage * 2);
		}

		@Override
		public void onReceivedTitle(WebView view, String title) {
			super.onReceivedTitle(view, title);
			LogUtils.i(TAG, "title:" + title + "\t" + "mCurrentUrl:" + webView.mCurrentUrl);
			// Keyed by mCurrentUrl rather than the view's URL, so a redirect leaves the title
			// under the requested URL.
			webView.mUrlTitles.put(webView.mCurrentUrl, title);
		}
	}
}
