/*
 * Takes a verification code typed by the user and posts it to the confirm-info endpoint. When the
 * server answers with a non-empty JSON object, that JSON is passed as the "confirm" extra to
 * LoanVerifyDetailsActivity and this screen closes. The verify button is greyed and unclickable
 * while the field is empty, and the clear icon shows only when the field has text. Server errors
 * appear as a dialog built from the JSON message.
 */
package com.baidu.bshop;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.baidu.bshop.network.SimpleOnResponseListener;
import com.baidu.bshop.network.VolleyRequest;
import com.baidu.bshop.utils.LogUtils;
import com.baidu.bshop.utils.UrlConfig;
import com.baidu.bshop.widget.TitleBar;

import android.content.Intent;

import org.json.JSONException;
import org.json.JSONObject;

public class InputVerifyCodeActivity extends BaseActivity implements View.OnClickListener {
    static final String TAG = InputVerifyCodeActivity.class.getSimpleName();
    ImageView mClear;
    private EditText mInput;
    TextView mVerify;

    private void verify() {
        // The loading dialog is hidden again in both callbacks, so every path through the request
        // ends with it dismissed.
        showLoadingDialog(true);
        InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(mInput.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);

        JSONObject params = new JSONObject();
        try {
            // The code is trimmed, so surrounding spaces typed by the user are not sent.
            params.put("scode", mInput.getText().toString().trim());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // method 1 = POST
        VolleyRequest request = new VolleyRequest(mContext, UrlConfig.GET_CONFIRM_INFO_INPUT, 1,
                params, false);
        request.execute(new SimpleOnResponseListener() {
            @Override
            public void onError(VolleyError volleyError, boolean noMsg) {
                // Only app errors are parsed, and their message must be JSON carrying "msg".
                // An empty msg falls back to the generic text. A parse failure is only logged and
                // shows no dialog.
                if (noMsg) {
                    try {
                        // For example, an error message of {"msg":"x"} shows x in the dialog.
                        // {"msg":""} shows the generic text instead, and when noMsg is false only
                        // the loading dialog is hidden.
                        String msg = new JSONObject(volleyError.getMessage()).getString("msg");
                        if (TextUtils.isEmpty(msg)) {
                            showSingleDialog("校验码有误", "该校验码无效，请重新输入");
                        } else {
                            showSingleDialog("校验码有误", msg);
                        }
                    } catch (JSONException e) {
                        LogUtils.e(TAG, "json解析失败：" + volleyError.getMessage());
                    }
                }
                showLoadingDialog(false);
            }

            @Override
            public void onResponse(JSONObject response) {
                showLoadingDialog(false);
                // An empty object such as {} is treated as an invalid code, just like a null
                // response.
                if (response == null || response.length() == 0) {
                    showSingleDialog("校验码有误", "该校验码无效，请重新输入");
                    return;
                }
                Intent intent = new Intent(InputVerifyCodeActivity.this, LoanVerifyDetailsActivity.class);
                intent.putExtra("confirm", response.toString());
                startActivity(intent);
                // Finishing means back from the details screen does not return to this input.
                InputVerifyCodeActivity.this.finish();
            }
        });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.verify:
                verify();
                break;
            case R.id.iv_cancel:
                // Setting empty text fires onTextChanged, which hides the clear icon and disables
                // the verify button.
                mInput.setText("");
                break;
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_input_verifycode);
        TitleBar titleBar = (TitleBar) findViewById(R.id.custom_titleBar);
        titleBar.setTitle(R.string.verify_title);
        titleBar.getLeftBtn().setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                InputVerifyCodeActivity.this.finish();
            }
        });
        mInput = (EditText) findViewById(R.id.et_input);
        mClear = (ImageView) findViewById(R.id.iv_cancel);
        mVerify = (TextView) findViewById(R.id.verify);
        mInput.setFocusable(true);
        mInput.setFocusableInTouchMode(true);
        mInput.requestFocus();
        mInput.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable editable) {
            }

            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            // Each edit re-evaluates the field, so deleting the last character turns the button
            // grey and unclickable again.
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                if (TextUtils.isEmpty(charSequence)) {
                    mClear.setVisibility(View.INVISIBLE);
                    mVerify.setBackgroundResource(R.drawable.grey_btn_853_bg);
                    mVerify.setClickable(false);
                    return;
                }
                mClear.setVisibility(View.VISIBLE);
                mVerify.setBackgroundResource(R.drawable.blue_btn_853_bg);
                mVerify.setClickable(true);
            }
        });
        mClear.setOnClickListener(this);
        mVerify.setOnClickListener(this);
        // setOnClickListener makes a view clickable, so this call must come after it. The field
        // starts empty, and onTextChanged has not yet run to set the initial state.
        mVerify.setClickable(false);
    }
}
