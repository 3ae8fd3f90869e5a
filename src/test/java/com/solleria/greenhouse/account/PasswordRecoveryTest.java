/*
 * Drives the login screen's password-recovery dialog under Robolectric, with a wiped database and
 * a local API server started before each test. Every case goes through submit, which builds a
 * fresh UserLoginActivity, opens the dialog, types an address and presses Submit. Session.waitFor
 * then polls for the dialog message, the field error or the toast. Results are read from the
 * server's recorded calls and mails: the first test covers the two recovery routes, the second the
 * field checks, and the third clears the mobile network through the connectivity shadow.
 */
package com.solleria.greenhouse.account;

import android.app.Dialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.solleria.greenhouse.R;
import com.solleria.greenhouse.Session;
import com.solleria.greenhouse.StandIns;
import com.solleria.greenhouse.activities.UserLoginActivity;
import com.solleria.greenhouse.entities.database.RawDb;
import com.solleria.greenhouse.entities.database.User;
import com.solleria.greenhouse.utils.EncryptionDecryption;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import stubs.server.ApiServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PasswordRecoveryTest {
    /**
     * Address of the second account, made with Session.seedAccount; the test expects its recovery
     * to go through the server's PasswordRecovery call.
     */
    private static final String BEN = "ben@home.example";
    /**
     * Both recovery routes must end on exactly this dialog text, because waitFor compares it with
     * equals.
     */
    private static final String SENT = "User info has been successfully sent to your registered email, please check inbox and login.";

    @Before
    public void freshInstall() throws Exception {
        // Wiping the database before each test keeps local users saved by one test out of the
        // next.
        RawDb.resetDb();
        StandIns.startServer();
    }

    /** "Can't access your account?" mails the password: of a user on the phone directly, of another through PasswordRecovery. */
    @Test
    public void forgottenPasswordIsMailed() throws Exception {
        // The local user is saved by hand with an encrypted password, so the app can mail it
        // without the server, as the missing PasswordRecovery call then shows.
        User ana = new User();
        ana.setEmail(Session.EMAIL);
        ana.setUserName("Ana Lima");
        // The mail must contain Session.PASSWORD in plain text, so this key has to be the one the
        // app decrypts with.
        ana.setPassword(EncryptionDecryption.encryptString(Session.PASSWORD, "ENCRYPTION_KEY_PLACEHOLDER"));
        ana.save();
        Session.seedAccount(BEN, "benpass1");

        submit(Session.EMAIL);
        // The message appears asynchronously; polling for up to 10 seconds keeps the check from
        // reading the dialog before the reply.
        Session.waitFor(() -> SENT.equals(dialogMessage()), 10000);
        // Checked only once the message is shown, so no PasswordRecovery call was made for the
        // whole request.
        assertFalse(ApiServer.calls().contains("PasswordRecovery"));
        assertTrue(lastMail(Session.EMAIL).contains("Hi Ana Lima,</b><br>Your password for Smart Home app is: " + Session.PASSWORD + "<br>"));

        // For BEN the call list must now hold PasswordRecovery, and the mail must carry the plain
        // password the account was seeded with.
        submit(BEN);
        Session.waitFor(() -> SENT.equals(dialogMessage()), 10000);
        assertTrue(ApiServer.calls().contains("PasswordRecovery"));
        assertTrue(lastMail(BEN).contains("Your password for Smart Home app is: benpass1<br>"));
    }

    @Test
    public void checksShowTheirMessages() {
        // An empty or malformed address gets its error straight after the click, so no wait is
        // needed here.
        EditText email = submit("");
        assertEquals("Please enter your registered email", email.getError().toString());

        email = submit("ana.home.example");
        assertEquals("Please enter valid email", email.getError().toString());

        // An unknown address needs a server answer, hence the poll before its error is read.
        EditText unknown = submit("nobody@home.example");
        Session.waitFor(() -> unknown.getError() != null, 10000);
        assertEquals("Email is not registered", unknown.getError().toString());
        // None of the three rejected inputs may produce a mail.
        assertTrue(ApiServer.mails().isEmpty());
    }

    /** The connection is lost before a refused or unanswered request is sent again: the refusal or the error is still shown. */
    @Test
    public void outcomeShownWhenConnectionIsLostBeforeRetry() {
        // The mobile NetworkInfo is kept so it can be put back before the second half of the test.
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo mobile = connectivity.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        EditText unknown = submit("nobody@home.example");
        // The network is removed only after Submit, so the request is already out; the server's
        // refusal must still reach the field.
        shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
        Session.waitFor(() -> unknown.getError() != null, 10000);
        assertEquals("Email is not registered", unknown.getError().toString());

        shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, mobile);
        // With the server stopped the request gets no answer; clearing the network after Submit
        // checks that the connection-error toast still shows.
        ApiServer.stop();
        submit(BEN);
        shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
        Session.waitFor(() -> "Could not connect to server".equals(Session.toast()), 10000);
    }

    /** Opens the recovery dialog from the login screen, types the address and presses Submit; returns its field. */
    private static EditText submit(String address) {
        // A new activity on each call means every submit starts from a fresh login screen;
        // getLatestDialog then picks the dialog it just opened.
        UserLoginActivity login = Robolectric.buildActivity(UserLoginActivity.class).setup().get();
        login.findViewById(R.id.tvCantAccess).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        EditText email = (EditText) dialog.findViewById(R.id.secret_code);
        email.setText(address);
        dialog.findViewById(R.id.bt_submit).performClick();
        return email;
    }

    private static String dialogMessage() {
        // android.R.id.message is a standard alert dialog's message view; returning null while it
        // is absent keeps waitFor polling.
        TextView message = (TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        return message == null ? null : message.getText().toString();
    }

    /**
     * All recorded mails are scanned and the last recovery mail to this address wins, so the
     * newest body is the one checked.
     */
    private static String lastMail(String to) {
        String body = null;
        for (ApiServer.Mail mail : ApiServer.mails()) {
            if (mail.to.equals(to) && mail.subject.equals("Smart Home: password recovery")) body = mail.body;
        }
        // String.valueOf turns a missing mail into the text "null", so the contains check fails
        // instead of throwing.
        return String.valueOf(body);
    }
}
