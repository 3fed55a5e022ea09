/*
 * Runs developer mode end to end: picks the second server in the spinner, taps go, and catches the
 * process exit through a SecurityManager whose checkExit throws. The test then checks the saved
 * BASE_URL preference, the gesture-lock flag and the scheduled alarm that relaunches MainActivity.
 * Last, it reruns Application.onCreate to show UrlConfig builds its URLs from the saved address.
 */
package com.baidu.bshop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.Spinner;
import android.widget.TextView;

import com.baidu.bshop.utils.SPUtil;
import com.baidu.bshop.utils.UrlConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import java.security.Permission;

/** Developer mode: choosing this machine's server, saving it and restarting. */
@RunWith(RobolectricTestRunner.class)
public class DevelopersActivityTest {

    @Test
    public void goSavesTheChosenServerAndSchedulesARestartThatUsesIt() {
        Application app = RuntimeEnvironment.getApplication();
        DevelopersActivity developers = Robolectric.buildActivity(DevelopersActivity.class).setup().get();
        Spinner servers = (Spinner) developers.findViewById(R.id.spinner1);
        // The spinner holds two servers, and index 1 is the local address shown in ip_text.
        assertEquals(2, servers.getCount());
        servers.setSelection(1);
        // Idling lets the spinner's selection callback run and fill ip_text.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("http://localhost:8080/", ((TextView) developers.findViewById(R.id.ip_text)).getText().toString());

        // The restart ends the process with System.exit; here that call throws instead.
        System.setSecurityManager(new SecurityManager() {
            // An empty checkPermission lets every other check pass, so only the exit is blocked.
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }
        });
        try {
            developers.findViewById(R.id.button_go).performClick();
            // Reaching this line means the click returned without calling System.exit.
            fail("no exit");
        } catch (SecurityException expected) {
            assertEquals("exit 0", expected.getMessage());
        } finally {
            // The manager is removed in finally, so a failed assertion cannot leave it installed
            // for later tests.
            System.setSecurityManager(null);
        }
        assertEquals("http://localhost:8080/", PreferenceManager.getDefaultSharedPreferences(app).getString("BASE_URL", null));
        assertTrue(SPUtil.getGustureLock(app));
        // The alarm's PendingIntent holds the Intent that relaunches MainActivity.
        ShadowAlarmManager.ScheduledAlarm restart = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm();
        assertEquals(MainActivity.class.getName(), shadowOf(restart.operation).getSavedIntent().getComponent().getClassName());

        // The new process starts the application, which reads the setting.
        app.onCreate();
        // FIRST_PAGE is the saved base URL with "firstpage" appended.
        assertEquals("http://localhost:8080/firstpage", UrlConfig.FIRST_PAGE);
    }
}
