/*
 * Hosts two tab fragments in one container and switches between them from tab taps or from intent
 * extras. Taps on the main and me tabs update the tab highlight and replace the fragment, and the
 * scan icon opens LoanVerifyScanActivity when the user's authority allows it. Each resume checks a
 * push marker saved through SPUtil, acts on it once and then resets it. New intents can finish the
 * activity, return to the main tab or select a given tab, and location permission results lead to
 * checkLBS or an error toast.
 */
package com.baidu.bshop;

import android.content.Intent;
import android.os.Bundle;
import android.os.PersistableBundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.baidu.android.pushservice.PushManager;
import com.baidu.bshop.bean.UserInfo;
import com.baidu.bshop.fragment.MainFragment;
import com.baidu.bshop.fragment.MeFragment;
import com.baidu.bshop.network.OnResponseListener;
import com.baidu.bshop.network.VolleyRequest;
import com.baidu.bshop.utils.LogUtils;
import com.baidu.bshop.utils.Mtj;
import com.baidu.bshop.utils.PermissionUtil;
import com.baidu.bshop.utils.SPUtil;
import com.baidu.bshop.utils.ToastUtil;
import com.baidu.bshop.utils.UrlConfig;
import com.baidu.bshop.utils.YeYingUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends BaseUpdateActivity implements View.OnClickListener {
    public static final String TAG = MainActivity.class.getSimpleName();
    /**
     * ID_MAIN and ID_ME serve as indexes into mFragments, as fragment tags and as the values of
     * the "toTab" intent extra.
     */
    public static final int ID_MAIN = 0;
    public static final int ID_ME = 1;

    private TextView mTabMainTv;

    private TextView mTabMeTv;


    private ImageView mScanIv;

    /**
     * Set when the scan screen is started; while it is true, onClick ignores every tap, and
     * onResume clears it on return, so repeated taps cannot open the scan screen twice.
     */
    private boolean isClicked;

    public static final int REQUEST_CODE_BAIDU_LOGIN = 0;

    public static final int REQUEST_CODE_LOCK_LOGIN = 1;

    public static final int REQUEST_CODE_UC_LOGIN = 2;

    /**
     * One slot per tab ID; initFragments fills both once and every later switch reuses them.
     */
    private Fragment[] mFragments = new Fragment[2];

    private boolean isGetUserInfo = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // Fragments and views must exist before switchToFragment and dealTab run, since both use
        // them.
        initFragments();
        initView();
        initUpdater();
        // The main tab is shown first; dealTab then replaces it when the launch intent carries
        // "toTab".
        switchToFragment(ID_MAIN);
        dealTab(getIntent());
        PushManager.startWork(mContext, 0, "YOUR_PUSH_API_KEY");
    }


    private void initFragments() {
        mFragments[ID_MAIN] = new MainFragment();
        mFragments[ID_ME] = new MeFragment();
    }

    private void initView() {
        mTabMainTv = (TextView) findViewById(R.id.main_tv_tab);
        mTabMeTv = (TextView) findViewById(R.id.main_tv_tab_me);
        mTabMainTv.setOnClickListener(this);
        mTabMeTv.setOnClickListener(this);
        // The main tab starts highlighted to match the fragment shown in onCreate; changeStatus
        // uses color33 for the selected tab and color66 for the other.
        mTabMainTv.setSelected(true);
        mTabMainTv.setTextColor(getResources().getColor(R.color.color33));
        mScanIv = (ImageView) findViewById(R.id.main_iv_scan);
        mScanIv.setOnClickListener(this);
    }


    /**
     * 切换到指定的Fragment
     *
     * @param index 要切换到的Fragment序号
     */
    private void switchToFragment(int index) {
        // index must be ID_MAIN or ID_ME, since any other value is outside the array; the string
        // argument is the index itself, e.g. "1" for ID_ME.
        getSupportFragmentManager().beginTransaction().replace(R.id.fl_container, mFragments[index], "" + index).commit();
    }

    /**
     * 改变界面各个外观状态
     *
     * @param selected   需要高亮的按钮
     * @param unselected 切换到的未被按下的按钮
     */
    private void changeStatus(TextView selected, TextView unselected) {
        // Selected state and text color change together, so the two tabs always show opposite
        // states.
        selected.setSelected(true);
        unselected.setSelected(false);
        selected.setTextColor(getResources().getColor(R.color.color33));
        unselected.setTextColor(getResources().getColor(R.color.color66));
    }


    @Override
    public void onClick(View v) {
        if (!isClicked) {
            switch (v.getId()) {
                case R.id.main_tv_tab:
                    changeStatus(mTabMainTv, mTabMeTv);
                    switchToFragment(ID_MAIN);
                    break;
                case R.id.main_tv_tab_me:
                    Mtj.onEvent(mContext, "Main", "个人中心");
                    changeStatus(mTabMeTv, mTabMainTv);
                    switchToFragment(ID_ME);
                    break;
                case R.id.main_iv_scan:
                    // Scanning is allowed only when getFunctionAuthority(1) returns exactly 1; any
                    // other value shows an error toast instead.
                    if (UserInfo.getInstance().getFunctionAuthority(1) == 1) {
                        Mtj.onEvent(mContext, "Main", "扫描验证");
                        isClicked = true;
                        startActivity(new Intent(this, LoanVerifyScanActivity.class));
                        overridePendingTransition(R.anim.enter_anim, R.anim.exit_anim);
                    } else {
                        ToastUtil.showErrorToast(mContext, "您没有扫码验证权限");
                    }
                    break;
                case R.id.me_tv_setting:
                    startActivity(new Intent(this, SettingActivity.class));
                    break;
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Coming back to this screen re-enables taps that were blocked after the scan screen
        // opened.
        isClicked = false;
        // A stored push is handled only when the gesture lock is off and the UC check passes;
        // otherwise the marker stays stored and is checked again at the next resume.
        if (!SPUtil.getGustureLock(mContext) && SPUtil.isUcValid(mContext)) {
            dealPush();
        }
    }

    /**
     * 处理通知推送过来的数据
     */
    private void dealPush() {
        String pushObj = SPUtil.getPush(mContext);
        // The stored marker picks the action: "1" reports a message status and calls
        // YeYingUtil.show, "2" opens the message list, and any other value does nothing.
        if (pushObj.equals("1")) {
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("type", 1);
                // The response is only logged; the steps below run right away without waiting for
                // it.
                new VolleyRequest(mContext, UrlConfig.MOD_MSG_STATUS, 1, jsonObject, false)
                        .execute(new OnResponseListener() {
                            @Override
                            public void onError(VolleyError error, boolean noMsg) {
                                LogUtils.e(TAG, error.toString());
                            }

                            @Override
                            public void onProgress(long progress, long total) {

                            }

                            @Override
                            public void onResponse(JSONObject result) {
                                LogUtils.e(TAG, result.toString());
                            }
                        });
            } catch (JSONException e) {
                e.printStackTrace();
            }
            YeYingUtil.show(this);
            // Resetting the marker to "0" keeps the same push from being handled again on the next
            // resume.
            SPUtil.setPush(mContext, "0");
        } else if (pushObj.equals("2")) {
            Intent intent = new Intent(mContext, MessageListActivity.class);
            startActivity(intent);
            SPUtil.setPush(mContext, "0");
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only the location request is answered here; the update's storage request and the
        // phone call go on to the base classes.
        if (requestCode != PermissionUtil.ACCESS_LOCATION) {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            return;
        }
        PermissionUtil.onRequestPermissionsResult(requestCode, permissions, grantResults, new PermissionUtil.PermissionsResult() {
            // Any granted location permission leads to checkLBS.
            @Override
            public void onGranted(int requestCode) {
                checkLBS();
            }

            @Override
            public void onDenied(int requestCode) {
                ToastUtil.showErrorToast(mContext, "请先开启定位权限，才可推荐借现金");
            }
        }, true);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Order matters: dealTab runs after dealHome, so an intent with TO_HOME true and "toTab" 1
        // ends on the me tab; after dealExit calls finish, the other two still run.
        dealExit(intent);
        dealHome(intent);
        dealTab(intent);
    }


    private void dealExit(Intent intent) {
        if (intent != null) {
            // A missing extra reads as false, so ordinary intents never finish the activity.
            boolean isExit = intent.getBooleanExtra("EXIT", false);
            if (isExit) {
                finish();
            }
        }

    }

    private void dealHome(Intent intent) {
        if (intent != null) {
            boolean isToHome = intent.getBooleanExtra("TO_HOME", false);
            if (isToHome) {
                switchToFragment(ID_MAIN);
                changeStatus(mTabMainTv, mTabMeTv);
            }
        }

    }

    private void dealTab(Intent intent) {
        // Without the extra, the current tab stays as it is.
        if (intent != null && intent.hasExtra("toTab")) {
            // Only 0 or 1 works here: the highlight treats any value other than ID_ME as main, but
            // switchToFragment indexes the array with the raw value.
            int tab = intent.getIntExtra("toTab", ID_MAIN);
            changeStatus(tab == ID_ME ? mTabMeTv : mTabMainTv, tab == ID_ME ? mTabMainTv : mTabMeTv);
            switchToFragment(tab);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }


    @Override
    public void onSaveInstanceState(Bundle outState, PersistableBundle outPersistentState) {
        super.onSaveInstanceState(outState, outPersistentState);
    }


}
