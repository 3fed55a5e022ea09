/*
 * Shows two RankingFragment pages in a ViewPager, with a month tab and a season tab that are plain
 * buttons, each with an underline view. initFragment fills the shared mFragments array, giving
 * each fragment its "type" argument (1 for month, 2 for season), before initView attaches the
 * adapter that serves these instances. Tapping a tab only moves the pager; the page-change
 * listener then switches which underline is visible and asks the selected fragment to refresh its
 * data. The adapter's instantiateItem swaps any fragment the FragmentManager supplies for the
 * matching prebuilt instance, so refresh calls reach the fragment on screen.
 */
package com.baidu.bshop;

import android.os.Bundle;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.view.View;
import android.view.ViewGroup;

import com.baidu.bshop.fragment.RankingFragment;
import com.baidu.bshop.widget.TitleBar;

public class RankingListActivity extends BaseActivity implements
        View.OnClickListener {

    private static final String TAG = RankingListActivity.class.getSimpleName();

    /**
     * FRAGMENT_COUNT sizes both the array and the adapter's getCount, and the two ids below double
     * as page positions.
     */
    private static final int FRAGMENT_COUNT = 2;
    private static final int FRAGMENT_MONTH_ID = 0;
    private static final int FRAGMENT_SEASON_ID = 1;

    private ViewPager mViewPager;
    RankingFragment[] mFragments = new RankingFragment[FRAGMENT_COUNT];

    View mMonthLine;
    View mSeasonLine;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ranking_list);
        initFragment();
        initView();
    }

    /**
     * 初始化fragment
     */
    private void initFragment() {
        // Each fragment gets its own Bundle, with type 1 for the month page and type 2 for the
        // season page.
        Bundle bundle = new Bundle();
        mFragments[FRAGMENT_MONTH_ID] = new RankingFragment();
        bundle.putInt("type", 1);
        mFragments[FRAGMENT_MONTH_ID].setArguments(bundle);

        mFragments[FRAGMENT_SEASON_ID] = new RankingFragment();
        Bundle bundle1 = new Bundle();
        bundle1.putInt("type", 2);
        mFragments[FRAGMENT_SEASON_ID].setArguments(bundle1);

    }

    /**
     * 排行榜ViewPager的adapter，确保每页显示的是mFragments中的实例
     */
    private FragmentPagerAdapter mAdapter = new FragmentPagerAdapter(
            getSupportFragmentManager()) {

        @Override
        public int getCount() {
            return FRAGMENT_COUNT;
        }

        @Override
        public Fragment getItem(int position) {
            return mFragments[position];
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // The base class may return a fragment the FragmentManager already holds under this
            // position's tag, for example one recreated after a configuration change, instead of
            // calling getItem.
            Fragment fragment = (Fragment) super
                    .instantiateItem(container, position);
            // If the returned fragment is not the instance in mFragments, one transaction removes
            // it and adds the prebuilt one under the same tag; with two pages, position % length
            // leaves 0 and 1 unchanged.
            if (!mFragments[position % mFragments.length].equals(fragment)) {
                final String tag = fragment.getTag();
                final FragmentTransaction ft = getSupportFragmentManager()
                        .beginTransaction();
                ft.remove(fragment);
                fragment = mFragments[position
                        % mFragments.length];
                ft.add(container.getId(), fragment, tag);
                ft.attach(fragment);
                ft.commit();
            }
            // The returned object is what the adapter tracks for this position, so it must be the
            // instance that refreshData is later called on.
            return fragment;
        }

    };

    private void initView() {
        // 初始化Titlebar
        TitleBar titleBar = (TitleBar) findViewById(R.id.title_bar);
        titleBar.setTitle(R.string.ranking_list);
        titleBar.getLeftBtn().setOnClickListener(this);

        // 初始化Tab
        findViewById(R.id.btn_month).setOnClickListener(this);
        findViewById(R.id.btn_season).setOnClickListener(this);
        mMonthLine = findViewById(R.id.month_line);
        mSeasonLine = findViewById(R.id.season_line);
        // 初始化ViewPager
        mViewPager = (ViewPager) findViewById(R.id.view_pager);
        // mFragments is already filled by initFragment at this point, so getItem never returns
        // null.
        mViewPager.setAdapter(mAdapter);
        mViewPager.setOnPageChangeListener(new OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {

                // The position decides which underline is shown; positions other than 0 and 1
                // leave both underlines unchanged.
                switch (position) {
                case FRAGMENT_MONTH_ID:
                    mMonthLine.setVisibility(View.VISIBLE);
                    mSeasonLine.setVisibility(View.INVISIBLE);
                    break;
                case FRAGMENT_SEASON_ID:
                    mMonthLine.setVisibility(View.INVISIBLE);
                    mSeasonLine.setVisibility(View.VISIBLE);
                    break;
                default:
                    break;
                }
                // Every selection reloads the chosen page, so switching back and forth fetches
                // data each time; setting the adapter does not fire onPageSelected for the first
                // page shown.
                mFragments[position].refreshData();
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        // titlebar返回
        case R.id.left_btn:
            finish();
            break;
        case R.id.btn_month:
            // The underline and refresh follow from onPageSelected, which only runs when the pager
            // actually changes page, so tapping the current tab does nothing.
            mViewPager.setCurrentItem(FRAGMENT_MONTH_ID);
            break;
        case R.id.btn_season:
            mViewPager.setCurrentItem(FRAGMENT_SEASON_ID);
            break;
        default:
            break;
        }
    }
}
