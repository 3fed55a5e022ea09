/*
 * Lets the user draw an unlock pattern twice. The first draw of at least four cells is kept and
 * previewed in the small view. A second draw that matches is saved through SPUtil with the lock
 * switch on, and the screen then goes to settings or to the main screen. The step field drives
 * updateView, which sets each widget's visibility and input. A wrong draw posts a delayed
 * CLEAR_PATTERN to ClearPatternHandler, and onPatternStart cancels that clear if the user starts
 * drawing again first.
 */
package com.baidu.bshop.identity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.TextView;

import com.baidu.bshop.MainActivity;
import com.baidu.bshop.R;
import com.baidu.bshop.SettingActivity;
import com.baidu.bshop.utils.Config;
import com.baidu.bshop.utils.LogUtils;
import com.baidu.bshop.utils.SPUtil;
import com.baidu.bshop.widget.LockPatternView;
import com.baidu.bshop.widget.LockPatternView.DisplayMode;
import com.baidu.bshop.widget.LockPatternView.OnPatternListener;

import java.util.ArrayList;
import java.util.List;

/**
 * 设置手势密码
 */
public class LockSetupActivity extends Activity implements View.OnClickListener, OnPatternListener {
    /**
     * Boolean intent extra; when true an existing lock is being changed, so back keeps the lock
     * flags, and both success and skip return to settings instead of the main screen.
     */
    public static final String IS_MODIFY = "modifylock";
    private LockPatternView mSmallView;
    /**
     * True once the second draw matched; in STEP_4 it decides between disabling input and showing
     * the Wrong mode.
     */
    private boolean confirm = false;
    /**
     * First accepted pattern; null until a draw of four or more cells arrives, and that null check
     * decides whether the next draw is the first one or the confirmation.
     */
    private List choosePattern;
    private TextView mSetLockToast;

    private static final int STEP_1 = 1;
    private static final int STEP_2 = 2;
    private static final int STEP_3 = 3;
    private static final int STEP_4 = 4;

    /**
     * Message code handled by ClearPatternHandler; it is sent CLEAR_DELAYED_TIME (1000 ms) after a
     * wrong draw.
     */
    public static final int CLEAR_PATTERN = 1;
    public static final int CLEAR_DELAYED_TIME = 1000;

    private int step;

    private TextView mResetLockTv;
    private TextView mCenterJumpTv;
    private TextView mRightJumpTv;
    /**
     * Set while a delayed clear is pending, so the next onPatternStart can remove it; otherwise
     * the old message would clear the pattern the user is drawing.
     */
    private boolean isPatternWrong = false;
    private Handler mHandler = new ClearPatternHandler(this);

    LockPatternView mLockPatternView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setgestures);

        mLockPatternView = (LockPatternView) this.findViewById(R.id.gesturepwd_setting_lockview);
        mLockPatternView.setOnPatternListener(this);

        mSmallView = (LockPatternView) this.findViewById(R.id.gesturepwd_small_setting_lockview);
        // The small view only previews the first pattern and never takes touches.
        mSmallView.disableInput();
        mSetLockToast = (TextView) findViewById(R.id.gesturepwd_setting_text);
        mResetLockTv = (TextView) findViewById(R.id.resetlock);
        mResetLockTv.setOnClickListener(this);
        mCenterJumpTv = (TextView) findViewById(R.id.centerjump);
        mCenterJumpTv.setOnClickListener(this);
        mRightJumpTv = (TextView) findViewById(R.id.rightjump);
        mRightJumpTv.setOnClickListener(this);
        step = STEP_1;
        updateView();
    }

    @SuppressLint("ResourceAsColor")
    private void updateView() {
        // Each step touches only the widgets it changes; the rest keep what earlier steps set.
        switch (step) {
            case STEP_1:
                // STEP_1 discards the first pattern and resets every widget, so the reset button
                // starts the whole setup over.
                choosePattern = null;
                confirm = false;
                mLockPatternView.clearPattern();
                mLockPatternView.enableInput();
                mResetLockTv.setVisibility(View.INVISIBLE);
                mRightJumpTv.setVisibility(View.INVISIBLE);
                mCenterJumpTv.setVisibility(View.VISIBLE);
                mSetLockToast.setTextColor(getResources().getColor(R.color.first_gesture_tip));
                mSmallView.setVisibility(View.INVISIBLE);
                mSmallView.clearPattern();
                mSmallView.disableInput();
                mSetLockToast.setText(R.string.gesture_tip1);
                break;
            case STEP_2:
                mLockPatternView.disableInput();
                break;
            case STEP_3:
                // After the first pattern is accepted, the reset and right skip buttons replace
                // the centre skip button, and the big view is cleared for the confirming draw.
                mResetLockTv.setVisibility(View.VISIBLE);
                mRightJumpTv.setVisibility(View.VISIBLE);
                mCenterJumpTv.setVisibility(View.INVISIBLE);
                mLockPatternView.clearPattern();
                mLockPatternView.enableInput();
                break;
            case STEP_4:

                // On a match input stops, since the activity is finishing; on a mismatch the view
                // shows Wrong but stays usable, and choosePattern is kept for the next attempt.
                if (confirm) {
                    mLockPatternView.disableInput();
                } else {
                    mLockPatternView.setDisplayMode(DisplayMode.Wrong);
                    mLockPatternView.enableInput();
                }
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // Outside modify mode, backing out turns both lock flags off, so an abandoned first setup
        // leaves no lock enabled.
        if (!getIntent().getBooleanExtra(IS_MODIFY, false)) {
            SPUtil.setGustureLock(LockSetupActivity.this, false);
            SPUtil.setLockSwitch(LockSetupActivity.this, false);
        }
        this.setResult(0x31);
        finish();
    }


    public void onPatternStart() {
        if (isPatternWrong) {
            mHandler.removeMessages(CLEAR_PATTERN);
            isPatternWrong = false;
        }
    }

    public void onPatternCleared() {

    }

    public void onPatternCellAdded(List pattern) {

    }

    @SuppressLint("ResourceAsColor")
    public void onPatternDetected(List pattern) {
        // Fewer than four cells, e.g. a draw of 3, is rejected: the view shows Wrong and is
        // cleared 1000 ms later, and choosePattern is untouched, so the same stage is retried.
        if (pattern.size() < 4) {
            mSetLockToast.setTextColor(getResources().getColor(R.color.fourth_gesture_tip));
            mSetLockToast.setText(getString(R.string.gesture_tip3));
            mLockPatternView.setDisplayMode(DisplayMode.Wrong);
            mHandler.sendEmptyMessageDelayed(CLEAR_PATTERN, CLEAR_DELAYED_TIME);
            isPatternWrong = true;
        } else if (choosePattern == null) {
            // Kept as its own list, separate from the list the view passes in.
            choosePattern = new ArrayList(pattern);
            step = STEP_3;
            mSetLockToast.setTextColor(getResources().getColor(R.color.first_gesture_tip));
            if (getIntent().getBooleanExtra(IS_MODIFY, false)) {
                mSetLockToast.setText(R.string.gesture_tip8);
            } else {
                mSetLockToast.setText(R.string.gesture_tip6);
            }
            mSmallView.setVisibility(View.VISIBLE);
            mSmallView.setPattern(DisplayMode.Animate, choosePattern);
            updateView();
        } else {
            // List.equals compares element by element in order, so the same cells drawn in a
            // different order do not match.
            if (choosePattern.equals(pattern)) {
                confirm = true;
                // The pattern is stored as the string from patternToString; the gesture lock flag
                // is set false and the lock switch true.
                SPUtil.setLockKey(LockSetupActivity.this, LockPatternView.patternToString(LockSetupActivity.this, choosePattern));
                SPUtil.setGustureLock(LockSetupActivity.this, false);
                SPUtil.setLockSwitch(LockSetupActivity.this, true);
                setResult(RESULT_OK);

                if (getIntent().getBooleanExtra(IS_MODIFY, false)) {
                    toSetting();
                } else {
                    toMain();
                }
                finish();
            } else {
                mSetLockToast.setTextColor(getResources().getColor(R.color.fourth_gesture_tip));
                mSetLockToast.setText("与之前不符，请重新绘制");
                confirm = false;
                mHandler.sendEmptyMessageDelayed(CLEAR_PATTERN, CLEAR_DELAYED_TIME);
                isPatternWrong = true;
            }
            // Runs for both the match and the mismatch branch, so STEP_4 handles both through the
            // confirm flag.
            step = STEP_4;
            updateView();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.resetlock:
                step = STEP_1;
                updateView();
                break;
            case R.id.centerjump:
            case R.id.rightjump:
                if (getIntent().getBooleanExtra(IS_MODIFY, false)) {
                    toSetting();
                    finish();
                } else {
                    // Skipping a first-time setup clears the stored key and both flags, so the app
                    // runs with no pattern lock.
                    SPUtil.setLockKey(LockSetupActivity.this, null);
                    SPUtil.setGustureLock(LockSetupActivity.this, false);
                    SPUtil.setLockSwitch(LockSetupActivity.this, false);
                    setResult(RESULT_OK);
                    toMain();
                    finish();
                }
                break;
        }
    }

    private void toMain() {
        Intent intent = new Intent(this, MainActivity.class);
        intent.putExtra("TO_HOME", true);
        // With FLAG_ACTIVITY_CLEAR_TOP, if MainActivity is already in the task, the activities
        // above it are finished rather than a new copy being stacked.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        LogUtils.d("LockSetupActivity","MainActivity.class");
    }


    private void toSetting() {

        Intent intent = new Intent(this, SettingActivity.class);
        intent.putExtra("TO_HOME", true);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        LogUtils.d("LockSetupActivity","MainActivity.class");
    }

    @Override
    protected void onPause() {
        // Records the leave time in the shared static Config.leaveTime on every pause, including
        // when the activity finishes.
        Config.leaveTime = System.currentTimeMillis();
        LogUtils.e("设置手势密码","leaveTime" + Config.leaveTime);
        super.onPause();
    }
}
