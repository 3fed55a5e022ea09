/*
 * Recovers user names by phone number. The user requests an SMS code and enters it, then the phone
 * number and code are posted to the server. VerifyCodeCallback turns the reply into a launch of
 * ChooseUserNameActivity with request code 100. When that screen returns RESULT_OK, its data is
 * passed straight back to this activity's caller and this screen closes. The text watchers and
 * both callbacks are separate classes that read this activity's package-private fields, and a
 * 60-second countdown holds back repeat code requests.
 */
package com.baidu.bshop.identity;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.baidu.bshop.BaseActivity;
import com.baidu.bshop.R;
import com.baidu.bshop.WebviewActivity;
import com.baidu.bshop.bean.BaseNetBean;
import com.baidu.bshop.bean.UserNameBean;
import com.baidu.bshop.net.HttpClient;
import com.baidu.bshop.net.NetCallback;
import com.baidu.bshop.utils.ApiUrls;
import com.baidu.bshop.utils.ToastUtil;
import com.baidu.bshop.utils.Util;
import com.baidu.bshop.widget.ClearEditText;
import com.baidu.bshop.widget.TitleBar;
import com.baidu.mobstat.StatService;

import java.util.HashMap;
import java.util.Map;

public class ForgetUserNameActivity extends BaseActivity implements View.OnClickListener {

    private TitleBar titleBar;
    /**
     * Package-private so the watchers and callbacks in this package can reach them.
     */
    ClearEditText phoneInput;
    ClearEditText codeInput;
    TextView getCodeText;

    Button confirmButton;

    private TextView noCodeText;
    private TextView numErrorText;

    private NetCallback<BaseNetBean> sendCodeCallback;
    private NetCallback<UserNameBean> verifyCallback;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the result of the picker launched with request code 100 is forwarded. A cancelled
        // pick leaves this screen open.
        if (requestCode != 100 || resultCode != RESULT_OK) {
            return;
        }
        setResult(RESULT_OK, data);
        finish();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();

        String phoneNum;

        switch (id) {
            case R.id.btn_confirm:
                phoneNum = phoneInput.getText().toString().trim();
                String verifyCode = codeInput.getText().toString().trim();

                // Checks run in a fixed order: phone format, then a non-empty code, then exactly
                // six characters. The first failure shows a toast and sends nothing.
                if (!Util.isMobileNO(phoneNum)) {
                    ToastUtil.showToast(this, "请先输入正确的手机号码");
                    return;
                }

                if (TextUtils.isEmpty(verifyCode)) {
                    ToastUtil.showToast(this, "请先输入验证码");
                    return;
                }

                if (verifyCode.length() != 6) {
                    ToastUtil.showToast(this, "请输入正确的验证码");
                    return;
                }

                //开始验证验证码
                showLoadingDialog(true);
                Map<Object, Object> map = new HashMap<>();
                map.put("phone", phoneNum);
                map.put("code", verifyCode);
                map.put("pn", 1);
                map.put("ps", 10);
                if (verifyCallback == null) {
                    verifyCallback = new VerifyCodeCallback(this, phoneNum, verifyCode);
                }
                HttpClient.getInstance().request(ApiUrls.FIND_USER_NAME, map, verifyCallback, UserNameBean.class, this);
                break;
            case R.id.left_btn:
                this.finish();
                break;
            case R.id.tv_get_code:
                phoneNum = phoneInput.getText().toString().trim();
                //判断手机号码的格式
                if (!Util.isMobileNO(phoneNum)) {
                    ToastUtil.showToast(this, "请先输入正确的手机号码");
                    return;
                }

                // The get-code link is greyed out and made unclickable, and the countdown starts,
                // before the request goes out. SendCodeCallback.onFailure undoes all three if
                // sending fails.
                getCodeText.setTextColor(getResources().getColor(R.color.color_cc));
                getCodeText.setClickable(false);
                countDownTimer.start();

                showLoadingDialog(true);
                Map<Object, Object> map2 = new HashMap<>();
                map2.put("phone", phoneNum);
                if (sendCodeCallback == null) {
                    sendCodeCallback = new SendCodeCallback(this);
                }
                HttpClient.getInstance().request(ApiUrls.SEND_VERIFY_CODE, map2, sendCodeCallback, BaseNetBean.class, this);

                break;
            case R.id.tv_no_verifi_code:
                // Records an analytics event, then opens the FAQ page in the web view with
                // is_check_login passed as false.
                StatService.onEvent(this, "Login", "常见问题");
                Intent intent = new Intent(this, WebviewActivity.class);
                intent.putExtra("url", ApiUrls.FAQ);
                intent.putExtra("is_check_login", false);
                startActivity(intent);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forget_user_name);
        checkLogin = false;
        titleBar = (TitleBar) findViewById(R.id.title_bar);
        phoneInput = (ClearEditText) findViewById(R.id.et_phone_num);
        codeInput = (ClearEditText) findViewById(R.id.et_verifi_code);
        getCodeText = (TextView) findViewById(R.id.tv_get_code);

        confirmButton = (Button) findViewById(R.id.btn_confirm);

        noCodeText = (TextView) findViewById(R.id.tv_no_verifi_code);
        numErrorText = (TextView) findViewById(R.id.tv_num_error);

        // Starts disabled; the two text watchers enable it once both fields hold text.
        confirmButton.setEnabled(false);

        titleBar.setBottomLineIsVisible(true);
        titleBar.setTitle("找回用户名");
        titleBar.getLeftBtn().setOnClickListener(this);

        getCodeText.setOnClickListener(this);
        noCodeText.setOnClickListener(this);
        confirmButton.setOnClickListener(this);

        phoneInput.addTextChangedListener(new PhoneTextWatcher(this));
        codeInput.addTextChangedListener(new CodeTextWatcher(this));
    }


    /**
     * Created as a field initializer, so it exists before any tap on get-code. It runs for 60000
     * ms and ticks every 1000 ms. The label shows the whole seconds left, truncated by the
     * division: for example, 45300 ms left shows "45s".
     */
    CountDownTimer countDownTimer = new CountDownTimer(60000, 1000) {

        @Override
        public void onTick(long millisUntilFinished) {
            if (getCodeText != null) {
                getCodeText.setTextColor(getResources().getColor(R.color.color_cc));
                getCodeText.setText((millisUntilFinished / 1000) + "s");
            }
        }

        @Override
        public void onFinish() {
            // Restores the link to its clickable blue state, labelled for a retry.
            getCodeText.setClickable(true);
            getCodeText.setTextColor(getResources().getColor(R.color.color_blue));
            getCodeText.setText("重新获取");
            countDownTimer.cancel();
        }
    };

    @Override
    protected void onDestroy() {
        // Cancelling here stops pending ticks from updating views of an activity that is being
        // destroyed.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        super.onDestroy();
    }

}// end class
