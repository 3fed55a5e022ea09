package com.baidu.bshop;

import android.support.v4.view.ViewPager;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.baidu.bshop.widget.RecycleBin;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener;

/**
 * Pager adapter for the tab pages. Pages are the prebuilt layouts in mLayouts, each returned as
 * its own key.
 */
public class QueryProcessActivity$Myadapter extends PagerAdapter
{

    public QueryProcessActivity$Myadapter(QueryProcessActivity queryprocessactivity)
    {
        activity = queryprocessactivity;
        mRecycleBin = new RecycleBin();
    }

    public void destroyItem(ViewGroup viewgroup, int i, Object obj)
    {
        ((ViewPager)viewgroup).removeView((View)obj);
    }

    public int getCount()
    {
        return activity.tabTitles.length;
    }

    public CharSequence getPageTitle(int i)
    {
        return activity.tabTitles[i];
    }

    /**
     * Wires the page's list to its adapter, footer, empty view, refresh, item click and paging on
     * scroll.
     */
    public Object instantiateItem(ViewGroup viewgroup, final int position)
    {
        View view = (View)activity.mLayouts.get(position);
        ((ListView)((PullToRefreshListView)activity.mPtrs.get(position)).getRefreshableView()).addFooterView(activity.mFootView);
        ((PullToRefreshListView)activity.mPtrs.get(position)).setOverScrollMode(2);
        ((PullToRefreshListView)activity.mPtrs.get(position)).setOnRefreshListener(new OnRefreshListener() {

            // Pull to refresh reloads page 0, replacing the current tab's list.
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
                // Positions count one leading row before the data, so position 1 maps to index 0.
                activity.goToDetail(itemPosition - 1);
            }
        });
        ((PullToRefreshListView)activity.mPtrs.get(position)).setOnScrollListener(new android.widget.AbsListView.OnScrollListener() {

            public void onScroll(AbsListView abslistview, int firstVisibleItem, int visibleItemCount, int totalItemCount)
            {
                // One past the last visible row; e.g. first 5 with 6 visible gives 11.
                lastItem = firstVisibleItem + visibleItemCount;
            }

            public void onScrollStateChanged(AbsListView abslistview, int scrollState)
            {
                // 滑到底部且停止滚动时加载下一页
                if (lastItem == abslistview.getAdapter().getCount() && scrollState == 0 && activity.mTotalNum > 10)
                {
                    // The page number is raised before the check. With 25 records, page 1 loads
                    // (25 > 10), page 2 loads (25 > 20), and page 3 does not (25 > 30 fails), so
                    // the footer is hidden.
                    activity.mCurrentPageNum = activity.mCurrentPageNum + 1;
                    if (activity.mTotalNum > activity.mCurrentPageNum * 10)
                    {
                        // 0 is View.VISIBLE.
                        activity.mFootView.setVisibility(0);
                        activity.mBar.clearAnimation();
                        activity.mBar.startAnimation(activity.mAni);
                        activity.getProcessData(activity.mCurrentPageNum, activity.mType);
                    } else
                    {
                        activity.mBar.clearAnimation();
                        // 4 is View.INVISIBLE.
                        activity.mFootView.setVisibility(4);
                    }
                }
            }

            private int lastItem;
        });
        viewgroup.addView(view);
        return view;
    }

    public boolean isViewFromObject(View view, Object obj)
    {
        boolean flag;
        if (view == obj)
            flag = true;
        else
            flag = false;
        return flag;
    }

    final QueryProcessActivity activity;
    protected RecycleBin mRecycleBin;
}
