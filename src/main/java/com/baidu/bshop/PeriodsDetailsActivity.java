/*
 * Takes a CoursePeriodsInfo from the PERIODS_INFO intent extra, closing at once when it or its
 * periodsList is missing, and shows each entry's periods value as a choice in a
 * HorizontalScrollCenterView. The selected index lives in mCoursePeriodsInfo.position, written by
 * the selection and click callbacks and read when the selector finishes initialising. Selecting
 * calls updateDetails, which gives that entry's periodInfos, totalPrincipal and totalFee to the
 * details list. The item view at the selected index is hidden while the selector rests on it and
 * shown again once selection moves away.
 */
package com.baidu.bshop;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.bshop.adapter.PeriodsDetailsAdapter;
import com.baidu.bshop.adapter.SelectPeriodsAdapter;
import com.baidu.bshop.bean.CoursePeriodsInfo;
import com.baidu.bshop.utils.Mtj;
import com.baidu.bshop.widget.HorizontalScrollCenterView;
import com.baidu.bshop.widget.TitleBar;

import java.util.ArrayList;
import java.util.List;

public class PeriodsDetailsActivity extends BaseActivity {

    private final static String TAG = PeriodsDetailsActivity.class.getSimpleName();
    public static final String PERIODS_INFO = "periods_info";
    CoursePeriodsInfo mCoursePeriodsInfo;
    HorizontalScrollCenterView mScrollView;
    TextView mCurrentPeriods;
    /**
     * Periods values as strings in periodsList order, so a selector index is also an index into
     * periodsList.
     */
    ArrayList mPeriodsData;
    private ListView mDetailsListView;
    SelectPeriodsAdapter mSelectAdapter;
    private PeriodsDetailsAdapter mDetailsAdapter;
    private TextView mMoney;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Mtj.onEvent(mContext, "CoursePeriod", "课程分期访问量");
        setContentView(R.layout.activity_periods_details);
        Intent intent = getIntent();

        if (intent == null) {
            finish();
            return;
        }
        mCoursePeriodsInfo = (CoursePeriodsInfo) intent.getSerializableExtra(PERIODS_INFO);

        if (mCoursePeriodsInfo == null || mCoursePeriodsInfo.periodsList == null) {
            finish();
            return;
        }

        mPeriodsData = new ArrayList();
        for (int i = 0; i < mCoursePeriodsInfo.periodsList.size(); i++) {
            CoursePeriodsInfo.PeriodsList infoList = (CoursePeriodsInfo.PeriodsList) mCoursePeriodsInfo.periodsList.get(i);
            mPeriodsData.add(String.valueOf(infoList.periods));
        }
        TitleBar titleBar = (TitleBar) findViewById(R.id.periods_titlebar);
        titleBar.setTitle("分期详情");
        titleBar.getLeftBtn().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        mMoney = (TextView) findViewById(R.id.details_money);
        mScrollView = (HorizontalScrollCenterView) findViewById(R.id.gallery);
        mCurrentPeriods = (TextView) findViewById(R.id.currentperiods);
        mDetailsListView = (ListView) findViewById(R.id.periods_detail_listview);

        mMoney.setText(mCoursePeriodsInfo.maxMoney);
        mSelectAdapter = new SelectPeriodsAdapter(this, mPeriodsData);

        mScrollView.setOnSelectListener(new HorizontalScrollCenterView.OnSelectListener() {
            private boolean isVisible;

            @Override
            public void onInitOver() {
                // Restores the stored position and fills its details; only position 0 has its item
                // view hidden here.
                mScrollView.setCurrentPosition(mCoursePeriodsInfo.position);
                updateDetails(mCoursePeriodsInfo.position);
                if (mCoursePeriodsInfo.position == 0) {
                    mSelectAdapter.getViewByPosition(mCoursePeriodsInfo.position).setVisibility(View.INVISIBLE);
                }
            }

            @Override
            public void onSelectNext(int currentPosition, int lastPosition) {
                // The item left behind becomes visible again, while the currentPeriods label shows
                // the newly selected value.
                if (lastPosition != currentPosition) {
                    mSelectAdapter.getViewByPosition(lastPosition).setVisibility(View.VISIBLE);
                }
                mCurrentPeriods.setText(mPeriodsData.get(currentPosition).toString());
                mCoursePeriodsInfo.position = currentPosition;
                updateDetails(currentPosition);
            }

            @Override
            public void onSelectCurrent(int position, int count) {
                // count 0 means the selector rests on position: its item view is hidden and the
                // index stored. Any other count shows it again, and isVisible limits that to once
                // per rest.
                if (count == 0) {
                    mCoursePeriodsInfo.position = position;
                    mSelectAdapter.getViewByPosition(position).setVisibility(View.INVISIBLE);
                    isVisible = false;
                } else {
                    if (!isVisible) {
                        isVisible = true;
                        mSelectAdapter.getViewByPosition(position).setVisibility(View.VISIBLE);
                    }
                }

            }
        });

        mScrollView.setOnItemClickListener(new HorizontalScrollCenterView.OnItemClickListener() {
            @Override
            public void onItemClick(int position, View v) {
                // This listener centres the item and stores the index but does not call
                // updateDetails itself.
                mScrollView.setCurrentPosition(position);
                mCoursePeriodsInfo.position = position;
            }
        });
        mScrollView.setAdapter(mSelectAdapter);
        mDetailsAdapter = new PeriodsDetailsAdapter(this);
        mDetailsListView.setAdapter(mDetailsAdapter);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
    }

    final void updateDetails(int position) {
        // position must be a valid index into periodsList; each entry is cast to PeriodsList.
        CoursePeriodsInfo.PeriodsList periodsList = (CoursePeriodsInfo.PeriodsList) mCoursePeriodsInfo.periodsList.get(position);
        List periodInfos = periodsList.periodInfos;
        mDetailsAdapter.setData(periodInfos, periodsList.totalPrincipal, periodsList.totalFee);
        mDetailsAdapter.notifyDataSetChanged();
    }
}
