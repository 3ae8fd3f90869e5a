/*
 * Checks the two login paths after a fresh install. A user whose encrypted row is already on the
 * phone is let in by a local check. Any other user is checked by the server through GetUserInfo,
 * and the home, users and links it returns are stored. The @Before method resets the database and
 * starts the server through StandIns. The helpers build the JSON rows the server is seeded with,
 * save a user row directly, and wait for the next started activity or for a given toast.
 */
package com.solleria.greenhouse.account;

import android.content.Intent;
import android.widget.EditText;

import com.solleria.greenhouse.R;
import com.solleria.greenhouse.Session;
import com.solleria.greenhouse.StandIns;
import com.solleria.greenhouse.activities.HomeActivity;
import com.solleria.greenhouse.activities.UserLoginActivity;
import com.solleria.greenhouse.commonvalues.LoggedInUser;
import com.solleria.greenhouse.entities.database.RawDb;
import com.solleria.greenhouse.entities.database.User;
import com.solleria.greenhouse.repositories.UserRepository;
import com.solleria.greenhouse.utils.EncryptionDecryption;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import stubs.server.ApiServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {
    /**
     * Second member of the seeded home. Only the offline case tries to log him in.
     */
    private static final String BEN = "ben@home.example";

    @Before
    public void freshInstall() throws Exception {
        RawDb.resetDb();
        StandIns.startServer();
    }

    /** A home of two users at the server; Ana signs in on a new phone: the home is stored and she is the one logged in. */
    @Test
    public void newPhoneLogsInThroughGetUserInfo() throws Exception {
        // Seeds one home, two users and two links. Link 1 joins user 1 (Session.EMAIL) to home 1
        // with IsAdmin 1, and link 2 joins user 2 (BEN) with IsAdmin 0.
        ApiServer.seedHome(new JSONObject()
                .put("Home", new JSONArray().put(new JSONObject().put("Id", 1).put("Name", "Lima house").put("PassPhrase", "lima-1")))
                .put("UserInfo", new JSONArray().put(user(1, Session.EMAIL, Session.PASSWORD)).put(user(2, BEN, "benpass1")))
                .put("UserHomeLink", new JSONArray().put(link(1, 1, 1)).put(link(2, 2, 0))));
        // Signs in, waits for whatever activity is started next and starts it. The cast holds only
        // if that activity is the dashboard.
        HomeActivity home = (HomeActivity) Session.start(next(Session.signIn(Session.EMAIL, Session.PASSWORD)));

        assertTrue(ApiServer.calls().contains("GetUserInfo"));
        // Both users of the home are stored, not only the one who signed in.
        assertEquals(2, User.listAll(User.class).size());
        assertEquals("Lima house", LoggedInUser.userHomeLink.getHome().getName());
        assertEquals(Session.EMAIL, LoggedInUser.userHomeLink.getUser().getEmail());
        // Only the user who signed in gets a true login status. Ben's row is stored, but his
        // status stays false.
        assertTrue(new UserRepository().getUserInfoFromEmail(Session.EMAIL).getLoginStatus());
        assertFalse(new UserRepository().getUserInfoFromEmail(BEN).getLoginStatus());
        assertFalse(home.isFinishing());
    }

    /** A user whose row is on the phone is let in by the local check, without asking the server. */
    @Test
    public void userKnownOnThePhoneLogsInLocally() throws Exception {
        // The row is saved directly, so when no GetUserInfo call is made, that shows the local
        // check alone let her in.
        storeOnThePhone(Session.EMAIL, Session.PASSWORD);

        Intent started = next(Session.signIn(Session.EMAIL, Session.PASSWORD));

        assertEquals(HomeActivity.class.getName(), started.getComponent().getClassName());
        assertFalse(ApiServer.calls().contains("GetUserInfo"));
        assertTrue(new UserRepository().getUserInfoFromEmail(Session.EMAIL).getLoginStatus());
    }

    @Test
    public void checksShowTheirMessages() throws Exception {
        UserLoginActivity login = Session.signIn("", Session.PASSWORD);
        // The expected text comes from the app's string resource, so this assertion follows any
        // change to the wording.
        assertEquals(login.getString(R.string.username_blank_error), field(login, R.id.etUserName).getError().toString());

        login = Session.signIn(Session.EMAIL, "");
        assertEquals(login.getString(R.string.password_blank_error), field(login, R.id.etPassword).getError().toString());

        // wrong password: the phone's row does not match, so the server is asked, and refuses
        storeOnThePhone(Session.EMAIL, Session.PASSWORD);
        // The same account is on the phone and on the server. Signing in with "wrongpass" fails
        // the local check, then the server is asked and refuses.
        Session.seedAccount(Session.EMAIL, Session.PASSWORD);
        Session.signIn(Session.EMAIL, "wrongpass");
        waitForToast("Opps! You have entered wrong username or password");
        assertTrue(ApiServer.calls().contains("GetUserInfo"));
        // A refused login leaves the stored login status false.
        assertFalse(new UserRepository().getUserInfoFromEmail(Session.EMAIL).getLoginStatus());

        // Ben has no row on the phone, so his login must go to the stopped server. It fails with a
        // toast, and no activity is started.
        ApiServer.stop();
        Session.signIn(BEN, "benpass1");
        waitForToast("Could not connect to server");
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    /**
     * Saves a user row with the password encrypted the way the login check compares it. The user
     * name is fixed.
     */
    private static void storeOnThePhone(String email, String password) {
        User user = new User();
        user.setEmail(email);
        user.setUserName("Ana Lima");
        user.setPassword(EncryptionDecryption.encryptString(password, "ENCRYPTION_KEY_PLACEHOLDER"));
        user.save();
    }

    /**
     * Waits, with a limit of 10000, for whatever activity is started next, whatever its class, and
     * returns its intent.
     */
    private static Intent next(UserLoginActivity login) {
        Intent[] started = new Intent[1];
        Session.waitFor(() -> (started[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null, 10000);
        return started[0];
    }

    private static void waitForToast(String text) {
        // Matches only the latest toast's exact text, so an earlier toast with other text keeps
        // the wait going.
        Session.waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()), 15000);
    }

    private static EditText field(UserLoginActivity login, int id) {
        return (EditText) login.findViewById(id);
    }

    /**
     * Builds a row shaped like a server UserInfo entry with an encrypted password and LoginStatus
     * 0. UserName is the first three characters of the e-mail, for example "ben" for BEN.
     */
    private static JSONObject user(long id, String email, String password) throws Exception {
        return new JSONObject().put("Id", id).put("Email", email).put("UserName", email.substring(0, 3))
                .put("Password", EncryptionDecryption.encryptString(password, "ENCRYPTION_KEY_PLACEHOLDER"))
                .put("MobileNumber", "5550100").put("Country", "+1").put("Sex", "Female").put("LoginStatus", 0).put("RegStatus", 1);
    }

    /**
     * Every link points at home 1. Pass admin as 1 for an admin and 0 otherwise.
     */
    private static JSONObject link(long id, long user, int admin) throws Exception {
        return new JSONObject().put("Id", id).put("Home", 1).put("User", user).put("IsAdmin", admin).put("IsSynced", 1);
    }
}
