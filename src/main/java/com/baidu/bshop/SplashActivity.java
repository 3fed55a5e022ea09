/*
 * Shows the splash layout, reads the cookie for the base URL, and about three seconds after each
 * resume opens MainActivity and finishes. Pausing cancels the pending message, so every resume
 * restarts the full delay.
 */
package com.baidu.bshop;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import com.baidu.bshop.utils.UrlConfig;

public class SplashActivity extends LocationActivity {

    /**
     * Acts on any message code; only code 0 is ever sent, and onPause removes exactly that code.
     */
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            Intent intent = new Intent(SplashActivity.this, MainActivity.class);
            startActivity(intent);
            finish();

        }

    };

    private void getCookie() {
        CookieSyncManager.createInstance(getApplicationContext());
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.getCookie(UrlConfig.BASE_URL);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.splash);
        getCookie();
    }


    @Override
    protected void onPause() {
        super.onPause();
        mHandler.removeMessages(0);
    }

    @Override
    protected void onResume() {
        super.onResume();
        mHandler.sendEmptyMessageDelayed(0, 3000);
    }

}
