package com.baidu.bshop;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.EditText;

import com.baidu.bshop.identity.LockSetupActivity;
import com.baidu.bshop.identity.UCLoginActivity;
import com.baidu.bshop.utils.UrlConfig;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.function.BooleanSupplier;

import backend.BackendServer;

/**
 * For tests through the app: starts the backend stand-in, points the app at it as
 * DevelopersActivity would (BASE_URL), and waits for Volley's answers on the main looper.
 */
public class TestBackend {

    public static BackendServer start() throws Exception {
        BackendServer server = new BackendServer();
        server.start(0);
        Application app = RuntimeEnvironment.getApplication();
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("BASE_URL", server.url()).commit();
        UrlConfig.init(app);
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
     * Signs in on the sign-in screen and skips the gesture lock's set-up, as a user would; leaving
     * the set-up stamps the time that BaseActivity's lock check reads. Returns the intent that
     * opens the main screen.
     */
    public static Intent signIn(String name, String password) throws InterruptedException {
        Activity login = Robolectric.buildActivity(UCLoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.username)).setText(name);
        ((EditText) login.findViewById(R.id.password)).setText(password);
        login.findViewById(R.id.submit).performClick();
        waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
        ActivityController<LockSetupActivity> setup = Robolectric.buildActivity(LockSetupActivity.class,
                shadowOf(login).getNextStartedActivity()).setup();
        setup.get().findViewById(R.id.rightjump).performClick();
        setup.pause();
        return shadowOf(setup.get()).getNextStartedActivity();
    }
}
