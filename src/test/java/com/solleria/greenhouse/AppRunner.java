/*
 * Walks the app's screens in a Robolectric JVM. run resolves the launcher activity, then for up to
 * five screens builds and resumes the activity, lets the paused main looper run for half a second,
 * saves a PNG of its window through shoot, and polls for the next activity it starts. The walk
 * ends after the fifth screen or when no activity is started within about four seconds.
 */
package com.solleria.greenhouse;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.LooperMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app as its host does: launches the manifest's launcher activity, lets the main looper run,
 * follows each activity it starts, and writes a PNG of each screen into target/screens/.
 * Run with: mvn test -Dtest=AppRunner (see README).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@LooperMode(LooperMode.Mode.PAUSED)
public class AppRunner {

    @Test
    public void run() throws Exception {
        // The API server is started before any activity so the app's requests have a host to
        // reach.
        StandIns.startServer();
        Application app = RuntimeEnvironment.getApplication();
        // Declares Bluetooth LE present, so code that checks for the feature sees it.
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        List<ResolveInfo> found = app.getPackageManager().queryIntentActivities(launch, 0);
        // The first resolved launcher activity is used, with an explicit class name so classOf can
        // load it.
        Intent next = new Intent(launch).setClassName(app, found.get(0).activityInfo.name);
        File dir = new File("target/screens");
        dir.mkdirs();
        for (int screen = 1; next != null && screen <= 5; screen++) {
            Activity activity = Robolectric.buildActivity(classOf(next), next).setup().get();
            // In paused looper mode tasks run only when the looper is idled; idleFor also advances
            // the clock 500 ms so delayed posts due by then run before the shot.
            shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            shoot(activity, new File(dir, screen + "-" + activity.getClass().getSimpleName() + ".png"));
            next = null;
            // Polls 40 times at 100 ms, about four seconds of real time; getNextStartedActivity
            // consumes each intent it returns.
            for (int waited = 0; next == null && waited < 40; waited++) {
                // the splash waits on a thread of its own, in real time
                Thread.sleep(100);
                shadowOf(android.os.Looper.getMainLooper()).idle();
                next = shadowOf(app).getNextStartedActivity();
            }
        }
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Activity> classOf(Intent intent) throws ClassNotFoundException {
        // The activity class is loaded from the intent's component, so the intent must be
        // explicit.
        return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
    }

    static void shoot(Activity activity, File file) throws Exception {
        View root = activity.getWindow().getDecorView();
        // Lays the window out at a fixed 1080 by 1920 pixels and draws it into a bitmap of the
        // same size.
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        Bitmap bitmap = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality argument of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screen: " + file);
    }
}
