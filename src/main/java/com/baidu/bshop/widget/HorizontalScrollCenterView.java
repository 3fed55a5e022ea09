/*
 * Shows adapter items in a single horizontal row and keeps the selected item centered, snapping to
 * the nearest item once a drag or fling comes to rest. setAdapter adds every adapter view to an
 * inner horizontal LinearLayout. Once the view has a width, initChildView measures the first item
 * and pads both ends with spacers, so scrolling to i times the item width centers item i.
 * onScrollChanged tracks which item lies nearest the center and reports changes through
 * OnSelectListener. A touch release starts a handler loop that polls the scroll offset and calls
 * setCurrentPosition when it stops moving, and a map from each item view to its adapter position
 * serves click callbacks.
 */
package com.baidu.bshop.widget;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import com.baidu.bshop.utils.LogUtils;

import java.util.HashMap;
import java.util.Map;

public class HorizontalScrollCenterView extends HorizontalScrollView implements View.OnClickListener{
    static final String TAG = HorizontalScrollCenterView.class.getSimpleName();
    /**
     * Own width in pixels, read after the first layout pass; it stays zero until then, and
     * setAdapter checks that to decide whether spacers can be added yet.
     */
    int mViewWidth;

    BaseAdapter mAdapter;

    private Context mContext;
    private LinearLayout mContainer;
    /**
     * Adapter count taken in setAdapter.
     */
    private int mCurrentChildCount;
    /**
     * Each adapter item view in the container mapped to its adapter position; every add and remove
     * of an item view updates it, and onClick reads it.
     */
    private Map<View, Integer> mViewPos = new HashMap<View, Integer>();
    /**
     * Measured size of the first item, used as the width of every item slot; zero until
     * initChildView runs.
     */
    private int mChildWidth;
    private int mChildHeight;

    /**
     * Adapter position of the item nearest the center of the viewport.
     */
    int mCurrentPosition;

    /**
     * mScrollX is the latest offset from onScrollChanged and mLastScrollX the offset seen at the
     * previous poll, so equal values mean scrolling has stopped.
     */
    int mScrollX;
    int mLastScrollX;

    private static final int MSG_CHECK_SCROLL_STATE = 1;
    private static final int TIME_CHECK_SCROLL_STATE = 50;
    private static final int MSG_INIT_OVER = 2;
    /**
     * Built with the no-argument constructor, so messages run on the looper of the thread that
     * constructed this view.
     */
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_CHECK_SCROLL_STATE:
                    // keep polling until the scroll position stops changing, then snap to the current item
                    if (mLastScrollX != mScrollX) {
                        mLastScrollX = mScrollX;
                        this.sendEmptyMessageDelayed(MSG_CHECK_SCROLL_STATE, TIME_CHECK_SCROLL_STATE);
                    } else {
                        this.removeMessages(MSG_CHECK_SCROLL_STATE);
                        // Re-scrolls to the slot of mCurrentPosition, which onScrollChanged has
                        // already moved to the nearest item.
                        setCurrentPosition(mCurrentPosition);
                    }
                    break;
                case MSG_INIT_OVER:
                    if (mOnSelectListener != null) {
                        mOnSelectListener.onInitOver();
                    }
                    break;
            }
        }
    };

    /**
     * onSelectNext gets the new and previous positions, onSelectCurrent is called from
     * onScrollChanged with the current position and a pixel offset from its slot, and onInitOver
     * fires after the first layout pass.
     */
    public interface OnSelectListener {
        public void onSelectNext(int next, int old);
        public void onSelectCurrent(int dif, int percent);
        public void onInitOver();
    }

    OnSelectListener mOnSelectListener;

    private int mOldPosition;
    /**
     * mFirstIndex and mLastIndex bound the adapter positions held in the container; mOldFirstIndex
     * is mFirstIndex as it was before the last selection change.
     */
    private int mFirstIndex;
    private int mLastIndex;
    private int mOldFirstIndex;

    public HorizontalScrollCenterView(Context context) {
        this(context, null);
    }

    public HorizontalScrollCenterView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        mContainer = new LinearLayout(mContext);
        mContainer.setOrientation(LinearLayout.HORIZONTAL);
        addView(mContainer);

        // Width is still zero during construction, so measuring and spacer insertion wait for the
        // first layout; an adapter set by then already has its views in the container for
        // initChildView to measure.
        post(new Runnable() {
            @Override
            public void run() {
                mViewWidth = getWidth();
                LogUtils.i(TAG, "width:" + mViewWidth);

                if ((mAdapter != null) && (mAdapter.getCount() > 0)) {
                    initChildView();
                }

                // Sent even with no adapter, so onInitOver fires after this first pass either way.
                mHandler.sendEmptyMessage(MSG_INIT_OVER);
            }
        });
    }

    /**
     * Replaces the child at container index dif with the adapter view for position index, passing
     * the removed view to getView for reuse and re-registering its click handling and position.
     */
    private void changeView(int dif, int index) {
        View oldView = mContainer.getChildAt(dif);
        mViewPos.remove(oldView);
        mContainer.removeView(oldView);

        View view = mAdapter.getView(index, oldView, mContainer);
        view.setOnClickListener(this);
        mViewPos.put(view, index);
        mContainer.addView(view, dif);
    }

    // spacer so the first and last items can be scrolled to the center
    private View getEmptyView() {
        View view = new View(mContext);
        // With a 1080 px view and 200 px items each spacer is 440 px, so item i's center lies at
        // 540 + 200i, the viewport center when scrollX is 200i.
        view.setLayoutParams(new ViewGroup.LayoutParams((mViewWidth - mChildWidth) / 2, mChildHeight));
        return view;
    }

    /**
     * Measures child 0 for the size, so adapter views must already be added; they need not be laid
     * out yet. All items are assumed to share this size. Adding spacers at both ends puts adapter
     * item i at child index i + 1.
     */
    final void initChildView() {
        View childOne = mContainer.getChildAt(0);
        measureView(childOne);
        mChildWidth = childOne.getMeasuredWidth();
        mChildHeight = childOne.getMeasuredHeight();
        LogUtils.i(TAG, "mChildWidth:" + mChildWidth);

        View view = getEmptyView();
        mContainer.addView(view, 0);

        view = getEmptyView();
        mContainer.addView(view);
    }

    private void measureView(View child) {
        // UNSPECIFIED lets the item report its natural size, independent of the container's size.
        int  widthMeasureSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        int heightMeasureSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);

        child.measure(widthMeasureSpec, heightMeasureSpec);
    }

    private void notifyChanged() {
        // Child index is position minus the first loaded position plus one for the leading spacer;
        // the old position uses the window as it was before the change.
        changeView(mOldPosition - mOldFirstIndex + 1, mOldPosition);
        changeView(mCurrentPosition - mFirstIndex + 1, mCurrentPosition);
    }

    /**
     * Slides the loaded window one item right: the leftmost item, child 1, is recycled as the view
     * for the position after mLastIndex; nothing happens once mLastIndex is the last adapter
     * position.
     */
    protected void loadNextView() {
        if (mLastIndex != mAdapter.getCount() - 1) {
            View view = mContainer.getChildAt(1);
            mViewPos.remove(view);
            mContainer.removeView(view);

            // mLastIndex is advanced before getView, so the new view is bound to the next
            // position.
            View newView = mAdapter.getView(++mLastIndex, view, mContainer);
            newView.setOnClickListener(this);
            mViewPos.put(newView, mLastIndex);
            // before the trailing spacer
            mContainer.addView(newView, mContainer.getChildCount() - 1);
            mFirstIndex++;
        }
    }

    /**
     * Mirror of loadNextView: the rightmost item is recycled for the position before mFirstIndex
     * and placed at the front, stopping at position 0.
     */
    protected void loadPreView() {
        if (mFirstIndex != 0) {
            // the last item, just before the trailing spacer
            int dif = mContainer.getChildCount() - 2;
            View view = mContainer.getChildAt(dif);
            mViewPos.remove(view);
            mContainer.removeView(view);

            View newView = mAdapter.getView(--mFirstIndex, view, mContainer);
            newView.setOnClickListener(this);
            mViewPos.put(newView, mFirstIndex);
            // after the leading spacer
            mContainer.addView(newView, 1);
            mLastIndex--;
        }
    }

    public interface OnItemClickListener {
        void onItemClick(int position, View view);
    }

    private OnItemClickListener mOnItemClickListener;

    @Override
    public void onClick(View v) {
        // Spacers get no click listener, so only item views registered in mViewPos reach here.
        if (null != mOnItemClickListener)
            mOnItemClickListener.onItemClick(mViewPos.get(v), v);

    }


    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        mScrollX = l;
        int dif = Math.abs(l - mChildWidth * mCurrentPosition);
        if (dif > mChildWidth / 2) {
            mOldPosition = mCurrentPosition;
            mOldFirstIndex = mFirstIndex;
            mCurrentPosition = (l + mChildWidth / 2) / mChildWidth;
            if (mOnSelectListener != null) {
                mOnSelectListener.onSelectNext(mCurrentPosition, mOldPosition);
                // A dif that is an exact multiple of the item width means the offset sits exactly
                // on a slot, so a zero offset is reported as well.
                if (dif % mChildWidth == 0) {
                    mOnSelectListener.onSelectCurrent(mCurrentPosition, 0);
                }
            }
        } else {
            if (mOnSelectListener != null) {
                // Within half an item the selection stays, and the listener gets the raw pixel
                // distance from the slot.
                mOnSelectListener.onSelectCurrent(mCurrentPosition, dif);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Flings keep moving the offset after the finger lifts, so polling waits until two checks
        // 50 ms apart see the same value.
        if (ev.getAction() == MotionEvent.ACTION_UP) {
            mLastScrollX = mScrollX;
            mHandler.sendEmptyMessageDelayed(MSG_CHECK_SCROLL_STATE, TIME_CHECK_SCROLL_STATE);
        }
        // The event is still passed on so normal dragging and flinging work.
        return super.onTouchEvent(ev);
    }

    /**
     * Adds a view for every adapter position at once, so the loaded window spans the whole
     * adapter; getView gets no view to reuse here.
     */
    public void setAdapter(BaseAdapter adapter) {
        this.mAdapter = adapter;
        mCurrentPosition = mOldPosition =0;
        mCurrentChildCount = mAdapter.getCount();
        mLastIndex = (mFirstIndex = 0) + mCurrentChildCount - 1;
        mOldFirstIndex = 0;
        for (int i = mFirstIndex; i < mCurrentChildCount; i++) {
            View view = mAdapter.getView(i, null, mContainer);
            view.setOnClickListener(this);
            mViewPos.put(view, i);
            mContainer.addView(view);
        }
        // Adds spacers now only if the width is known and they were not added yet; otherwise the
        // runnable posted by the constructor adds them.
        if ((mViewWidth != 0) && (mChildWidth == 0) && (mAdapter.getCount() > 0)) {
            initChildView();
        }
    }

    /**
     * Clamps position to the adapter range, scrolls so that item is centered and reports it; with
     * 200 px items and mFirstIndex 0, position 7 in a 5-item adapter becomes 4 and scrolls to 800.
     */
    public void setCurrentPosition(int position) {
        mOldPosition = mCurrentPosition;
        mOldFirstIndex = mFirstIndex;
        if (position < 0) {
            mCurrentPosition = 0;
        } else if (position > mAdapter.getCount() - 1) {
            mCurrentPosition = mAdapter.getCount() - 1;
        } else {
            mCurrentPosition = position;
        }

        // If the offset changes, scrollTo calls onScrollChanged with it as well.
        scrollTo((mCurrentPosition - mFirstIndex) * mChildWidth, 0);
        if (mOnSelectListener != null) {
            mOnSelectListener.onSelectNext(mCurrentPosition, mOldPosition);
        }
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        mOnItemClickListener = listener;
    }

    public void setOnSelectListener(OnSelectListener listener) {
        mOnSelectListener = listener;
    }


}
