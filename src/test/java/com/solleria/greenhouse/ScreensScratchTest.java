package com.solleria.greenhouse;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.support.v4.view.ViewPager;
import android.widget.EditText;
import android.widget.Spinner;

import com.solleria.greenhouse.utils.EncryptionDecryption;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.LooperMode;

import java.io.File;
import java.time.Duration;

import stubs.server.ApiServer;

import static org.robolectric.Shadows.shadowOf;

// SCREENS helper's scratch check; to be deleted.
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@LooperMode(LooperMode.Mode.PAUSED)
public class ScreensScratchTest {

    @Test
    public void screens() throws Exception {
        StandIns.startServer();
        System.setProperty("hcnetsdk.dvr.ip", "127.0.0.1");
        System.setProperty("hcnetsdk.dvr.port", "8000");
        System.setProperty("hcnetsdk.dvr.user", "admin");
        System.setProperty("hcnetsdk.dvr.password", "pw");
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        ApiServer.seedAccount(new JSONObject().put("UserName", "tester").put("Email", "t@example.com")
                .put("Password", EncryptionDecryption.encryptString("secret1", "ENCRYPTION_KEY_PLACEHOLDER"))
                .put("MobileNumber", "1").put("Country", "BD").put("Sex", "Male"));
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setClassName(app, "com.solleria.greenhouse.activities.SplashScreenActivity");
        Robolectric.buildActivity(com.solleria.greenhouse.activities.SplashScreenActivity.class, launch).setup();
        Intent next = waitNext(app);
        Activity login = Robolectric.buildActivity(com.solleria.greenhouse.activities.UserLoginActivity.class, next).setup().get();
        ((EditText) login.findViewById(R.id.etUserName)).setText("t@example.com");
        ((EditText) login.findViewById(R.id.etPassword)).setText("secret1");
        login.findViewById(R.id.btSignIn).performClick();
        next = waitNext(app);
        System.out.println("after login: " + next);
        com.solleria.greenhouse.activities.HomeActivity home = Robolectric.buildActivity(com.solleria.greenhouse.activities.HomeActivity.class, next).setup().get();
        idle();
        NavigationView nav = (NavigationView) home.findViewById(R.id.nav_view);
        File dir = new File("target/screens"); dir.mkdirs();

        int[] items = {R.id.nav_manage_home, R.id.nav_manage_profiles, R.id.nav_usage_report, R.id.nav_router_config, R.id.nav_cameras};
        String[] names = {"manageHome", "profiles", "usage", "router", "cameras"};
        for (int i = 0; i < items.length; i++) {
            nav.getMenu().performIdentifierAction(items[i], 0);
            idle();
            AppRunner.shoot(home, new File(dir, "scr-" + names[i] + ".png"));
            System.out.println(names[i] + ": title=" + ((android.widget.TextView) home.findViewById(R.id.activityNametv)).getText());
            if (items[i] == R.id.nav_manage_home) {
                ViewPager vp = (ViewPager) home.findViewById(R.id.manage_home_view_pager);
                System.out.println("pages=" + vp.getAdapter().getCount());
                vp.setCurrentItem(1); idle(); vp.setCurrentItem(0); idle();
                AppRunner.shoot(home, new File(dir, "scr-manageHome2.png"));
            }
            if (items[i] == R.id.nav_cameras) {
                Spinner sp = (Spinner) home.findViewById(R.id.sp_dvr_channels);
                System.out.println("channels=" + sp.getCount());
                home.findViewById(R.id.settings_icon).performClick(); idle();
                android.app.Dialog d = org.robolectric.shadows.ShadowDialog.getLatestDialog();
                ((EditText) d.findViewById(R.id.ip)).setText("127.0.0.1");
                ((EditText) d.findViewById(R.id.port)).setText("8000");
                ((EditText) d.findViewById(R.id.etUserName)).setText("admin");
                ((EditText) d.findViewById(R.id.etPassword)).setText("pw");
                d.findViewById(R.id.save_camera_config).performClick();
                idle();
                Thread.sleep(500); idle();
                System.out.println("channels after config=" + sp.getCount() + " sel=" + sp.getSelectedItemPosition());
                home.findViewById(R.id.next_icon).performClick(); idle(); Thread.sleep(300); idle();
                System.out.println("after next sel=" + sp.getSelectedItemPosition());
                AppRunner.shoot(home, new File(dir, "scr-cameras2.png"));
            }
        }
        nav.getMenu().performIdentifierAction(R.id.nav_command_log, 0);
        idle();
        System.out.println("command log: " + shadowOf(app).getNextStartedActivity());
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    private static Intent waitNext(Application app) throws Exception {
        for (int i = 0; i < 80; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
            Intent next = shadowOf(app).getNextStartedActivity();
            if (next != null) return next;
        }
        throw new AssertionError("no next activity");
    }
}
