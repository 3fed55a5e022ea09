/*
 * Builds the customer-service screen from the extras of the Intent that launched it, and routes
 * all page traffic through one YeYingJsBridge. That bridge is wired into the web view's client and
 * chrome client, the activity result and the back key. The bridge is created only in onCreate, so
 * picture results and back presses rely on onCreate having run first. Link handling and replies to
 * the page happen in the bridge, not here.
 */
package com.baidu.yeying.kit;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * The customer-service page that YeYingManager.show opens: a title bar (colour barBC, title
 * barTitle and back icon barBBD, the layout's own where absent) over the page at url.
 */
public class YeYingActivity extends Activity {

    private YeYingJsBridge mJsBridge;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_yeying);
        Intent intent = getIntent();
        // The colour string goes through Color.parseColor, which throws IllegalArgumentException
        // on a string it cannot parse. A missing extra keeps the layout's colour.
        if (intent.getStringExtra("barBC") != null) {
            findViewById(R.id.yeying_title_bar).setBackgroundColor(Color.parseColor(intent.getStringExtra("barBC")));
        }
        TextView title = (TextView) findViewById(R.id.yeying_title);
        if (intent.getStringExtra("barTitle") != null) {
            title.setText(intent.getStringExtra("barTitle"));
        }
        ImageView back = (ImageView) findViewById(R.id.yeying_back);
        // With no barBBD extra, getIntExtra falls back to R.drawable.back.
        back.setImageResource(intent.getIntExtra("barBBD", R.drawable.back));
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        YeYingWebView webView = (YeYingWebView) findViewById(R.id.yeying_webview);
        // JavaScript must be on for the bridge's javascript: URLs to run in the page.
        webView.getSettings().setJavaScriptEnabled(true);
        // The bridge stores the title's current text as the text that manual() restores. It must
        // therefore be built after barTitle has been applied above.
        mJsBridge = new YeYingJsBridge(this, webView, title, (RelativeLayout) findViewById(R.id.yeying_pic_selector),
                intent.getStringExtra("baseUrl"));
        YeYingWebViewClient client = new YeYingWebViewClient();
        client.setJsBridge(mJsBridge);
        webView.setWebViewClient(client);
        webView.setWebChromeClient(new YeYingWebChromeClient(mJsBridge));
        // The page loads only after both clients are set, so links on the first page already reach
        // the bridge.
        webView.loadUrl(intent.getStringExtra("url"));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK is forwarded, so a cancelled album or camera leaves the page's picture
        // function uncalled.
        if (resultCode == RESULT_OK) {
            mJsBridge.onPictureSelected(requestCode, data);
        }
    }

    @Override
    public void onBackPressed() {
        // pageBack steps back through the web history while it can and finishes the activity only
        // once there is none. It does not read its two arguments.
        mJsBridge.pageBack(0L, 0);
    }
}
