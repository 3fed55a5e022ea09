/*
 * Shows a security question passed in the intent and sends the typed answer to the VERIFY_QUESTION
 * endpoint, together with the question id, ucid and st from the same intent.
 * VerifyQuestionListener handles the reply: on success it saves st and ucid and calls toMain,
 * which either opens lock setup or goes to the main screen.
 */
package com.baidu.bshop.identity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.baidu.bshop.MainActivity;
import com.baidu.bshop.R;
import com.baidu.bshop.network.VolleyRequest;
import com.baidu.bshop.utils.SPUtil;
import com.baidu.bshop.utils.UrlConfig;
import com.baidu.bshop.widget.ChangeStateButton;
import com.baidu.bshop.widget.ClearEditText;
import com.baidu.bshop.widget.TitleBar;

import org.json.JSONException;
import org.json.JSONObject;

public class UcVerifyQuestionActivity extends Activity implements View.OnClickListener {

    public static final String EXTRA_CONTENT = "content";
    public static final String EXTRA_QID = "qid";
    public static final String EXTRA_UCID = "ucid";
    public static final String EXTRA_ST = "st";

    private TextView mQuestionTv;
    private ClearEditText mAnswerEt;
    /**
     * Package-private so VerifyQuestionListener can save them after a successful verify.
     */
    String mSt;
    String mUcid;
    private String mQid;
    private static final int REQUEST_SETUP = 0x6F;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ucverifyquestion);
        // initView must run first, because initData writes into mQuestionTv, which initView looks
        // up.
        initView();
        initData();
    }

    private void initView() {
        TitleBar titlebarBar = (TitleBar) findViewById(R.id.titlebar);
        titlebarBar.getLeftBtn().setOnClickListener(this);
        titlebarBar.setTitle(R.string.verify_question);

        mAnswerEt = (ClearEditText) findViewById(R.id.answer);
        ChangeStateButton submit = (ChangeStateButton) findViewById(R.id.submit);
        submit.setOnClickListener(this);
        // The button starts disabled, and only the answer field is handed to it.
        submit.setEnabled(false);
        submit.setEditTexts(mAnswerEt);
        mQuestionTv = (TextView) findViewById(R.id.question);
    }

    private void initData() {
        Intent intent = getIntent();
        String content = intent.getStringExtra(EXTRA_CONTENT);
        mQuestionTv.setText(content);
        mQid = intent.getStringExtra(EXTRA_QID);
        mUcid = intent.getStringExtra(EXTRA_UCID);
        mSt = intent.getStringExtra(EXTRA_ST);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.left_btn:
                finish();
                break;
            case R.id.submit:
                submit();
                break;
            default:
                break;
        }
    }

    private void submit() {
        JSONObject requestJsonObj = new JSONObject();
        try {
            // Values are the intent's strings as given; Android's JSONObject.put with a null value
            // removes the key, so a missing extra leaves that field out of the request.
            requestJsonObj.put("intQid", mQid);
            requestJsonObj.put("strAnswer", mAnswerEt.getText().toString());
            requestJsonObj.put("intUcid", mUcid);
            requestJsonObj.put("strSt", mSt);
            VolleyRequest request = new VolleyRequest(this, UrlConfig.VERIFY_QUESTION, 1,
                    requestJsonObj, false);
            request.execute(new VerifyQuestionListener(this));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    final void toMain() {
        // If the lock switch is on but no lock key is stored, the user sets a pattern first;
        // otherwise the gesture lock flag is cleared and MainActivity is brought to the top with
        // TO_HOME.
        if (SPUtil.getLockSwitch(UcVerifyQuestionActivity.this) && TextUtils.isEmpty(SPUtil.getLockkey(this))) {
            startActivityForResult(new Intent(this, LockSetupActivity.class), REQUEST_SETUP);
        } else {
            SPUtil.setGustureLock(UcVerifyQuestionActivity.this, false);
            setResult(RESULT_OK);
            Intent intent = new Intent(this, MainActivity.class);
            intent.putExtra("TO_HOME", true);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            finish();
        }
    }
}
