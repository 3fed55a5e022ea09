/*
 * A FrameLayout that shows one of three states: loading, an empty view with icon and text, or a
 * network-problem view with a refresh button. Each state's layout is inflated and added only on
 * first use, and every show method makes its state visible, hides the other two and makes the
 * whole page visible. The refresh button is clickable only while the network-problem view is
 * shown.
 */
package com.baidu.bshop.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.bshop.R;

public class EmptyPage extends FrameLayout {
	private ImageView mEmptyIcon;
	private TextView mEmptyTextView;
	private View mEmptyView;
	private View mLoadingView;
	private View mNoNetView;
	private View mRefreshBtn;
	private Context mContext;

	public EmptyPage(Context context) {
		this(context, null);
	}

	public EmptyPage(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.mContext = context;
	}

	/**
	 * Null-tolerant because the child views only exist after their state has been shown once.
	 */
	private void setClickable(View view, boolean clickable) {
		if (view != null) {
			view.setClickable(clickable);
		}
	}

	private void setGone(View view) {
		if (view != null) {
			view.setVisibility(View.GONE);
		}
	}

	/**
	 * The same icon and text views are reused on later calls, with only their content replaced.
	 */
	public void showEmpty(int iconResId, int textResId) {
		if (this.mEmptyView == null) {
			this.mEmptyView = View.inflate(this.mContext, R.layout.layout_empty, null);
			this.mEmptyTextView = ((TextView) this.mEmptyView.findViewById(R.id.empty_content));
			this.mEmptyIcon = ((ImageView) this.mEmptyView.findViewById(R.id.empty_icon));
			addView(this.mEmptyView);
		}
		this.mEmptyTextView.setText(textResId);
		this.mEmptyIcon.setImageResource(iconResId);
		this.mEmptyView.setVisibility(View.VISIBLE);
		setGone(this.mNoNetView);
		// Disabled so that the refresh button, even if still attached, cannot fire outside the
		// network-problem state.
		setClickable(this.mRefreshBtn, false);
		setGone(this.mLoadingView);
		setVisibility(View.VISIBLE);
	}

	public void showLoading() {
		if (this.mLoadingView == null) {
			this.mLoadingView = View.inflate(this.mContext, R.layout.layout_loading, null);
			addView(this.mLoadingView);
		}
		this.mLoadingView.setVisibility(View.VISIBLE);
		setGone(this.mEmptyView);
		setGone(this.mNoNetView);
		setClickable(this.mRefreshBtn, false);
		setVisibility(View.VISIBLE);
	}

	/**
	 * Each call replaces the refresh button's listener, so only the latest listener runs.
	 */
	public void showNetProblem(View.OnClickListener listener) {
		if (this.mNoNetView == null) {
			this.mNoNetView = View.inflate(this.mContext, R.layout.layout_net_problem, null);
			this.mRefreshBtn = this.mNoNetView.findViewById(R.id.refresh_btn);
			addView(this.mNoNetView);
		}
		this.mNoNetView.setVisibility(View.VISIBLE);
		setClickable(this.mRefreshBtn, true);
		this.mRefreshBtn.setOnClickListener(listener);
		setGone(this.mEmptyView);
		setGone(this.mLoadingView);
		setVisibility(View.VISIBLE);
	}
}
