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

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.Socket;
import java.nio.file.Files;
import java.util.List;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.mail.internet.MimeMessage;

import stubs.server.ApiServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class RegistrationTest {
    private static final String RUI = "rui@home.example";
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
        fill(form, "Rui", "Costa", RUI, "15112345", "garden12", "garden12");
        form.findViewById(R.id.add_user_button).performClick();
        RegVerification verify = (RegVerification) Session.start(next(RegVerification.class));
        String code = codeMailedTo(RUI, 1);

        verify.findViewById(R.id.bt_resend).performClick();
        Session.waitFor(() -> CODE_SENT.equals(dialogMessage()), 10000);
        assertEquals(code, codeMailedTo(RUI, 2));

        ((EditText) verify.findViewById(R.id.secret_code)).setText(code);
        verify.findViewById(R.id.bt_submit).performClick();
        next(HomeActivity.class);

        assertEquals("Rui Costa", ApiServer.account(RUI).getString("UserName"));
        assertEquals("Germany", ApiServer.account(RUI).getString("Country"));
        assertTrue(mailTo(RUI, "Smart Home Sign Up Confirmation").body.contains("garden12"));
        assertNotNull(mailTo("admin@mailhost.example", "User Information of Smart Home App User: "));
        User stored = new UserRepository().getLoggedInUser();
        assertEquals(RUI, stored.getEmail());
        assertEquals(EncryptionDecryption.encryptString("garden12", "ENCRYPTION_KEY_PLACEHOLDER"), stored.getPassword());

        InsertNewUserData.clearAllPreviousData(); // a new phone: nothing of Rui's is stored
        Session.signIn(RUI, "garden12");
        next(HomeActivity.class);
        assertTrue(ApiServer.calls().contains("GetUserInfo"));
        assertEquals(RUI, new UserRepository().getLoggedInUser().getEmail());
    }

    @Test
    public void formChecksShowTheirMessages() throws Exception {
        UserRegistrationActivity form = openForm();
        assertEquals("First name is required", submit(form, "", "Costa", RUI, "01712345678", "garden12", "garden12", R.id.etFirstName));
        assertEquals("Last name is required", submit(form, "Rui", " ", RUI, "01712345678", "garden12", "garden12", R.id.etLastName));
        assertEquals("This is not a valid email", submit(form, "Rui", "Costa", "rui@", "01712345678", "garden12", "garden12", R.id.etUserEmail));
        // Bangladesh (the first country) wants 015..019 and 11 digits
        assertEquals("This is not a valid mobile number", submit(form, "Rui", "Costa", RUI, "01212345678", "garden12", "garden12", R.id.etTelePhone));
        assertEquals("This is not a valid mobile number", submit(form, "Rui", "Costa", RUI, "0171234", "garden12", "garden12", R.id.etTelePhone));
        assertEquals("Minimum 6 characters required", submit(form, "Rui", "Costa", RUI, "01712345678", "gard", "gard", R.id.etPassword));
        assertEquals("Passwords don't match", submit(form, "Rui", "Costa", RUI, "01712345678", "garden12", "garden13", R.id.etConfirmPassword));
        assertTrue(ApiServer.calls().isEmpty());

        Session.seedAccount(RUI, "other123");
        submit(form, "Rui", "Costa", RUI, "01712345678", "garden12", "garden12", R.id.etConfirmPassword);
        Session.waitFor(() -> form.getString(R.string.duplicate_user).equals(dialogMessage()), 10000);
        assertTrue(ApiServer.mails().isEmpty());

        RegVerification verify = verificationScreen("K3X9QZ");
        EditText code = (EditText) verify.findViewById(R.id.secret_code);
        verify.findViewById(R.id.bt_submit).performClick();
        assertEquals("Please enter verification code", code.getError().toString());
        code.setText("K3X9QA");
        verify.findViewById(R.id.bt_submit).performClick();
        assertEquals("Invalid code, please check again", code.getError().toString());
        assertFalse(ApiServer.calls().contains("RegisterUser"));
    }

    /** Without the e-mail service, Resend code mails the code from the phone over SMTP. */
    @Test
    public void resendWithoutTheMailServiceSendsTheCodeBySmtp() throws Exception {
        File mailbox = Files.createTempDirectory("mailbox").toFile();
        Process smtp = new ProcessBuilder("/usr/bin/python3", "-m", "aiosmtpd", "-n", "-l", "127.0.0.1:2526",
                "-c", "aiosmtpd.handlers.Mailbox", mailbox.getPath()).redirectErrorStream(true)
                .redirectOutput(ProcessBuilder.Redirect.DISCARD).start();
        System.setProperty("mail.smtp.port", "2526");
        try {
            Session.waitFor(() -> {
                try (Socket ignored = new Socket("127.0.0.1", 2526)) {
                    return true;
                } catch (IOException notYet) {
                    return false;
                }
            }, 10000);
            RegVerification verify = verificationScreen("K3X9QZ");
            ApiServer.stop();
            verify.findViewById(R.id.bt_resend).performClick();
            File[] mail = new File[1];
            Session.waitFor(() -> {
                File[] got = new File(mailbox, "new").listFiles();
                return got != null && got.length > 0 && (mail[0] = got[0]) != null;
            }, 20000);
            try (FileInputStream in = new FileInputStream(mail[0])) {
                String body = (String) new MimeMessage(javax.mail.Session.getInstance(new Properties()), in).getContent();
                assertTrue(body.contains("sign up with us is: K3X9QZ<br>"));
                assertFalse(body.contains("garden12"));
            }
        } finally {
            smtp.destroy();
            System.clearProperty("mail.smtp.port");
        }
    }

    private static RegVerification verificationScreen(String code) {
        return Robolectric.buildActivity(RegVerification.class, new Intent()
                .putExtra("registered_user_info", "{\"email\":\"" + RUI + "\",\"password\":\"garden12\",\"userName\":\"Rui\"}")
                .putExtra("verification_code", code)).setup().get();
    }

    private static UserRegistrationActivity openForm() throws Exception {
        UserLoginActivity login = Robolectric.buildActivity(UserLoginActivity.class).setup().get();
        login.findViewById(R.id.tv_sign_up).performClick();
        return (UserRegistrationActivity) Session.start(next(UserRegistrationActivity.class));
    }

    private static void fill(Activity form, String first, String last, String email, String phone, String password, String confirm) {
        int[] ids = {R.id.etFirstName, R.id.etLastName, R.id.etUserEmail, R.id.etTelePhone, R.id.etPassword, R.id.etConfirmPassword};
        String[] values = {first, last, email, phone, password, confirm};
        for (int i = 0; i < ids.length; i++) {
            ((EditText) form.findViewById(ids[i])).setText(values[i]);
        }
    }

    private static String submit(Activity form, String first, String last, String email, String phone, String password,
                                 String confirm, int errorField) {
        fill(form, first, last, email, phone, password, confirm);
        form.findViewById(R.id.add_user_button).performClick();
        CharSequence error = ((EditText) form.findViewById(errorField)).getError();
        return error == null ? null : error.toString();
    }

    private static Intent next(Class<? extends Activity> expected) {
        Application app = RuntimeEnvironment.getApplication();
        Intent[] started = new Intent[1];
        Session.waitFor(() -> (started[0] = shadowOf(app).getNextStartedActivity()) != null
                && started[0].getComponent() != null && started[0].getComponent().getClassName().equals(expected.getName()), 15000);
        return started[0];
    }

    private static String dialogMessage() {
        if (ShadowDialog.getLatestDialog() == null) return null;
        TextView message = (TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        return message == null ? null : message.getText().toString();
    }

    private static ApiServer.Mail mailTo(String to, String subject) {
        for (ApiServer.Mail mail : ApiServer.mails()) {
            if (mail.to.equals(to) && mail.subject.equals(subject)) return mail;
        }
        throw new AssertionError("no mail '" + subject + "' to " + to + " in " + ApiServer.mails());
    }

    /** The code in the n-th verification mail to this address. */
    private static String codeMailedTo(String to, int n) {
        List<ApiServer.Mail> mails = ApiServer.mails();
        mails.removeIf(mail -> !mail.to.equals(to) || !mail.subject.equals("Smart Home: email verification code"));
        assertTrue(mails.size() >= n);
        Matcher code = Pattern.compile("sign up with us is: (\\w+)<br>").matcher(mails.get(n - 1).body);
        assertTrue(code.find());
        return code.group(1);
    }
}
