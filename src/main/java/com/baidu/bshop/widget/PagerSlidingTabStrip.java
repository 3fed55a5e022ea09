/*
 * Mirrors a ViewPager as a row of TextView tabs. setViewPager builds one tab per adapter page and
 * registers a page listener that stores the scroll position and offset, and onDraw uses those to
 * slide the indicator under the tabs. Page events are passed on to mDelegate when one is set.
 * setViewPager reads the pager's adapter, so the adapter has to be set first; colours and text
 * size set before or after the tabs exist reach them through updateTabs.
 */
package com.baidu.bshop.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A row of equal tabs, one per page of a ViewPager and titled by its adapter, with a line under the
 * current page that follows the scrolling, and dividers between the tabs. A tap on a tab shows its
 * page.
 */
public class PagerSlidingTabStrip extends LinearLayout {

    private ViewPager mPager;
    private OnPageChangeListener mDelegate;
    /**
     * The page at the left of the visible area, and how far (0 to 1) the next page has scrolled
     * in, as onPageScrolled reports them.
     */
    private int mPosition;
    private float mOffset;
    private int mTextColor = Color.BLACK;
    /**
     * 0 leaves the TextViews at their own default size.
     */
    private int mTextSize;
    private int mDividerColor = Color.LTGRAY;
    /**
     * Pixels.
     */
    private int mIndicatorHeight = 4;
    private int mIndicatorBottomPadding;
    private final Paint mPaint = new Paint();

    public PagerSlidingTabStrip(Context context) {
        this(context, null);
    }

    public PagerSlidingTabStrip(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        // A LinearLayout without a background skips onDraw; this call makes the dividers and the
        // indicator draw.
        setWillNotDraw(false);
    }

    public void setViewPager(ViewPager pager) {
        mPager = pager;
        pager.addOnPageChangeListener(new OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // Called on each frame of a swipe, so the indicator follows the finger: at
                // position 1 with offset 0.5 it sits half-way between tabs 1 and 2.
                mPosition = position;
                mOffset = positionOffset;
                invalidate();
                if (mDelegate != null) {
                    mDelegate.onPageScrolled(position, positionOffset, positionOffsetPixels);
                }
            }

            @Override
            public void onPageSelected(int position) {
                if (mDelegate != null) {
                    mDelegate.onPageSelected(position);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                if (mDelegate != null) {
                    mDelegate.onPageScrollStateChanged(state);
                }
            }
        });
        // Earlier tabs are dropped, so another call rebuilds the row from the pager's adapter.
        removeAllViews();
        for (int i = 0; i < pager.getAdapter().getCount(); i++) {
            // Copied into a final local so that each click listener keeps its own index.
            final int position = i;
            TextView tab = new TextView(getContext());
            tab.setText(pager.getAdapter().getPageTitle(i));
            tab.setGravity(Gravity.CENTER);
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    mPager.setCurrentItem(position);
                }
            });
            // Width 0 with weight 1 gives every tab an equal share of the strip's width.
            addView(tab, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
        }
        // Until the first scroll event, the indicator starts under the pager's current page.
        mPosition = pager.getCurrentItem();
        updateTabs();
    }

    /**
     * The listener that hears of the pager's page changes through this strip.
     */
    public void setOnPageChangeListener(OnPageChangeListener listener) {
        mDelegate = listener;
    }

    public void setDividerColor(int color) {
        mDividerColor = color;
        invalidate();
    }

    /** Text size in pixels. */
    public void setTextSize(int px) {
        mTextSize = px;
        updateTabs();
    }

    /** Colour of the titles and of the line under the current tab. */
    public void setTextColor(int color) {
        mTextColor = color;
        updateTabs();
    }

    public void setIndicatorHeight(int px) {
        mIndicatorHeight = px;
        invalidate();
    }

    /** Space in pixels between the line under the current tab and the strip's bottom. */
    public void setIndicatorBottomPadding(int px) {
        mIndicatorBottomPadding = px;
        invalidate();
    }

    /**
     * Also called at the end of setViewPager, so colours and a size set before the tabs were built
     * still apply to them.
     */
    private void updateTabs() {
        for (int i = 0; i < getChildCount(); i++) {
            TextView tab = (TextView) getChildAt(i);
            tab.setTextColor(mTextColor);
            if (mTextSize > 0) {
                tab.setTextSize(TypedValue.COMPLEX_UNIT_PX, mTextSize);
            }
        }
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (getChildCount() == 0) {
            return;
        }
        int height = getHeight();
        mPaint.setColor(mDividerColor);
        // A divider sits at the left edge of every tab after the first and spans the middle half
        // of the height.
        for (int i = 1; i < getChildCount(); i++) {
            float x = getChildAt(i).getLeft();
            canvas.drawLine(x, height / 4f, x, height * 3 / 4f, mPaint);
        }
        View tab = getChildAt(mPosition);
        // The indicator is one tab wide and shifts by offset times the tab's width: at offset 0.25
        // with 100 px tabs it starts 25 px right of the tab's left edge.
        float left = tab.getLeft() + mOffset * tab.getWidth();
        // The bottom edge sits mIndicatorBottomPadding above the strip's bottom, and the bar rises
        // mIndicatorHeight from there.
        float bottom = height - mIndicatorBottomPadding;
        mPaint.setColor(mTextColor);
        canvas.drawRect(left, bottom - mIndicatorHeight, left + tab.getWidth(), bottom, mPaint);
    }
}
