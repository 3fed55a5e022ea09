/*
 * Tests the push handling. Once the main screen starts, the push SDK's channel and user ids in its
 * "pushservice" preferences must match what SPUtil keeps. A notification-click broadcast with a
 * custom-content flag must be stored as the push flag and start MainActivity. Each test starts a
 * local BackendServer and signs in the demo account, and stops the server afterwards. The open
 * helper sends the broadcast and builds the MainActivity it started. The unread helper asks the
 * server for the message count over HTTP, so the second test can see the server-side effect of
 * opening a reply notification.
 */
package com.baidu.bshop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;

import com.baidu.android.pushservice.PushManager;
import com.baidu.bshop.utils.SPUtil;
import com.baidu.bshop.utils.UrlConfig;
import com.baidu.yeying.kit.YeYingActivity;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import backend.BackendServer;

/** The push binding, and notifications the user opens (the SDK's broadcast carries the flag). */
@RunWith(RobolectricTestRunner.class)
public class PushReceiverTest {

    private BackendServer mServer;
    private final Application mApp = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        mServer = TestBackend.start();
        TestBackend.signIn("demo", "Demo1234");
    }

    @After
    public void tearDown() {
        mServer.stop();
    }

    /** The user opens a notification whose flag is flag: it is kept and the main screen comes up. */
    private MainActivity open(String flag) {
        mApp.sendBroadcast(new Intent(PushManager.ACTION_NOTIFICATION_CLICK).setPackage(mApp.getPackageName())
                .putExtra(PushManager.EXTRA_CUSTOM_CONTENT, flag));
        // Running the main looper's queued work lets the receiver handle the broadcast before the
        // flag and the started activity are checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(flag, SPUtil.getPush(mApp));
        // getNextStartedActivity consumes the intent, so a later call on the application sees only
        // activities started after this one.
        Intent main = shadowOf(mApp).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        // The started intent is replayed into a real MainActivity so the callers can check how it
        // acts on the stored flag.
        return Robolectric.buildActivity(MainActivity.class, main).setup().get();
    }

    /** The demo account's unread messages, as the server counts them. */
    private int unread() throws Exception {
        // The session goes out as one form field named data: URL-encoded JSON with the ucid and st
        // that SPUtil holds from the sign-in.
        HttpURLConnection conn = (HttpURLConnection) new URL(UrlConfig.MSG_NOTICE).openConnection();
        conn.setDoOutput(true);
        JSONObject session = new JSONObject().put("intUcid", SPUtil.getUcid(mApp)).put("strSt", SPUtil.getSt(mApp));
        try (OutputStream out = conn.getOutputStream()) {
            out.write(("data=" + URLEncoder.encode(session.toString(), "UTF-8")).getBytes("UTF-8"));
        }
        try (InputStream in = conn.getInputStream()) {
            // The whole body is read as UTF-8 and data.num is returned; a reply without data or
            // num throws a JSONException.
            return new JSONObject(new String(in.readAllBytes(), "UTF-8")).getJSONObject("data").getInt("num");
        }
    }

    @Test
    public void theBindingIsKeptAndAnOpenedMessageNotificationShowsTheMessages() throws Exception {
        Robolectric.buildActivity(MainActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        SharedPreferences sdk = mApp.getSharedPreferences("pushservice", Context.MODE_PRIVATE);
        // Without this check, both values being null would pass the equality below.
        assertNotNull(SPUtil.getCloudChannelid(mApp));
        // Comparing with the SDK's own preferences shows the app stored the actual binding, not
        // just some value.
        assertEquals(sdk.getString(PushManager.EXTRA_CHANNEL_ID, null), SPUtil.getCloudChannelid(mApp));
        assertEquals(sdk.getString(PushManager.EXTRA_USER_ID, null), SPUtil.getCloudUserid(mApp));

        // Flag "2" must lead on to the message list, and the stored flag must then be back to "0".
        MainActivity main = open("2");
        assertEquals(MessageListActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertEquals("0", SPUtil.getPush(mApp));
    }

    @Test
    public void anOpenedServiceReplyNotificationMarksTheRepliesReadAndOpensCustomerService() throws Exception {
        // The demo account starts with 7 unread; opening the flag "1" notification must bring the
        // server's count down to 6.
        assertEquals(7, unread());
        MainActivity main = open("1");
        assertEquals(YeYingActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertEquals("0", SPUtil.getPush(mApp));
        // The count drops only after a server round trip, so the condition is polled rather than
        // checked once.
        TestBackend.waitFor(() -> {
            try {
                return unread() == 6;
            } catch (Exception e) {
                // unread's checked exceptions are rethrown unchecked inside the polled condition.
                throw new IllegalStateException(e);
            }
        });
    }
}
