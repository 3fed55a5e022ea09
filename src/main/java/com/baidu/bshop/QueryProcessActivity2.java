/*
 * Shows a web page in a CustomWebView, taking the address from the Intent's "url" extra, and
 * finishes at once when there is no intent or the url is empty. The title bar mirrors each page
 * title the web view reports. The left button walks back through web history before closing the
 * screen, and the right button asks before calling customer service. On resume, an inherited
 * mRefresh flag triggers a single reload of the last finished URL, and onDestroy detaches and
 * destroys the web view.
 */
package com.baidu.bshop;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.baidu.bshop.utils.LogUtils;
import com.baidu.bshop.utils.Mtj;
import com.baidu.bshop.widget.CustomWebView;
import com.baidu.bshop.widget.CustomWebView.OnReceivedTitleListener;
import com.baidu.bshop.widget.TitleBar;


public class QueryProcessActivity2 extends BaseActivity {

    static final String TAG = QueryProcessActivity2.class
            .getSimpleName();
    public static final String URL = "url";
    public static final String BG_COLOR = "bgColor";
    public static final String HASTITLE = "hastitle";
    public static final String LEFT_RES = "leftRes";
    public static final String SHOW_LINE = "showLine";

    TitleBar mTitleBar;
    private String mUrl;
    private CustomWebView mWebView;

    public static final int REQUESTCODE = 0;
    private String mFinishedUrl;

    private String mNum;


    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_query_process2);
        mTitleBar = (TitleBar) findViewById(R.id.title_bar);
        mWebView = (CustomWebView) findViewById(R.id.web_view);

        Intent intent = getIntent();
        // With no intent or an empty url there is nothing to show, so the activity finishes and
        // none of the listeners below are attached.
        if (intent == null) {
            finish();
        } else {
            mUrl = intent.getStringExtra(URL);
            if (TextUtils.isEmpty(mUrl)) {
                finish();
            } else {
                mWebView.setOnReceivedTitleListener(new OnReceivedTitleListener() {

                    @Override
                    public void onReceivedTitle(String title) {
                        LogUtils.i(TAG, "title:" + title);
                        mTitleBar.setTitle(title);
                    }
                });

                mTitleBar.getLeftBtn().setOnClickListener(
                        new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                // Routing the left button through onBackPressed means it first
                                // steps back in web history and only closes the screen when none
                                // is left.
                                QueryProcessActivity2.this.onBackPressed();

                            }
                        });
                mTitleBar.getRightBtn().setVisibility(View.VISIBLE);
                mTitleBar.setRightRes(R.drawable.customer);
                mTitleBar.getRightBtn().setOnClickListener(
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                showCallDialog();
                            }
                        });
                // Loading starts after the title listener is attached, so the title of the first
                // page also reaches the title bar.
                mWebView.loadUrl(mUrl);
            }
        }
    }

    @Override
    protected void onDestroy() {

        // The web view is taken out of its parent before destroy, as the platform expects for a
        // WebView being torn down; the null check guards a failed lookup.
        if (mWebView != null) {
            ViewGroup parent = ((ViewGroup) mWebView.getParent());
            if (parent != null) {
                parent.removeView(mWebView);
            }
            mWebView.removeAllViews();
            mWebView.destroy();
        }
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {

        // Example: after following two links, two back presses return through history and a third
        // closes the activity.
        if (mWebView != null && mWebView.canGoBack()) {
            mWebView.goBack();
        } else {
            super.onBackPressed();

        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // mRefresh is not declared here; when it is set, the page is reloaded once from
        // getFinishedUrl, and the flag is cleared so later resumes do not reload again.
        if (mRefresh) {
            mFinishedUrl = mWebView.getFinishedUrl();
            mWebView.loadUrl(mFinishedUrl);
            mRefresh = false;
        }
    }

    public void showCallDialog() {
        // The left "cancel" choice does nothing; the right choice records an Mtj event and then
        // passes the fixed service number to checkCall.
        showNormalDialog("确认拨打客服电话", null, "取消", "确认拨打",
                new OnClickDialog() {
                    @Override
                    public void onLeftClick() {

                    }

                    @Override
                    public void onRightClick() {
                        Mtj.onEvent(mContext, "Callkf", "拨打客服电话");
                        checkCall("5550100");
                    }
                });
    }


}
