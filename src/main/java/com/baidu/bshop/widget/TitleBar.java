/*
 * Title bar that inflates a fixed layout into itself and gives callers a small API over its parts.
 * Each constructor runs init, which looks up the title, the left and right buttons with their
 * icons and texts, the content layout, the bottom line and the progress bar. The setters then
 * change text, icons, colors and visibility. Parts they hide become INVISIBLE, so they keep their
 * space in the layout.
 */
package com.baidu.bshop.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.bshop.R;

public class TitleBar extends RelativeLayout{
	
	private TextView mTitle;
	private RelativeLayout mBtnLeft;
	private RelativeLayout mBtnRight;
	private ImageView mLeft;
	private ImageView mRight;
	private TextView mLeftText;
	private TextView mRightText;
	private RelativeLayout mContentLayout;
	private View mLine;
	private View mRootView;

	private ProgressBar mProgressBar;
	
	public TitleBar(Context context) {
		super(context);
		init(context);
	}

	public TitleBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs);
		init(context);
	}

	public TitleBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}
	
	private void init(Context context){
		LayoutInflater inflater = LayoutInflater.from(context);
		
		if(mRootView == null){
			// Passing this as the parent attaches the layout and returns this bar, so the lookups
			// below search the bar's own children.
			mRootView =  inflater.inflate(R.layout.view_title_bar,this);
		}
		
		mTitle = (TextView) mRootView.findViewById(R.id.title);
		
		mBtnLeft = (RelativeLayout) mRootView.findViewById(R.id.left_btn);
		mBtnRight = (RelativeLayout) mRootView.findViewById(R.id.right_btn);
		
		mLeft = (ImageView) mRootView.findViewById(R.id.left);
		mRight = (ImageView) mRootView.findViewById(R.id.right);
		mLeftText = (TextView) mRootView.findViewById(R.id.title_left_tv);
		mRightText = (TextView) mRootView.findViewById(R.id.right_tv);
		
		mContentLayout = (RelativeLayout) mRootView.findViewById(R.id.content_layout);
		
		mLine = mRootView.findViewById(R.id.line);
		
		mProgressBar = (ProgressBar) findViewById(R.id.pb);

	}
	

	/**
	 * The button containers are returned so callers can attach click listeners or change
	 * visibility themselves.
	 */
	public RelativeLayout getLeftBtn() {
		return mBtnLeft;
	}
	
	public RelativeLayout getRightBtn() {
		return mBtnRight;
	}

	/**
	 * The text beside the left button (hidden until a caller shows it).
	 */
	public TextView getLeftText() {
		return mLeftText;
	}

	/**
	 * Shows the right button with this text; an empty text hides it.
	 */
	public void setRightText(String text) {
		mRightText.setText(text);
		mBtnRight.setVisibility(TextUtils.isEmpty(text) ? View.INVISIBLE : View.VISIBLE);
	}
	
	public void setBottomLineIsVisible(boolean visible)
	{
		// Hidden with INVISIBLE rather than GONE, so the line still takes up its space.
		if(visible)
		{
			mLine.setVisibility(View.VISIBLE);
		}
		else
		{
			mLine.setVisibility(View.INVISIBLE);
		}
	}

	public void setLeftRes(int res)
	{
		mLeft.setImageResource(res);
	}

	public void setRefreshing(boolean refreshing)
	{
		// Also uses INVISIBLE, keeping the progress bar's space while hidden.
		if(refreshing)
		{
			mProgressBar.setVisibility(View.VISIBLE);
		}
		else
		{
			mProgressBar.setVisibility(View.INVISIBLE);
		}
	}

	public void setRightRes(int res)
	{
		mRight.setImageResource(res);
	}
	
	/**
	 * Takes a string resource id.
	 */
	public void setTitle(int title) {
		mTitle.setText(title);
	}
	
	public void setTitle(String title) {
		// A null title becomes empty text.
		title = title == null ? "" : title;
		mTitle.setText(title);
	}
	
	/**
	 * 设置标题栏背景色
	 * @param color 颜色值
	 */
	public void setTitleBarBackColor(int color)
	{
		if(mContentLayout != null)
		{
			mContentLayout.setBackgroundColor(color);
		}
	}
	
	/**
	 * 设置标题栏背景色
	 * @param colorRes 资源 id
	 */
	public void setTitleBarBackColorRes(int colorRes)
	{
		if(mContentLayout != null)
		{
			mContentLayout.setBackgroundResource(colorRes);
		}
	}

	public void setTitleColor(int color) {
		mTitle.setTextColor(color);
	}
}
