/*
 * Shows a loan application decoded from a JSON string extra and lets the user confirm it with one
 * request. On first creation the extra is parsed into a ConfirmInfo; after recreation the copy
 * saved by onSaveInstanceState is used instead, and the screen closes if neither is available. The
 * info's source picks the layout (0 education, 1 medical beauty), then initView binds views and
 * updateView fills them, both branching on that same source. The verify button posts to the
 * confirm endpoint: success returns to MainActivity, and errors show either the server's message
 * or a retry dialog that calls verify again.
 */
package com.baidu.bshop;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.baidu.bshop.bean.ConfirmInfo;
import com.baidu.bshop.bean.UserInfo;
import com.baidu.bshop.network.SimpleOnResponseListener;
import com.baidu.bshop.network.VolleyRequest;
import com.baidu.bshop.utils.LocationUtil;
import com.baidu.bshop.utils.LogUtils;
import com.baidu.bshop.utils.Mtj;
import com.baidu.bshop.utils.ToastUtil;
import com.baidu.bshop.utils.UrlConfig;
import com.baidu.bshop.widget.TitleBar;

import org.json.JSONException;
import org.json.JSONObject;

public class LoanVerifyDetailsActivity extends BaseActivity {
    /**
     * Intent extra key holding the raw JSON text of the application; the scan screen fills it with
     * the server response body.
     */
    public static final String CONFIRM_RESULT = "confirm";

    /**
     * Bundle key for mInfo across recreation, so ConfirmInfo must be Serializable for the cast on
     * restore to work.
     */
    public static final String CONFIRM_INFO = "confirminfo";

    /**
     * Set once in onCreate before any view work; every later method reads it, so it must be
     * non-null by the time initView runs.
     */
    private ConfirmInfo mInfo;

    private TextView mNameTv;
    private TextView mPhoneTv;
    private TextView mIdCardTv;
    private TextView mApplyLimitTv;
    private TextView mOptPeriodsTv;
    private TextView mCourseAddressTv;
    private TextView mProjectNameTv;
    private TextView mInstitutionNameTv;
    private TextView mInviteCodeTv;
    private TextView mAdviserTv;
    private TextView mApplyStatusTv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A null bundle means a fresh start, where the data comes from the intent; otherwise the
        // saved copy is used and the intent is not parsed again.
        if (savedInstanceState == null) {
            String s = getIntent().getStringExtra(CONFIRM_RESULT);
            // A missing or empty extra closes the screen, and the return keeps the layout and view
            // code from running with a null mInfo.
            if (TextUtils.isEmpty(s)) {
                finish();
                return;
            }
            try {
                JSONObject json = new JSONObject(s);
                mInfo = new ConfirmInfo(json);
            } catch (JSONException e) {
                // Bad JSON is only logged with the raw text and the screen closes, so the user
                // sees no message.
                LogUtils.e(TAG, "解析失败：" + s);
                finish();
                return;
            }

        } else {
            mInfo = (ConfirmInfo) savedInstanceState.getSerializable(CONFIRM_INFO);
            if (mInfo == null) {
                finish();
                return;
            }
        }
        // source 0: education, 1: medical beauty
        switch (mInfo.getSource()) {
            case 0:
                setContentView(R.layout.activity_loan_verify_edu_details);
                break;
            case 1:
                setContentView(R.layout.activity_loan_verify_mb_details);
                break;
        }
        initView();
        updateView();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saving the parsed object lets a recreated screen skip re-parsing and still have its data
        // if the intent were unavailable.
        outState.putSerializable(CONFIRM_INFO, mInfo);
    }

    private void initView() {
        TitleBar titleBar = (TitleBar) findViewById(R.id.tb_titlebar);
        titleBar.setTitle(R.string.title_loan_verify);
        titleBar.getLeftBtn().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mNameTv = (TextView) findViewById(R.id.tv_personal_name);
        mPhoneTv = (TextView) findViewById(R.id.tv_personal_phone);
        mIdCardTv = (TextView) findViewById(R.id.tv_personal_id_card);
        mApplyLimitTv = (TextView) findViewById(R.id.tv_apply_limit);
        mOptPeriodsTv = (TextView) findViewById(R.id.tv_opt_periods);
        mProjectNameTv = (TextView) findViewById(R.id.tv_project_name);
        mInstitutionNameTv = (TextView) findViewById(R.id.tv_institution_name);
        mAdviserTv = (TextView) findViewById(R.id.tv_adviser);
        mApplyStatusTv = (TextView) findViewById(R.id.tv_apply_status);
        // The course address and invite code views exist only in the education layout, so they are
        // looked up only for source 0 and stay null for source 1.
        switch (mInfo.getSource()) {
            case 0:
                mCourseAddressTv = (TextView) findViewById(R.id.tv_course_address);
                mInviteCodeTv = (TextView) findViewById(R.id.tv_invite_code);
                break;
            case 1:
                break;
        }
        findViewById(R.id.btn_verify).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                verify();
            }
        });
    }

    private void updateView() {
        mNameTv.setText(mInfo.getName());
        mPhoneTv.setText(mInfo.getPhone());
        mIdCardTv.setText(mInfo.getIdCard());
        // The quota is joined to the currency suffix as text, so a value of 5000 shows as "5000元".
        mApplyLimitTv.setText(mInfo.getApplyQuotas() + "元");
        mOptPeriodsTv.setText(mInfo.getOptPeriods());
        mInstitutionNameTv.setText(mInfo.getInstitutionName());
        mAdviserTv.setText(mInfo.getAdviser());
        // Apply status 0 shows the passed string and 1 the failed string; any other value leaves
        // the text the layout already had.
        switch (mInfo.getApplyStatus()) {
            case 0:
                mApplyStatusTv.setText(R.string.passed);
                break;
            case 1:
                mApplyStatusTv.setText(R.string.failed);
                break;
        }
        // Source 0 uses the course name for the project field plus campus and invite code; source
        // 1 uses the project name and touches none of the views that are null for it.
        switch (mInfo.getSource()) {
            case 0:
                mProjectNameTv.setText(mInfo.getCourseName());
                mCourseAddressTv.setText(mInfo.getCampus());
                mInviteCodeTv.setText(mInfo.getInviteCode());
                break;
            case 1:
                mProjectNameTv.setText(mInfo.getProjectName());
                break;
        }
    }

    /**
     * Builds the request body from mInfo, the stored location and, for source 1, the logged-in
     * user's memo and phone from UserInfo. The loading dialog shown first is hidden in both
     * callbacks.
     */
    final void verify() {
        showLoadingDialog(true);
        JSONObject params = new JSONObject();
        UserInfo info = UserInfo.getInstance();
        try {
            params.put("bid", mInfo.getStudentId());
            params.put("source", mInfo.getSource());
            params.put("cclbs", LocationUtil.getInstance().splitLocation());
            switch (mInfo.getSource()) {
                case 0:
                    Mtj.onEvent(mContext, "Clickverify", "点击激活教育");
                    params.put("icode", mInfo.getInviteCode());
                    params.put("product", mInfo.getProduct());
                    break;
                case 1:
                    Mtj.onEvent(mContext, "Clickverify", "点击激活医美");
                    params.put("pid", mInfo.getPid());
                    params.put("ccname", info.getMemo());
                    params.put("ccmobile", info.getUcphone());
                    break;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        VolleyRequest request = new VolleyRequest(mContext, UrlConfig.CLICK_VERIFY, 1, params, false);
        request.execute(new SimpleOnResponseListener() {
            @Override
            public void onResponse(JSONObject json) {
                showLoadingDialog(false);
                success();
            }

            @Override
            public void onError(VolleyError error, boolean noMsg) {
                // When noMsg is set, the error message is read as a JSON body: status 3020 shows
                // the server's msg, or a fixed text if msg is empty, while any other status opens
                // the retry dialog. When noMsg is false no dialog is shown.
                if (noMsg) {
                    try {
                        JSONObject json = new JSONObject(error.getMessage());
                        int status = json.getInt("status");
                        if (status == 3020) {
                            String msg = json.getString("msg");
                            if (TextUtils.isEmpty(msg)) {
                                msg = "对不起，您不能激活此申请";
                                showSingleDialog("验证失败", msg);
                            } else {
                                showSingleDialog("验证失败", msg);
                            }
                        } else {
                            fail();
                        }
                    } catch (JSONException e) {
                        LogUtils.e(TAG, "json解析失败：" + error.getMessage());
                    }
                }
                // Runs after every error branch, including the parse failure, so the loading
                // dialog is always hidden.
                showLoadingDialog(false);
            }
        });
    }

    /**
     * The left button only closes the dialog; the right one calls verify again, which rebuilds the
     * parameters and sends a new request.
     */
    final void fail() {
        showNormalDialog("验证失败", "贷款验证失败,请重试",
                "取消", "重试", new OnClickDialog() {
                    @Override
                    public void onLeftClick() {

                    }

                    @Override
                    public void onRightClick() {
                        verify();
                    }
                });
    }

    /**
     * FLAG_ACTIVITY_CLEAR_TOP brings an existing MainActivity to the front and removes the
     * activities above it in the task, and finish also closes this screen.
     */
    final void success() {
        ToastUtil.showSuccessToast(mContext, R.string.verify_success);
        Intent intent = new Intent(this, MainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }
}
