/*
 * Drives the change-password screen of a logged-in dashboard under Robolectric and checks the
 * server account, the local user table and the next started activity. The @Before method resets
 * the database, opens the dashboard through Session.home, empties the queue of activities the
 * dashboard started by itself, and opens the change-password item from the navigation drawer. Both
 * tests then call change() to fill the three fields and press the button. The success test also
 * signs in again with the new password. The checks test ends by stopping ApiServer to reach the
 * connection-failure toast.
 */
package com.solleria.greenhouse.account;

import android.content.Intent;
import android.support.design.widget.NavigationView;
import android.widget.EditText;

import com.solleria.greenhouse.R;
import com.solleria.greenhouse.Session;
import com.solleria.greenhouse.activities.HomeActivity;
import com.solleria.greenhouse.activities.UserLoginActivity;
import com.solleria.greenhouse.entities.database.RawDb;
import com.solleria.greenhouse.entities.database.User;
import com.solleria.greenhouse.repositories.UserRepository;
import com.solleria.greenhouse.utils.EncryptionDecryption;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import stubs.server.ApiServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ChangePasswordTest {
    private HomeActivity home;

    @Before
    public void loggedIn() throws Exception {
        // Each test starts from an empty database, so users stored by an earlier test cannot
        // change the outcome.
        RawDb.resetDb();
        home = Session.home();
        // Empties the started-activity queue, so the later waits see only activities caused by the
        // password change and not ones the dashboard opened while starting.
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
            // what the dashboard started on its own
        }
        ((NavigationView) home.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_chanePass, 0);
        // The drawer action may build the screen after this call returns, so the test waits, with
        // a limit of 5000, until the current-password field exists before anything types into it.
        Session.waitFor(() -> home.findViewById(R.id.etCurPass) != null, 5000);
    }

    /** The new password goes to the server, the user is signed out and logs in with it. */
    @Test
    public void passwordIsChangedAndUserSignedOut() throws Exception {
        change(Session.PASSWORD, "newpass9", "newpass9");
        // A one-element array lets the lambda hand the started intent back out, because a lambda
        // can only capture effectively final locals.
        Intent[] started = new Intent[1];
        Session.waitFor(() -> (started[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null, 10000);

        assertEquals(UserLoginActivity.class.getName(), started[0].getComponent().getClassName());
        assertEquals("Password change successful.Please log in with new password.", ShadowToast.getTextOfLatestToast());
        // The test encrypts "newpass9" with the same key, so this compares ciphertexts and shows
        // that the server stores the new password encrypted.
        assertEquals(EncryptionDecryption.encryptString("newpass9", "ENCRYPTION_KEY_PLACEHOLDER"),
                ApiServer.account(Session.EMAIL).getString("Password"));
        // Signing out leaves no User rows on the phone.
        assertTrue(User.listAll(User.class).isEmpty());

        // Signing in with the new password has to reach the dashboard again, which proves the old
        // password is no longer the one in use.
        Session.signIn(Session.EMAIL, "newpass9");
        Session.waitFor(() -> (started[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null, 10000);
        assertEquals(HomeActivity.class.getName(), started[0].getComponent().getClassName());
    }

    @Test
    public void checksShowTheirMessages() throws Exception {
        // Each check reads the error of the field it concerns: index 0 is current, 1 is new and 2
        // is confirm. For example, "new9" has 4 characters, below the 6 minimum.
        assertEquals("Current password required", change("", "newpass9", "newpass9")[0]);
        assertEquals("Current password is wrong", change("secret13", "newpass9", "newpass9")[0]);
        assertEquals("New password required", change(Session.PASSWORD, "", "")[1]);
        assertEquals("Minimum 6 characters required", change(Session.PASSWORD, "new9", "new9")[1]);
        assertEquals("Shouldn't be same as current password", change(Session.PASSWORD, Session.PASSWORD, Session.PASSWORD)[1]);
        assertEquals("Confirm password required", change(Session.PASSWORD, "newpass9", "")[2]);
        assertEquals("Passwords don't match", change(Session.PASSWORD, "newpass9", "newpass8")[2]);
        // None of the rejected inputs may have reached the server.
        assertFalse(ApiServer.calls().contains("ChangePassword"));

        // With the server stopped the change request fails, and the user must still be the one
        // logged in on the phone.
        ApiServer.stop();
        change(Session.PASSWORD, "newpass9", "newpass9");
        Session.waitFor(() -> "Could not connect to server".equals(ShadowToast.getTextOfLatestToast()), 15000);
        assertEquals(Session.EMAIL, new UserRepository().getLoggedInUser().getEmail());
    }

    /** Types the three fields and presses Change; returns the errors shown on them. */
    private String[] change(String current, String next, String confirm) {
        int[] ids = {R.id.etCurPass, R.id.etNewPass, R.id.etConfNewPass};
        String[] values = {current, next, confirm};
        for (int i = 0; i < ids.length; i++) {
            ((EditText) home.findViewById(ids[i])).setText(values[i]);
        }
        home.findViewById(R.id.btChangePassword).performClick();
        // The errors are read right after the click, so only checks that run synchronously on the
        // click show up here.
        String[] errors = new String[3];
        for (int i = 0; i < ids.length; i++) {
            CharSequence error = ((EditText) home.findViewById(ids[i])).getError();
            // A field that passed its check has no error, and its slot stays null.
            errors[i] = error == null ? null : error.toString();
        }
        return errors;
    }
}
