package com.baidu.bshop;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;

import backend.BackendServer;

/**
 * The start command, left out of the test run: mvn -B -q test -Dtest=StartApp
 * It starts the backend stand-in, points the app at it, launches the manifest's launcher activity
 * under Robolectric, signs in with the demo account, goes on to the main screen and saves a
 * screenshot of each screen it passes in target/screens/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {

    private static final File SCREENS = new File("target/screens");
    private int mScreen;

    @Test
    public void start() throws Exception {
        BackendServer server = TestBackend.start();
        Application app = RuntimeEnvironment.getApplication();
        // The user lets the splash screen read the location.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        SCREENS.mkdirs();

        Activity splash = launch(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        Activity main = launch(shadowOf(splash).getNextStartedActivity());
        Activity login = launch(shadowOf(main).getNextStartedActivity());
        ((EditText) login.findViewById(R.id.username)).setText("demo");
        ((EditText) login.findViewById(R.id.password)).setText("Demo1234");
        screenshot(login);
        login.findViewById(R.id.submit).performClick();
        TestBackend.waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
        // No gesture pattern yet: its set-up comes first, and is skipped.
        Activity lockSetup = launch(shadowOf(login).getNextStartedActivity());
        lockSetup.findViewById(R.id.centerjump).performClick();
        launch(shadowOf(lockSetup).getNextStartedActivity());
        server.stop();
        System.out.println("Screenshots of the screens passed: " + SCREENS.getAbsolutePath());
    }

    private Activity launch(Intent intent) throws Exception {
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(type, intent).setup().get();
        screenshot(activity);
        return activity;
    }

    /** The window as drawn, saved as NN-ActivityName.png. */
    private void screenshot(Activity activity) throws IOException {
        shadowOf(Looper.getMainLooper()).idle();
        View view = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        String name = String.format("%02d-%s.png", ++mScreen, activity.getClass().getSimpleName());
        try (FileOutputStream out = new FileOutputStream(new File(SCREENS, name))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
