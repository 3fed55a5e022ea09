package com.baidu.bshop;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.bshop.identity.LockSetupActivity;
import com.baidu.bshop.identity.UCLoginActivity;
import com.baidu.bshop.utils.Config;
import com.baidu.bshop.utils.UrlConfig;
import com.baidu.bshop.widget.LockPatternView;
import com.sun.net.httpserver.HttpServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.function.BooleanSupplier;

import backend.BackendServer;

/**
 * For tests through the app: starts the backend stand-in, points the app at it as
 * DevelopersActivity would (BASE_URL), and waits for Volley's answers on the main looper; signs in
 * and draws patterns as a person would.
 */
public class TestBackend {

    public static BackendServer start() throws Exception {
        BackendServer server = new BackendServer();
        server.start(0);
        pointAt(server.url());
        return server;
    }

    /** Points the app at baseUrl as DevelopersActivity would: the BASE_URL setting, then UrlConfig. */
    public static void pointAt(String baseUrl) {
        Application app = RuntimeEnvironment.getApplication();
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("BASE_URL", baseUrl).commit();
        UrlConfig.init(app);
    }

    /**
     * Points the app at a server that answers every call with HTTP 500, as a failing server would:
     * Volley's ServerError, whose message is null.
     */
    public static HttpServer pointAtFailing() throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", ex -> {
            byte[] body = "Internal Server Error".getBytes();
            ex.sendResponseHeaders(500, body.length);
            ex.getResponseBody().write(body);
            ex.close();
        });
        server.start();
        pointAt("http://" + InetAddress.getLoopbackAddress().getHostAddress() + ":" + server.getAddress().getPort() + "/");
        return server;
    }

    /** Runs the main looper until done holds; fails after 10 s. */
    public static void waitFor(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("no answer within 10 s");
            }
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /**
     * Signs in on the sign-in screen as the user would and waits until it has started the next
     * screen; the screens opened next count as just left, so no lock asks first.
     */
    public static UCLoginActivity signIn(String name, String password) throws InterruptedException {
        UCLoginActivity activity = Robolectric.buildActivity(UCLoginActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.username)).setText(name);
        ((EditText) activity.findViewById(R.id.password)).setText(password);
        // Started activities are counted for the whole app: forget the earlier ones.
        while (shadowOf(activity).getNextStartedActivity() != null) {
        }
        activity.findViewById(R.id.submit).performClick();
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Config.leaveTime = System.currentTimeMillis();
        return activity;
    }

    public static void signInDemo(int... pattern) throws InterruptedException {
        signInAs("demo", "Demo1234", pattern);
    }

    /**
     * Signs in; on the lock set-up screen that follows, draws the pattern twice, or skips it (lock
     * off) when none is given.
     */
    public static void signInAs(String name, String password, int... pattern) throws InterruptedException {
        Intent setup = shadowOf(signIn(name, password)).getNextStartedActivity();
        LockSetupActivity activity = Robolectric.buildActivity(LockSetupActivity.class, setup).setup().get();
        if (pattern.length == 0) {
            activity.findViewById(R.id.centerjump).performClick();
        } else {
            LockPatternView view = (LockPatternView) activity.findViewById(R.id.gesturepwd_setting_lockview);
            draw(view, pattern);
            draw(view, pattern);
        }
        // the main screen that it starts is no concern of the tests
        shadowOf(activity).getNextStartedActivity();
    }

    /** Draws one stroke through the centres of the given dots (0-8 row by row from the top left). */
    public static void draw(LockPatternView view, int... dots) {
        float cell = Math.min(view.getWidth(), view.getHeight()) / 3f;
        for (int i = 0; i < dots.length; i++) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE;
            view.dispatchTouchEvent(MotionEvent.obtain(0, i, action, cell * (dots[i] % 3 + 0.5f), cell * (dots[i] / 3 + 0.5f), 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(0, dots.length, MotionEvent.ACTION_UP, 0, 0, 0));
    }

    /** The text of the latest of ToastUtil's error and success toasts; null before any toast. */
    public static String toastText() {
        Toast toast = ShadowToast.getLatestToast();
        return toast == null ? null : ((TextView) toast.getView().findViewById(R.id.toast_text)).getText().toString();
    }
}
