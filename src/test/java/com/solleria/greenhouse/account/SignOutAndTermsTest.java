/*
 * Starting from a logged-in dashboard, exercises the drawer's sign-out confirmation and the terms
 * screen. The terms are reached both from About and from the registration form. The @Before method
 * resets the database, opens the dashboard through Session.home and empties the queue of
 * activities it started by itself, so next() sees only what each test causes. drawer() selects a
 * menu item, runs the main looper until idle and returns the latest dialog when it is a support
 * AlertDialog. assertTerms starts the terms activity and checks its title and the page its WebView
 * loaded.
 */
package com.solleria.greenhouse.account;

import android.app.Activity;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.support.v7.app.AlertDialog;
import android.webkit.WebView;
import android.widget.TextView;

import com.solleria.greenhouse.R;
import com.solleria.greenhouse.Session;
import com.solleria.greenhouse.activities.HomeActivity;
import com.solleria.greenhouse.activities.TermsAndConditionsActivity;
import com.solleria.greenhouse.activities.UserLoginActivity;
import com.solleria.greenhouse.activities.UserRegistrationActivity;
import com.solleria.greenhouse.commonvalues.LoggedInUser;
import com.solleria.greenhouse.entities.database.RawDb;
import com.solleria.greenhouse.entities.database.User;
import com.solleria.greenhouse.repositories.UserRepository;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SignOutAndTermsTest {
    private HomeActivity home;

    @Before
    public void loggedIn() throws Exception {
        RawDb.resetDb();
        home = Session.home();
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
            // what the dashboard started on its own
        }
    }

    /** Drawer "Sign out": No keeps the user in; Yes clears the phone's data and goes back to the login screen. */
    @Test
    public void signOutClearsDataAndReturnsToLogin() {
        // First opening of the dialog: check the message, then answer No.
        AlertDialog confirm = drawer(R.id.nav_signout);
        assertEquals("Do you really want to Sign Out ?", ((TextView) confirm.findViewById(android.R.id.message)).getText().toString());
        confirm.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // No leaves the stored user logged in.
        assertEquals(Session.EMAIL, new UserRepository().getLoggedInUser().getEmail());

        // Second opening, answering Yes.
        drawer(R.id.nav_signout).getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        assertEquals(UserLoginActivity.class.getName(), next(UserLoginActivity.class).getComponent().getClassName());
        // Signing out deletes every User row and clears the static home link.
        assertTrue(User.listAll(User.class).isEmpty());
        assertNull(LoggedInUser.userHomeLink);
    }

    /** The terms open from the registration form and from About, showing the bundled page. */
    @Test
    public void termsOpenFromRegistrationAndAbout() throws Exception {
        // About opens no dialog that matters here; the terms link is then found in the dashboard's
        // own view.
        drawer(R.id.nav_about);
        home.findViewById(R.id.terms).performClick();
        assertTerms(next(TermsAndConditionsActivity.class));

        // The login screen is built separately, because the registration form is opened from its
        // sign-up link.
        UserLoginActivity login = Robolectric.buildActivity(UserLoginActivity.class).setup().get();
        login.findViewById(R.id.tv_sign_up).performClick();
        Activity form = Session.start(next(UserRegistrationActivity.class));
        form.findViewById(R.id.tvConditions).performClick();
        assertTerms(next(TermsAndConditionsActivity.class));
    }

    private static void assertTerms(Intent intent) throws Exception {
        Activity terms = Session.start(intent);
        assertEquals(terms.getString(R.string.tac_title), ((TextView) terms.findViewById(R.id.activityNametv)).getText().toString());
        WebView page = (WebView) terms.findViewById(R.id.tos_webview);
        // The page is the bundled asset tos.html.
        assertEquals("file:///android_asset/tos.html", shadowOf(page).getLastLoadedUrl());
    }

    /** Picks a drawer item; returns the dialog it opened, if any. */
    private AlertDialog drawer(int item) {
        ((NavigationView) home.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(item, 0);
        // Runs the work the item posted, so any dialog it opens is showing before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        return ShadowDialog.getLatestDialog() instanceof AlertDialog ? (AlertDialog) ShadowDialog.getLatestDialog() : null;
    }

    /** Waits for the next activity started of this class. */
    private static Intent next(Class<? extends Activity> type) {
        Application app = RuntimeEnvironment.getApplication();
        Intent[] started = new Intent[1];
        // Discards started activities of other classes, with a limit of 10000.
        Session.waitFor(() -> (started[0] = shadowOf(app).getNextStartedActivity()) != null
                && started[0].getComponent() != null && started[0].getComponent().getClassName().equals(type.getName()), 10000);
        return started[0];
    }
}
