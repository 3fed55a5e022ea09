/*
 * Fills the progress screen in two steps. First, name and status come from the intent extras so
 * they show at once. Then bid and loanId are posted to GET_LOAN_DETAIL behind a loading dialog. On
 * success showDetail rewrites every field, name and status included, from the server's answer. On
 * error only the dialog closes, so the extras' name and status stay on screen.
 */
package com.baidu.bshop;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.baidu.bshop.bean.ProcessDetailInfo;
import com.baidu.bshop.network.SimpleOnResponseListener;
import com.baidu.bshop.network.VolleyRequest;
import com.baidu.bshop.utils.UrlConfig;
import com.baidu.bshop.widget.TitleBar;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A loan's progress. The row's name and status show at once; GET_LOAN_DETAIL answers the rest
 * (ProcessDetailInfo) for the extras bid and loanId.
 */
public class QueryProcessDetailActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_query_process_detail);
        TitleBar titleBar = (TitleBar) findViewById(R.id.title_bar);
        titleBar.setTitle("进度详情");
        titleBar.getLeftBtn().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        Intent intent = getIntent();
        setText(R.id.tv_name, intent.getStringExtra(QueryProcessActivity.EXTRA_NAME));
        setText(R.id.tv_status, intent.getStringExtra(QueryProcessActivity.EXTRA_STATUS));

        JSONObject params = new JSONObject();
        try {
            params.put("bid", intent.getStringExtra(QueryProcessActivity.EXTRA_BID));
            // A missing extra sends loanId 0.
            params.put("loanId", intent.getIntExtra(QueryProcessActivity.EXTRA_LOAN_ID, 0));
        } catch (JSONException e) {
            // Only printed, so the request still goes out with whatever parameters were added
            // before the failure.
            e.printStackTrace();
        }
        // Both callbacks dismiss this dialog, so it closes whether the request succeeds or fails.
        showLoadingDialog(true);
        new VolleyRequest(this, UrlConfig.GET_LOAN_DETAIL, 1, params, false).execute(new SimpleOnResponseListener() {
            @Override
            public void onResponse(JSONObject jsonObject) {
                dismissLoadingDialog();
                showDetail(new ProcessDetailInfo(jsonObject));
            }

            @Override
            public void onError(VolleyError volleyError, boolean noMsg) {
                dismissLoadingDialog();
            }
        });
    }

    final void showDetail(ProcessDetailInfo info) {
        setText(R.id.tv_name, info.name);
        setText(R.id.tv_phone, info.phone);
        setText(R.id.tv_course_name, "课程：" + info.courseName);
        setText(R.id.tv_status, info.statusInfo);
        setText(R.id.tv_amount, "金额：" + info.amount + "元");
        setText(R.id.tv_payperiods, "分期：" + info.payperiods + "期");
        setText(R.id.tv_submit_time, "提交时间：" + info.lastSubmitTime);
        setText(R.id.tv_deal_time, "处理时间：" + info.lastDealTime);
        TextView reason = (TextView) findViewById(R.id.tv_failed_reason);
        // The text is set even when the view is hidden, so only visibility depends on the reason.
        reason.setVisibility(TextUtils.isEmpty(info.failedReason) ? View.GONE : View.VISIBLE);
        reason.setText("失败原因：\n" + info.failedReason);
        LinearLayout history = (LinearLayout) findViewById(R.id.ll_audit_history);
        // Old rows are removed first, so a second call replaces the history instead of appending
        // to it.
        history.removeAllViews();
        if (info.auditHistoryData != null) {
            for (Object item : info.auditHistoryData) {
                // Each entry is cast, so any element that is not a HistoryData throws here.
                ProcessDetailInfo.HistoryData data = (ProcessDetailInfo.HistoryData) item;
                View row = View.inflate(this, R.layout.item_audit_history, null);
                ((TextView) row.findViewById(R.id.tv_audit_time)).setText(data.createtime);
                ((TextView) row.findViewById(R.id.tv_audit_status)).setText(data.status);
                history.addView(row);
            }
        }
    }

    /**
     * Assumes every id passed to it belongs to a TextView in this layout.
     */
    private void setText(int id, String text) {
        ((TextView) findViewById(id)).setText(text);
    }
}
