package com.solleria.greenhouse;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.solleria.greenhouse.activities.HomeActivity;
import com.solleria.greenhouse.activities.UserLoginActivity;
import com.solleria.greenhouse.utils.EncryptionDecryption;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.function.BooleanSupplier;

import stubs.server.ApiServer;

import static org.robolectric.Shadows.shadowOf;

/** Test support: waits as the main looper runs, signs a user in through the app's own login screen, reads toasts. */
public final class Session {
    /**
     * home() seeds this account; openHome() signs in with it, so the server must already hold it.
     */
    public static final String EMAIL = "ana@home.example";
    public static final String PASSWORD = "secret12";

    private Session() {
    }

    /** Runs the main looper until the condition holds (work on other threads goes on in real time). */
    public static void waitFor(BooleanSupplier condition, long millis) {
        // The deadline is wall-clock time, since other threads work in real time.
        long end = System.currentTimeMillis() + millis;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            // Checked after each idle, so a condition that already holds returns without sleeping.
            if (condition.getAsBoolean()) {
                return;
            }
            // Tested only after the condition, so a condition met on the last pass still succeeds.
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            try {
                // The short sleep lets other threads make progress before the next idle.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** An account known to the server, as registration leaves it. */
    public static void seedAccount(String email, String password) throws Exception {
        // The password is stored encrypted, and the fields hold the values registration leaves.
        ApiServer.seedAccount(new JSONObject().put("Email", email)
                .put("Password", EncryptionDecryption.encryptString(password, "ENCRYPTION_KEY_PLACEHOLDER"))
                .put("UserName", "Ana Lima").put("MobileNumber", "5550100").put("Country", "+1").put("Sex", "Female")
                .put("LoginStatus", 0).put("RegStatus", 1).put("IsSynced", 1));
    }

    /** Types the e-mail and password into the login screen and presses Sign In. */
    public static UserLoginActivity signIn(String email, String password) {
        UserLoginActivity login = Robolectric.buildActivity(UserLoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.etUserName)).setText(email);
        ((EditText) login.findViewById(R.id.etPassword)).setText(password);
        // The click only starts the login; callers wait for its result, as openHome does.
        login.findViewById(R.id.btSignIn).performClick();
        return login;
    }

    /** Signs a new user in on a fresh install (GetUserInfo) and opens the dashboard it starts. */
    public static HomeActivity home() throws Exception {
        StandIns.startServer();
        seedAccount(EMAIL, PASSWORD);
        return openHome();
    }

    /** Signs the seeded user in through the login screen and opens the dashboard it starts. */
    public static HomeActivity openHome() throws Exception {
        signIn(EMAIL, PASSWORD);
        Intent[] started = new Intent[1];
        // A one-element array carries the intent out of the lambda. Sign-in has 10 s to start the
        // next activity.
        waitFor(() -> (started[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null, 10000);
        // The cast fails if sign-in starts anything other than HomeActivity.
        return (HomeActivity) start(started[0]);
    }

    /** The text of the latest toast; the app's two-line CustomToast gives its title and its message a line each. */
    public static String toast() {
        Toast toast = ShadowToast.getLatestToast();
        if (toast == null) {
            // Gives "" when no toast has been shown.
            return "";
        }
        String text = ShadowToast.getTextOfLatestToast();
        // CustomToast uses its own view, so the shadow has no text and the view is read instead,
        // e.g. "Sorry\nCould not connect to server".
        return text != null ? text : texts(toast.getView());
    }

    /** The texts that a view and the views inside it show, a line each. */
    public static String texts(View view) {
        // A TextView (an EditText too) gives its own text, and nothing inside it is read.
        if (view instanceof TextView) {
            return ((TextView) view).getText().toString();
        }
        StringBuilder all = new StringBuilder();
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            String text = texts(((ViewGroup) view).getChildAt(i));
            // Empty texts are skipped so no blank lines appear.
            if (!text.isEmpty()) {
                all.append(all.length() > 0 ? "\n" : "").append(text);
            }
        }
        return all.toString();
    }

    public static Activity start(Intent intent) throws ClassNotFoundException {
        @SuppressWarnings("unchecked")
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        Activity activity = Robolectric.buildActivity(type, intent).setup().get();
        // One idle pass runs the work posted during setup before the activity is returned.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }
}
