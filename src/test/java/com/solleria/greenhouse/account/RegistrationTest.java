/*
 * Covers sign-up from the login screen through the mailed verification code to the dashboard, and
 * every error the form and the verification screen show. The @Before method resets the database
 * and starts the server. submitWith fills all six fields with valid values except one, so each
 * assertion tests exactly one check. Mail is read from ApiServer.mails(): codeMailedTo pulls the
 * code out of the n-th verification mail to an address, and mailTo finds a mail by recipient and
 * subject. verificationScreen is package-visible because MailFallbackTest also uses it to open
 * RegVerification directly.
 */
package com.solleria.greenhouse.account;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.solleria.greenhouse.R;
import com.solleria.greenhouse.Session;
import com.solleria.greenhouse.StandIns;
import com.solleria.greenhouse.activities.HomeActivity;
import com.solleria.greenhouse.activities.RegVerification;
import com.solleria.greenhouse.activities.UserLoginActivity;
import com.solleria.greenhouse.activities.UserRegistrationActivity;
import com.solleria.greenhouse.commonvalues.LoggedInUser;
import com.solleria.greenhouse.entities.database.RawDb;
import com.solleria.greenhouse.entities.database.User;
import com.solleria.greenhouse.entities.insertCompleteDataSet.InsertNewUserData;
import com.solleria.greenhouse.repositories.UserRepository;
import com.solleria.greenhouse.utils.EncryptionDecryption;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import stubs.server.ApiServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class RegistrationTest {
    /**
     * Address used in every form submission and in the verification extras.
     */
    private static final String RUI = "rui@home.example";
    /**
     * Dialog message expected after a resend succeeds.
     */
    private static final String CODE_SENT = "Verification code has been successfully sent to your registered email";

    @Before
    public void freshInstall() throws Exception {
        RawDb.resetDb();
        StandIns.startServer();
    }

    /** Sign up from the login screen, verify the mailed code (after a resend), land on the dashboard; log in again on a new phone. */
    @Test
    public void newUserSignsUpVerifiesAndLogsInOnANewPhone() throws Exception {
        UserRegistrationActivity form = openForm();
        ((Spinner) form.findViewById(R.id.spCountry)).setSelection(2); // Germany
        // Only the phone field gets a new value, a number for the country selected just above.
        // submitWith sets the other fields back to their valid values.
        submitWith(form, R.id.etTelePhone, "15112345");
        RegVerification verify = (RegVerification) Session.start(next(RegVerification.class));
        // n is 1: the code from the first verification mail sent to RUI.
        String code = codeMailedTo(RUI, 1);

        verify.findViewById(R.id.bt_resend).performClick();
        Session.waitFor(() -> CODE_SENT.equals(dialogMessage()), 10000);
        // The resend has to mail the same code again, not a new one, or the code already read
        // would be stale.
        assertEquals(code, codeMailedTo(RUI, 2));

        ((EditText) verify.findViewById(R.id.secret_code)).setText(code);
        // The code read from the mail is the one typed, so this also proves the mailed code and
        // the code the screen expects are the same.
        verify.findViewById(R.id.bt_submit).performClick();
        Session.start(next(HomeActivity.class));
        assertEquals(RUI, LoggedInUser.userHomeLink.getUser().getEmail());

        assertEquals("Rui Costa", ApiServer.account(RUI).getString("UserName"));
        assertEquals("Germany", ApiServer.account(RUI).getString("Country"));
        // The confirmation mail carries the chosen password "garden12".
        assertTrue(mailTo(RUI, "Smart Home Sign Up Confirmation").body.contains("garden12"));
        // An information mail about the new user also goes to the admin address.
        assertNotNull(mailTo("admin@mailhost.example", "User Information of Smart Home App User: "));
        User stored = new UserRepository().getLoggedInUser();
        assertEquals(RUI, stored.getEmail());
        // The stored password equals "garden12" encrypted with this key, so the phone keeps it
        // encrypted.
        assertEquals(EncryptionDecryption.encryptString("garden12", "ENCRYPTION_KEY_PLACEHOLDER"), stored.getPassword());

        // With the stored data cleared, the next sign-in cannot pass the local check and has to
        // use GetUserInfo.
        InsertNewUserData.clearAllPreviousData(); // a new phone: nothing of Rui's is stored
        Session.signIn(RUI, "garden12");
        next(HomeActivity.class);
        assertTrue(ApiServer.calls().contains("GetUserInfo"));
        assertEquals(RUI, new UserRepository().getLoggedInUser().getEmail());
    }

    @Test
    public void formChecksShowTheirMessages() throws Exception {
        UserRegistrationActivity form = openForm();
        // Each call has exactly one bad field, so the returned error belongs to that field's
        // check.
        assertEquals("First name is required", submitWith(form, R.id.etFirstName, ""));
        // A single space counts as empty for the last name.
        assertEquals("Last name is required", submitWith(form, R.id.etLastName, " "));
        // "rui@" has no domain part.
        assertEquals("This is not a valid email", submitWith(form, R.id.etUserEmail, "rui@"));
        // Bangladesh (the first country) wants 015..019 and 11 digits
        assertEquals("This is not a valid mobile number", submitWith(form, R.id.etTelePhone, "01212345678"));
        // Right prefix, but 7 digits where 11 are required.
        assertEquals("This is not a valid mobile number", submitWith(form, R.id.etTelePhone, "0171234"));
        assertEquals("Minimum 6 characters required", submitWith(form, R.id.etPassword, "gard"));
        // The confirmation differs from the "garden12" that submitWith puts in the password field.
        assertEquals("Passwords don't match", submitWith(form, R.id.etConfirmPassword, "garden13"));
        // No rejected submission reached the server.
        assertTrue(ApiServer.calls().isEmpty());

        // Seeds an account for RUI with another password. A valid submission is then refused as a
        // duplicate, so the e-mail alone decides.
        Session.seedAccount(RUI, "other123");
        submitWith(form, R.id.etConfirmPassword, "garden12");
        Session.waitFor(() -> form.getString(R.string.duplicate_user).equals(dialogMessage()), 10000);
        // A duplicate gets no verification mail.
        assertTrue(ApiServer.mails().isEmpty());

        RegVerification verify = verificationScreen("K3X9QZ");
        EditText code = (EditText) verify.findViewById(R.id.secret_code);
        // Submitting with the field empty.
        verify.findViewById(R.id.bt_submit).performClick();
        assertEquals("Please enter verification code", code.getError().toString());
        // Differs from "K3X9QZ" only in the last character.
        code.setText("K3X9QA");
        verify.findViewById(R.id.bt_submit).performClick();
        assertEquals("Invalid code, please check again", code.getError().toString());
        // Neither wrong code registered the user.
        assertFalse(ApiServer.calls().contains("RegisterUser"));
    }

    /**
     * Opens RegVerification directly with the extras it reads: the registration data as a JSON
     * string and the code the typed one is compared with.
     */
    static RegVerification verificationScreen(String code) {
        return Robolectric.buildActivity(RegVerification.class, new Intent()
                .putExtra("registered_user_info", "{\"email\":\"" + RUI + "\",\"password\":\"garden12\",\"userName\":\"Rui\"}")
                .putExtra("verification_code", code)).setup().get();
    }

    private static UserRegistrationActivity openForm() throws Exception {
        UserLoginActivity login = Robolectric.buildActivity(UserLoginActivity.class).setup().get();
        login.findViewById(R.id.tv_sign_up).performClick();
        // Waits for the registration activity and starts it itself, because the started activity
        // is only recorded, not launched.
        return (UserRegistrationActivity) Session.start(next(UserRegistrationActivity.class));
    }

    /** Fills the form with good values but this one, presses Sign Up; returns the error shown on that field. */
    private static String submitWith(Activity form, int field, String value) {
        // Two parallel arrays. The default phone number "01712345678" meets the first country's
        // rule of prefix 015 to 019 and 11 digits.
        int[] ids = {R.id.etFirstName, R.id.etLastName, R.id.etUserEmail, R.id.etTelePhone, R.id.etPassword, R.id.etConfirmPassword};
        String[] values = {"Rui", "Costa", RUI, "01712345678", "garden12", "garden12"};
        for (int i = 0; i < ids.length; i++) {
            ((EditText) form.findViewById(ids[i])).setText(ids[i] == field ? value : values[i]);
        }
        form.findViewById(R.id.add_user_button).performClick();
        // Read right after the click. It is null when the field passed its check.
        CharSequence error = ((EditText) form.findViewById(field)).getError();
        return error == null ? null : error.toString();
    }

    private static Intent next(Class<? extends Activity> expected) {
        Application app = RuntimeEnvironment.getApplication();
        Intent[] started = new Intent[1];
        // Discards started activities of other classes until one of the expected class appears,
        // with a limit of 15000.
        Session.waitFor(() -> (started[0] = shadowOf(app).getNextStartedActivity()) != null
                && started[0].getComponent() != null && started[0].getComponent().getClassName().equals(expected.getName()), 15000);
        return started[0];
    }

    private static String dialogMessage() {
        // Returns null when no dialog has been shown yet or when the dialog has no standard
        // message view.
        if (ShadowDialog.getLatestDialog() == null) return null;
        TextView message = (TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        return message == null ? null : message.getText().toString();
    }

    private static ApiServer.Mail mailTo(String to, String subject) {
        for (ApiServer.Mail mail : ApiServer.mails()) {
            if (mail.to.equals(to) && mail.subject.equals(subject)) return mail;
        }
        // The error lists every mail sent, to show what went out instead.
        throw new AssertionError("no mail '" + subject + "' to " + to + " in " + ApiServer.mails());
    }

    /** The code in the n-th verification mail to this address. */
    private static String codeMailedTo(String to, int n) {
        List<ApiServer.Mail> mails = ApiServer.mails();
        // Keeps only verification mails to this address, so n counts from 1 among those.
        mails.removeIf(mail -> !mail.to.equals(to) || !mail.subject.equals("Smart Home: email verification code"));
        assertTrue(mails.size() >= n);
        // The code is the run of word characters between "sign up with us is: " and "<br>".
        Matcher code = Pattern.compile("sign up with us is: (\\w+)<br>").matcher(mails.get(n - 1).body);
        assertTrue(code.find());
        return code.group(1);
    }
}
