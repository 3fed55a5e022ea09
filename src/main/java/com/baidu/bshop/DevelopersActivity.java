package com.baidu.bshop;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;

import com.baidu.bshop.identity.IdentityMananger;
import com.baidu.bshop.utils.LogUtils;
import com.baidu.bshop.utils.SPUtil;
import com.baidu.bshop.utils.UrlConfig;
import com.baidu.bshop.widget.TitleBar;

import java.util.ArrayList;
import java.util.Collections;

/**
 * Developer screen for picking a host environment and a passport type. Choices are stored in the
 * default SharedPreferences and take effect only after restart() relaunches the app.
 */
public class DevelopersActivity extends BaseActivity {
    static final String TAG = DevelopersActivity.class.getSimpleName();
    private static final ArrayList ENVIRONMENT_NAME = new ArrayList();
    /**
     * HOST_IP is read by the position chosen in the ENVIRONMENT_NAME spinner, so both lists must
     * keep the same length and order.
     */
    static final ArrayList HOST_IP = new ArrayList();
    /**
     * The chosen position in this list is stored as PASS_PORT_ENVIRONMENT, and onResume reads it
     * back as an index into this same list.
     */
    static final ArrayList PASSPROT_TYPE = new ArrayList();
    private static final ArrayList H5_URL = new ArrayList();
    private static final ArrayList ICON_BASE_URL = new ArrayList();
    Context mActivity;
    private ArrayAdapter mAdapter1;
    private ArrayAdapter mAdapter2;
    private ArrayAdapter mAdapter3;
    private Button mButton1;
    private Button mButton2;
    String mData1;
    int mData2;
    private String mData3;
    String mData4;
    private String mData5;
    private int mH5Index;
    private TextView mH5Tv;
    TextView mIPText;
    private String mIconUrl;
    TextView mIpSelectSetailedTv;
    TextView mPassPortText;
    private Spinner mSpinnerH5;
    int mSpinnerIndex;
    private Spinner mSpinnerName;
    private Spinner mSpinnerPassType;

    /**
     * 重启整个APP
     */
    final void restart() {
        // Logs out and re-arms the gesture lock with no key before the process ends, so the
        // relaunched app starts signed out.
        IdentityMananger.getInstance().ucLogout(getApplicationContext());
        SPUtil.setGustureLock(mActivity, true);
        SPUtil.setLockKey(mActivity, null);
        SPUtil.setLockSwitch(mActivity, true);
        Intent mStartActivity = new Intent(mActivity, MainActivity.class);
        int mPendingIntentId = 123456;
        // FLAG_CANCEL_CURRENT replaces any restart still pending under request code 123456, so
        // repeated presses schedule only one launch.
        PendingIntent mPendingIntent = PendingIntent.getActivity(mActivity, mPendingIntentId, mStartActivity, PendingIntent.FLAG_CANCEL_CURRENT);
        AlarmManager mgr = (AlarmManager) mActivity.getSystemService(Context.ALARM_SERVICE);
        // RTC fires at wall-clock time without waking the device. MainActivity starts about 1500
        // ms after the process exits.
        mgr.set(AlarmManager.RTC, System.currentTimeMillis() + 1500, mPendingIntent);
        // Ending the process discards every static and in-memory setting, so the relaunch rebuilds
        // them from the saved preferences.
        System.exit(0);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_developers);
        mActivity = this;
        // The lists are read from the resources once per process.
        if (HOST_IP.isEmpty()) {
            Collections.addAll(ENVIRONMENT_NAME, getResources().getStringArray(R.array.environment_name));
            Collections.addAll(HOST_IP, getResources().getStringArray(R.array.host_ip));
            Collections.addAll(PASSPROT_TYPE, getResources().getStringArray(R.array.passport_type));
        }
        TitleBar titleBar = (TitleBar) findViewById(R.id.developer_title);
        titleBar.setTitle(getString(R.string.developer_mode));
        titleBar.getLeftBtn().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mIpSelectSetailedTv = (TextView) findViewById(R.id.ip_select_ditailed);
        mIPText = (TextView) findViewById(R.id.ip_text);
        mPassPortText = (TextView) findViewById(R.id.pass_port_type);
        mButton2 = (Button) findViewById(R.id.button_go);
        mButton1 = (Button) findViewById(R.id.button_rm);
        mSpinnerName = (Spinner) findViewById(R.id.spinner1);
        mSpinnerPassType = (Spinner) findViewById(R.id.spinner2);
        mSpinnerH5 = (Spinner) findViewById(R.id.spinner3);
        mSpinnerH5.setVisibility(View.GONE);

        mAdapter1 = new ArrayAdapter(mActivity, android.R.layout.simple_spinner_item, ENVIRONMENT_NAME);
        mAdapter1.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        mSpinnerName.setAdapter(mAdapter1);
        mSpinnerName.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                // mData1 becomes BASE_URL in saveDate, and mSpinnerIndex lets the same entry be
                // reselected next time.
                mIPText.setText((CharSequence) HOST_IP.get(arg2));
                mData1 = (String) HOST_IP.get(arg2);
                mIpSelectSetailedTv.setText((CharSequence) HOST_IP.get(arg2));
                mData4 = (String) HOST_IP.get(arg2);
                mSpinnerIndex = arg2;
                LogUtils.d(TAG, "网址：" + (String) HOST_IP.get(arg2) + "另" + UrlConfig.GET_COURSE_LIST);
            }

            public void onNothingSelected(AdapterView<?> arg0) {
            }
        });


        mAdapter2 = new ArrayAdapter(mActivity, android.R.layout.simple_spinner_item, PASSPROT_TYPE);
        mAdapter2.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        mSpinnerPassType.setAdapter(mAdapter2);
        mSpinnerPassType.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            //获取passport
            public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                // Only positions 0 to 2 change mData2. Any other position keeps the previous value
                // while the label still shows the new item.
                switch (arg2) {
                    case 0:
                        mData2 = 0;
                        break;
                    case 1:
                        mData2 = 1;
                        break;
                    case 2:
                        mData2 = 2;
                        break;
                    default:
                        break;
                }
                mPassPortText.setText((CharSequence) PASSPROT_TYPE.get(arg2));
            }

            public void onNothingSelected(AdapterView<?> arg0) {
            }
        });


        mAdapter3 = new ArrayAdapter(mActivity, android.R.layout.simple_spinner_item, ENVIRONMENT_NAME);
        mAdapter3.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        mSpinnerH5.setAdapter(mAdapter3);
        mSpinnerH5.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
            }

            public void onNothingSelected(AdapterView<?> arg0) {
            }
        });

        mButton1.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                AlertDialog.Builder alertBuilder = new AlertDialog.Builder(mActivity)
                        .setTitle("确定删除数据？")
                        .setNegativeButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        })
                        .setPositiveButton("取消", null)
                        .setCancelable(true);
                alertBuilder.create();
                alertBuilder.show();


            }
        });


        mButton2.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Save before restart(), because restart() ends the process.
                saveDate();
                IdentityMananger.getInstance().ucLogout(mContext);
                restart();
            }
        });

        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(mActivity);
        // The listeners are attached before these calls, so restoring the selections also fills
        // mData1, mData2 and mSpinnerIndex.
        mSpinnerName.setSelection(sp.getInt("SPINNER_INDEX", 0));
        mSpinnerPassType.setSelection(sp.getInt("PASS_PORT_ENVIRONMENT", 0));
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(mActivity);
        // With nothing saved, the first host is shown. A stored passport index outside
        // PASSPROT_TYPE makes get throw.
        mIPText.setText(sp.getString("BASE_URL", (String) HOST_IP.get(0)));
        mPassPortText.setText((CharSequence) PASSPROT_TYPE.get(sp.getInt("PASS_PORT_ENVIRONMENT", 0)));
    }

    protected void saveDate() {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(mActivity);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString("BASE_URL", mData1);
        editor.putInt("PASS_PORT_ENVIRONMENT", mData2);
        editor.putInt("SPINNER_INDEX", mSpinnerIndex);
        // commit writes synchronously, so the values are on disk before System.exit runs.
        editor.commit();
    }
}
