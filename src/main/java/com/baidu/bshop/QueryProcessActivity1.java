/*
 * Shows two ProcessFragment lists in a ViewPager with a PagerSlidingTabStrip above it, and a back
 * arrow that closes the screen. onCreate builds the fragments first and then wires the views,
 * because the pager adapter reads the shared mFragments array and the tabTitles array by page
 * position. Each fragment learns which list it shows from a "type" argument: 1 for the refused
 * list on the first page, 0 for the full list on the second.
 */
package com.baidu.bshop;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.view.View;
import android.widget.ImageView;

import com.baidu.bshop.fragment.ProcessFragment;
import com.baidu.bshop.utils.Util;
import com.baidu.bshop.widget.PagerSlidingTabStrip;

public class QueryProcessActivity1 extends BaseActivity implements
        View.OnClickListener {

    private static final String TAG = QueryProcessActivity1.class
            .getSimpleName();

    public static final String EXTRA_BID = "bid";
    public static final String EXTRA_NAME = "name";
    public static final String EXTRA_LOAN_ID = "loanId";
    public static final String EXTRA_STATUS = "status";

    // 默认
    public static final int DEFAULT_TYPE = 1;
    // 全部
    private static final int TYPE_ALL = 0;
    // 被拒
    private static final int TYPE_REFUSED = 1;

    private PagerSlidingTabStrip mTabs;
    /**
     * Titles are looked up by page position, so their order must match mFragments: index 0 is the
     * refused list and index 1 is the full list.
     */
    String tabTitles[] = { "被拒学员", "全部学员" };
    private int mType = DEFAULT_TYPE;

    /**
     * Both instances are created once in initFragment, and Myadapter.getItem hands out these same
     * objects instead of building new ones.
     */
    ProcessFragment[] mFragments = new ProcessFragment[2];

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.query_process1);
        // Must run before initView, because setting the adapter there can call getItem, which
        // would otherwise return null array slots.
        initFragment();
        initView();

    }

    /**
     * 初始化fragment
     */
    private void initFragment() {

        for (int i = 0; i < mFragments.length; i++) {
            mFragments[i] = new ProcessFragment();
            Bundle bundle = new Bundle();
            // Page 0 gets type 1, the same value as TYPE_REFUSED, and page 1 gets type 0, the same
            // as TYPE_ALL, matching the order of tabTitles.
            if (i == 0) {
                bundle.putInt("type", 1);
            } else {
                bundle.putInt("type", 0);
            }
            mFragments[i].setArguments(bundle);
        }

    }

    private void initView() {
        final ViewPager pager = (ViewPager) findViewById(R.id.view_pager);
        pager.setAdapter(new Myadapter(getSupportFragmentManager()));
        mTabs = (PagerSlidingTabStrip) findViewById(R.id.tabs);
        mTabs.setViewPager(pager);
        setTabs();
        // The back arrow is found by a numeric literal id, and onClick checks the same literal, so
        // the two must change together.
        ImageView ivLeft = (ImageView) findViewById(2131493081);
        ivLeft.setOnClickListener(this);
        // When the tab strip reports a selected page, the pager moves to that position; scroll
        // callbacks are ignored.
        mTabs.setOnPageChangeListener(new OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
                pager.setCurrentItem(position);
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    private void setTabs() {
        mTabs.setDividerColor(Color.parseColor("#ffffff"));
        mTabs.setTextSize(Util.dip2px(mContext, 17));
        mTabs.setTextColor(getResources().getColor(R.color.common_blue_color));
        mTabs.setIndicatorHeight(Util.dip2px(mContext, 2));
        mTabs.setIndicatorBottomPadding(Util.dip2px(mContext, 5));
    }

    public class Myadapter extends FragmentPagerAdapter {

        public Myadapter(FragmentManager fragmentManager) {
            super(fragmentManager);
        }

        @Override
        public Fragment getItem(int position) {

            // Positions run from 0 to 1 because getCount returns the array length, so the index
            // stays within mFragments.
            return mFragments[position];
        }

        @Override
        public int getCount() {

            return mFragments.length;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return tabTitles[position];
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        // Only the back arrow's literal id is handled; any other view falls through and does
        // nothing.
        case 2131493081:
            finish();
            break;
        default:
            break;

        }
    }

}
