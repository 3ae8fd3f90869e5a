/*
 * Checks that mail still goes out when ApiServer is stopped, using a real SMTP server: a Python
 * aiosmtpd child process that writes each received message into a temporary Maildir. The app is
 * pointed at it through the mail.smtp.port system property. Two mails are checked: the
 * verification code resent from RegVerification, and the password recovered through the login
 * screen's can't-access dialog. nextMail waits for a file in the Maildir, decodes it and deletes
 * it. The finally block stops the process and clears the property whether the test passes or
 * fails.
 */
package com.solleria.greenhouse.account;

import android.app.Dialog;
import android.widget.EditText;

import com.solleria.greenhouse.R;
import com.solleria.greenhouse.Session;
import com.solleria.greenhouse.StandIns;
import com.solleria.greenhouse.activities.RegVerification;
import com.solleria.greenhouse.activities.UserLoginActivity;
import com.solleria.greenhouse.entities.database.RawDb;
import com.solleria.greenhouse.entities.database.User;
import com.solleria.greenhouse.utils.EncryptionDecryption;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.Socket;
import java.nio.file.Files;
import java.util.Properties;

import javax.mail.internet.MimeMessage;

import stubs.server.ApiServer;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** When the e-mail service cannot be reached, the app mails from the phone over SMTP (MailSender). */
@RunWith(RobolectricTestRunner.class)
public class MailFallbackTest {
    /**
     * Fixed local port shared by the child process, the system property and the readiness probe.
     */
    private static final int SMTP_PORT = 2526;

    @Test
    public void resentCodeAndRecoveredPasswordGoOutBySmtp() throws Exception {
        RawDb.resetDb();
        StandIns.startServer();
        File mailbox = new File(Files.createTempDirectory("mail").toFile(), "box"); // a Maildir that aiosmtpd makes
        // Discarding the child's output means a full pipe can never block it.
        Process smtp = new ProcessBuilder("/usr/bin/python3", "-m", "aiosmtpd", "-n", "-l", "127.0.0.1:" + SMTP_PORT,
                "-c", "aiosmtpd.handlers.Mailbox", mailbox.getPath()).redirectErrorStream(true)
                .redirectOutput(ProcessBuilder.Redirect.DISCARD).start();
        // Set before any mail is sent, and cleared in finally so later tests in the same JVM do
        // not inherit it.
        System.setProperty("mail.smtp.port", String.valueOf(SMTP_PORT));
        try {
            // Waits until a TCP connect succeeds, so the first mail is not sent before aiosmtpd is
            // listening.
            Session.waitFor(MailFallbackTest::smtpListening, 10000);
            RegVerification verify = RegistrationTest.verificationScreen("K3X9QZ");
            // Stopping the server after the verification screen is built makes the resend the
            // first mail that has to use the SMTP route.
            ApiServer.stop();

            verify.findViewById(R.id.bt_resend).performClick();
            String body = nextMail(mailbox);
            assertTrue(body.contains("sign up with us is: K3X9QZ<br>"));
            // The verification mail must not carry the password given in the screen's registration
            // extras.
            assertFalse(body.contains("garden12"));

            // The phone row holds the password encrypted. The recovery mail has to contain it in
            // plain text, so the app must decrypt this stored value.
            User ana = new User();
            ana.setEmail(Session.EMAIL);
            ana.setUserName("Ana Lima");
            ana.setPassword(EncryptionDecryption.encryptString(Session.PASSWORD, "ENCRYPTION_KEY_PLACEHOLDER"));
            ana.save();
            UserLoginActivity login = Robolectric.buildActivity(UserLoginActivity.class).setup().get();
            login.findViewById(R.id.tvCantAccess).performClick();
            Dialog dialog = ShadowDialog.getLatestDialog();
            ((EditText) dialog.findViewById(R.id.secret_code)).setText(Session.EMAIL);
            // Submits the e-mail typed into the dialog's secret_code field. The mail asserted next
            // must be the recovery mail, because nextMail deleted the earlier one.
            dialog.findViewById(R.id.bt_submit).performClick();
            assertTrue(nextMail(mailbox).contains("Your password for Smart Home app is: " + Session.PASSWORD + "<br>"));
        } finally {
            smtp.destroy();
            System.clearProperty("mail.smtp.port");
        }
    }

    /**
     * Returns true as soon as a connection opens; the try-with-resources closes it at once. A
     * refused connection raises IOException and returns false.
     */
    private static boolean smtpListening() {
        try (Socket ignored = new Socket("127.0.0.1", SMTP_PORT)) {
            return true;
        } catch (IOException notYet) {
            return false;
        }
    }

    /** Waits for a mail in the Maildir; returns its decoded body and takes it out. */
    private static String nextMail(File mailbox) throws Exception {
        File[][] mails = new File[1][];
        // A Maildir delivers into its new/ folder. listFiles gives null while that folder does not
        // exist yet, so both null and an empty list mean keep waiting, with a limit of 20000.
        Session.waitFor(() -> (mails[0] = new File(mailbox, "new").listFiles()) != null && mails[0].length > 0, 20000);
        try (FileInputStream in = new FileInputStream(mails[0][0])) {
            // getContent returns the body as a String only for a single-part text message; the
            // cast relies on that.
            return (String) new MimeMessage(javax.mail.Session.getInstance(new Properties()), in).getContent();
        } finally {
            // Deleting the file lets the next call see the following mail and not this one again.
            mails[0][0].delete();
        }
    }
}
