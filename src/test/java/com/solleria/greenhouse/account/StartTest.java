/*
 * Finds the app's launcher activity, checks that it is the splash screen, and starts it twice. The
 * first time, on a fresh install, it has to open the login screen. The second time, after
 * Session.home has logged a user in, it has to open the dashboard. launch() returns the class name
 * of the first activity started after the splash is set up.
 */
package com.solleria.greenhouse.account;

import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.solleria.greenhouse.Session;
import com.solleria.greenhouse.activities.HomeActivity;
import com.solleria.greenhouse.activities.SplashScreenActivity;
import com.solleria.greenhouse.activities.UserLoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    /** The launcher opens the splash, which opens the login screen, or the dashboard once a user is logged in. */
    @Test
    public void splashOpensLoginOrDashboard() throws Exception {
        assertEquals(UserLoginActivity.class.getName(), launch());

        Session.home();
        assertEquals(HomeActivity.class.getName(), launch());
    }

    private static String launch() {
        Application app = RuntimeEnvironment.getApplication();
        // Reports Bluetooth LE as present on the emulated device before the splash runs.
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        // Takes the first activity matching the launcher intent in this package.
        String splash = app.getPackageManager().queryIntentActivities(launcher, 0).get(0).activityInfo.name;
        assertEquals(SplashScreenActivity.class.getName(), splash);
        // Empties the queue so the wait below can only see the activity the splash starts.
        while (shadowOf(app).getNextStartedActivity() != null) {
            // what the previous screens started (e.g. the Bluetooth prompt) is not the splash's doing
        }
        // The launcher intent is pointed at the splash class, so the splash is started with a real
        // launch intent.
        Robolectric.buildActivity(SplashScreenActivity.class, launcher.setClassName(app, splash)).setup();
        Intent[] started = new Intent[1];
        // Waits, with a limit of 10000, for the splash to start its next screen.
        Session.waitFor(() -> (started[0] = shadowOf(app).getNextStartedActivity()) != null, 10000);
        return started[0].getComponent().getClassName();
    }
}
