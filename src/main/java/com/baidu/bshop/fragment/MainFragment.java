/*
 * Home screen fragment that shows a web page under a title bar with an inbox button. The root view
 * is inflated once and reused when the view is recreated. onDestroyView detaches it from its old
 * parent so it can be attached again. On each resume the fragment loads the home URL with the
 * stored ucid and fetches the notice count to pick the inbox icon. It then shows or hides the
 * inbox button by the user's message authority flag.
 */
package com.baidu.bshop.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.android.volley.VolleyError;
import com.baidu.bshop.MessageListActivity;
import com.baidu.bshop.R;
import com.baidu.bshop.bean.UserInfo;
import com.baidu.bshop.network.OnResponseListener;
import com.baidu.bshop.network.VolleyRequest;
import com.baidu.bshop.utils.LogUtils;
import com.baidu.bshop.utils.Mtj;
import com.baidu.bshop.utils.SPUtil;
import com.baidu.bshop.utils.UrlConfig;
import com.baidu.bshop.widget.CustomWebView;
import com.baidu.bshop.widget.TitleBar;

import org.json.JSONException;
import org.json.JSONObject;

public class MainFragment extends Fragment {
	private static final String TAG = "MainFragment";
	private CustomWebView mCustomWv;
	private View mRootview;
	Context mContext;
	TitleBar mTitleBar;

	/**
	 * Sends an empty JSON body to the notice endpoint. A "num" of "0" selects message_default, any
	 * other value such as "3" selects message. A network error also falls back to message_default.
	 */
	private void getNotice() {
		new VolleyRequest(mContext, UrlConfig.MSG_NOTICE, 1,
				new JSONObject(), false)
				.execute(new OnResponseListener() {

					@Override
					public void onProgress(long now, long all) {

					}

					@Override
					public void onResponse(JSONObject json) {
						try {
							String num = json.getString("num");
							if ("0".equals(num)) {
								mTitleBar
										.setRightRes(R.drawable.message_default);
							} else {
								mTitleBar.setRightRes(R.drawable.message);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}

					}

					@Override
					public void onError(VolleyError volleyError, boolean noMsg) {
						mTitleBar.setRightRes(R.drawable.message_default);
					}
				});
	}

	/**
	 * Does nothing while the stored login is invalid, so the web view keeps whatever it last
	 * showed.
	 */
	private void loadUrl() {
		if (!SPUtil.isUcValid(mContext)) {
			return;

		}
		String ucid = SPUtil.getUcid(mContext);
		// The ucid is appended as the only query parameter.
		String url = UrlConfig.FIRST_PAGE + "?ucid=" + ucid;
		LogUtils.e(TAG, url);
		mCustomWv.loadUrl(url);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The activity is cached as the context for requests, preferences and intents.
		mContext = getActivity();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		LogUtils.e(TAG, "onCreateView");
		// The view fields are set only on first inflation and then reused on later calls.
		if (null == mRootview) {
			// Inflated without a parent; the container attaches the returned view.
			mRootview = inflater.inflate(R.layout.fragment_home, null, false);
			mCustomWv = (CustomWebView) mRootview.findViewById(R.id.main_cwv);
			mTitleBar = (TitleBar) mRootview.findViewById(R.id.home_TitleBar);
			mTitleBar.getLeftBtn().setVisibility(View.INVISIBLE);
			mTitleBar.setTitleBarBackColorRes(R.color.base_red);
			mTitleBar.setBottomLineIsVisible(false);
		}
		return mRootview;
	}

	@Override
	public void onDestroyView() {
		// The cached root view is removed from its parent next, so a later onCreateView can return
		// it without it still having a parent.
		super.onDestroyView();
		((ViewGroup) mRootview.getParent()).removeView(mRootview);
	}

	@Override
	public void onPause() {
		super.onPause();
		mCustomWv.setFromHome(false);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Set before loadUrl, and cleared again in onPause.
		mCustomWv.setFromHome(true);
		loadUrl();
		// The notice count is fetched only when the gesture lock preference is off and the login
		// is valid.
		if (!SPUtil.getGustureLock(mContext) && SPUtil.isUcValid(mContext)) {
			getNotice();
		}
		// A flag value of 1 enables the inbox; any other value, including 0 when no flags are
		// loaded, hides it.
		if (UserInfo.getInstance().getFunctionAuthority(UserInfo.FUNCTION_MSG) == 1) {
			mTitleBar.getRightBtn().setVisibility(View.VISIBLE);
			// A new listener is set on every resume.
			mTitleBar.getRightBtn().setOnClickListener(
					new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							// Records an analytics event before opening the message list.
							Mtj.onEvent(mContext, "Main", "收件箱");
							Intent msg = new Intent(mContext,
									MessageListActivity.class);
							startActivity(msg);
						}
					});
		} else {
			mTitleBar.getRightBtn().setVisibility(View.INVISIBLE);
			// Hidden and also made non-clickable, so the listener from an earlier resume cannot
			// fire.
			mTitleBar.getRightBtn().setClickable(false);
		}
	}
}
