/*
 * Lets a developer pick a server host and a passport environment from resource-backed lists, save
 * the choice to the default shared preferences and restart the app so the choice takes effect.
 * onCreate fills the static lists, binds the spinners to them and restores the stored selections,
 * which run the listeners that copy the chosen host into mBaseUrl and the passport index into
 * mPassportEnvironment. onResume rereads the stored values into the labels. The save button writes
 * those fields through saveData, logs out and calls restart, which schedules MainActivity and ends
 * the process.
 */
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

public class DevelopersActivity extends BaseActivity {
    static final String TAG = DevelopersActivity.class.getSimpleName();
    /**
     * The lists are static, so every instance in the process shares them. ENVIRONMENT_NAME and
     * HOST_IP are read by the same spinner position, so HOST_IP needs at least as many entries as
     * ENVIRONMENT_NAME or the name listener's get throws.
     */
    private static final ArrayList ENVIRONMENT_NAME = new ArrayList();
    static final ArrayList HOST_IP = new ArrayList();
    static final ArrayList PASSPORT_TYPE = new ArrayList();
    private static final ArrayList H5_URL = new ArrayList();
    private static final ArrayList ICON_BASE_URL = new ArrayList();
    Context mActivity;
    private ArrayAdapter mEnvironmentAdapter;
    private ArrayAdapter mPassportTypeAdapter;
    private ArrayAdapter mH5Adapter;
    private Button mDeleteButton;
    private Button mSaveButton;
    String mBaseUrl;
    int mPassportEnvironment;
    private String mData3;
    String mData4;
    private String mData5;
    private int mH5Index;
    private TextView mH5Tv;
    TextView mIPText;
    private String mIconUrl;
    TextView mIpSelectDetailedTv;
    TextView mPassPortText;
    private Spinner mSpinnerH5;
    int mSpinnerIndex;
    private Spinner mSpinnerName;
    private Spinner mSpinnerPassType;

    /**
     * 重启整个APP
     */
    final void restart() {
        // The session and lock settings are reset before the process dies, because nothing in this
        // method runs after System.exit.
        IdentityMananger.getInstance().ucLogout(getApplicationContext());
        SPUtil.setGustureLock(mActivity, true);
        SPUtil.setLockKey(mActivity, null);
        SPUtil.setLockSwitch(mActivity, true);
        Intent mStartActivity = new Intent(mActivity, MainActivity.class);
        int mPendingIntentId = 123456;
        // FLAG_CANCEL_CURRENT replaces any pending intent with the same request code, so repeated
        // saves leave only one scheduled launch.
        PendingIntent mPendingIntent = PendingIntent.getActivity(mActivity, mPendingIntentId, mStartActivity, PendingIntent.FLAG_CANCEL_CURRENT);
        AlarmManager mgr = (AlarmManager) mActivity.getSystemService(Context.ALARM_SERVICE);
        // An RTC alarm 1500 ms from now outlives the process and relaunches MainActivity. RTC does
        // not wake a sleeping device, so the launch then waits until the device wakes.
        mgr.set(AlarmManager.RTC, System.currentTimeMillis() + 1500, mPendingIntent);
        // Ending the process drops the static lists and all other in-memory state, so the
        // relaunched app starts from what saveData stored.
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
            Collections.addAll(PASSPORT_TYPE, getResources().getStringArray(R.array.passport_type));
        }
        TitleBar titleBar = (TitleBar) findViewById(R.id.developer_title);
        titleBar.setTitle(getString(R.string.developer_mode));
        titleBar.getLeftBtn().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mIpSelectDetailedTv = (TextView) findViewById(R.id.ip_select_ditailed);
        mIPText = (TextView) findViewById(R.id.ip_text);
        mPassPortText = (TextView) findViewById(R.id.pass_port_type);
        mSaveButton = (Button) findViewById(R.id.button_go);
        mDeleteButton = (Button) findViewById(R.id.button_rm);
        mSpinnerName = (Spinner) findViewById(R.id.spinner1);
        mSpinnerPassType = (Spinner) findViewById(R.id.spinner2);
        mSpinnerH5 = (Spinner) findViewById(R.id.spinner3);
        mSpinnerH5.setVisibility(View.GONE);

        // The name spinner displays ENVIRONMENT_NAME, but its listener reads HOST_IP at the same
        // position, so the two arrays must stay aligned entry by entry.
        mEnvironmentAdapter = new ArrayAdapter(mActivity, android.R.layout.simple_spinner_item, ENVIRONMENT_NAME);
        mEnvironmentAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        mSpinnerName.setAdapter(mEnvironmentAdapter);
        mSpinnerName.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> arg0, View arg1, int position, long arg3) {
                // mBaseUrl becomes BASE_URL in saveData, and mSpinnerIndex lets the same entry be
                // reselected next time.
                mIPText.setText((CharSequence) HOST_IP.get(position));
                mBaseUrl = (String) HOST_IP.get(position);
                mIpSelectDetailedTv.setText((CharSequence) HOST_IP.get(position));
                mData4 = (String) HOST_IP.get(position);
                mSpinnerIndex = position;
                LogUtils.d(TAG, "网址：" + (String) HOST_IP.get(position) + "另" + UrlConfig.GET_COURSE_LIST);
            }

            public void onNothingSelected(AdapterView<?> arg0) {
            }
        });


        mPassportTypeAdapter = new ArrayAdapter(mActivity, android.R.layout.simple_spinner_item, PASSPORT_TYPE);
        mPassportTypeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        mSpinnerPassType.setAdapter(mPassportTypeAdapter);
        mSpinnerPassType.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            //获取passport
            public void onItemSelected(AdapterView<?> arg0, View arg1, int position, long arg3) {
                // Only positions 0 to 2 change mPassportEnvironment. Any other position keeps the
                // previous value while the label still shows the new item.
                switch (position) {
                    case 0:
                        mPassportEnvironment = 0;
                        break;
                    case 1:
                        mPassportEnvironment = 1;
                        break;
                    case 2:
                        mPassportEnvironment = 2;
                        break;
                    default:
                        break;
                }
                mPassPortText.setText((CharSequence) PASSPORT_TYPE.get(position));
            }

            public void onNothingSelected(AdapterView<?> arg0) {
            }
        });


        mH5Adapter = new ArrayAdapter(mActivity, android.R.layout.simple_spinner_item, ENVIRONMENT_NAME);
        mH5Adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        mSpinnerH5.setAdapter(mH5Adapter);
        mSpinnerH5.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
            }

            public void onNothingSelected(AdapterView<?> arg0) {
            }
        });

        mDeleteButton.setOnClickListener(new View.OnClickListener() {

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


        mSaveButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // saveData must run before restart, and it uses commit, which writes
                // synchronously. An asynchronous write could still be pending when System.exit
                // ends the process.
                saveData();
                IdentityMananger.getInstance().ucLogout(mContext);
                restart();
            }
        });

        // The same default preference file is read in onResume and written in saveData, under the
        // keys BASE_URL, PASS_PORT_ENVIRONMENT and SPINNER_INDEX.
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(mActivity);
        // The listeners are attached before these calls, so restoring the selections also fills
        // mBaseUrl, mPassportEnvironment and mSpinnerIndex.
        mSpinnerName.setSelection(sp.getInt("SPINNER_INDEX", 0));
        // saveData only ever stores 0, 1 or 2 here, because the passport listener assigns no other
        // value to mPassportEnvironment.
        mSpinnerPassType.setSelection(sp.getInt("PASS_PORT_ENVIRONMENT", 0));
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The labels show what was last saved, not an unsaved spinner pick. They are reread on
        // every return to the activity.
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(mActivity);
        // With nothing saved, the first host is shown. A stored passport index outside
        // PASSPORT_TYPE makes get throw.
        mIPText.setText(sp.getString("BASE_URL", (String) HOST_IP.get(0)));
        mPassPortText.setText((CharSequence) PASSPORT_TYPE.get(sp.getInt("PASS_PORT_ENVIRONMENT", 0)));
    }

    /**
     * If no host has been selected, mBaseUrl is still null. putString with null removes BASE_URL,
     * and onResume then falls back to the first host.
     */
    protected void saveData() {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(mActivity);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString("BASE_URL", mBaseUrl);
        editor.putInt("PASS_PORT_ENVIRONMENT", mPassportEnvironment);
        // For example, choosing position 2 in the name spinner sets mBaseUrl to HOST_IP[2] and
        // stores SPINNER_INDEX 2. The next onCreate then calls setSelection(2), which reselects
        // that host.
        editor.putInt("SPINNER_INDEX", mSpinnerIndex);
        // The boolean result of commit is ignored, so a failed write goes unnoticed and the
        // restart still happens.
        editor.commit();
    }
}
