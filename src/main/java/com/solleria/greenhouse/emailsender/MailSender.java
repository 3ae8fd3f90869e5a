package com.solleria.greenhouse.emailsender;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.solleria.greenhouse.entities.CustomLog;
import com.solleria.greenhouse.utils.CustomToast;

import java.util.Date;
import java.util.Properties;

import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sends a mail from the device over SMTP, used when the back-end e-mail service fails.
 * The mail host is a setting: System properties mail.smtp.host (default mailhost.example, the host
 * of the company's mail addresses), mail.smtp.port (default 25) and mail.from (default
 * info@company.example). sendMail blocks, so it is called from a worker thread.
 */
public class MailSender {
    private static final String DEFAULT_HOST = "mailhost.example";
    private static final String DEFAULT_PORT = "25";
    private static final String DEFAULT_FROM = "info@company.example";
    /**
     * JavaMail reads these settings as strings; 20000 ms gives 20 s for the connection and for
     * each read.
     */
    private static final String TIMEOUT_MS = "20000";

    public MailSender() {
    }

    /**
     * Returns true once the mail host has taken the mail; the caller then reports success itself.
     * On failure the error listener is called on the main thread and false is returned.
     */
    public boolean sendMail(String subject, String body, String toAddress,
                            Response.Listener<JSONObject> listener, final Response.ErrorListener errorListener) {
        Properties properties = new Properties();
        // The System properties are read on every call, so a change applies to the next mail.
        properties.put("mail.smtp.host", System.getProperty("mail.smtp.host", DEFAULT_HOST));
        properties.put("mail.smtp.port", System.getProperty("mail.smtp.port", DEFAULT_PORT));
        properties.put("mail.smtp.connectiontimeout", TIMEOUT_MS);
        properties.put("mail.smtp.timeout", TIMEOUT_MS);
        try {
            MimeMessage message = new MimeMessage(Session.getInstance(properties));
            message.setFrom(new InternetAddress(System.getProperty("mail.from", DEFAULT_FROM)));
            // InternetAddress.parse accepts a comma-separated list, so several recipients may be
            // given; a malformed address throws a MessagingException and lands in the catch.
            message.setRecipients(Message.RecipientType.TO, InternetAddress.parse(toAddress));
            // Encoded as UTF-8 so a non-ASCII subject survives in the header.
            message.setSubject(subject, "UTF-8");
            message.setSentDate(new Date());
            message.setContent(body, "text/html; charset=UTF-8");
            // Blocks until the host takes the mail or the timeouts run out.
            Transport.send(message);
            CustomLog.print("mail sent to " + toAddress);
            return true;
        } catch (MessagingException e) {
            e.printStackTrace();
            // Wrapped as a VolleyError so the error listener of the Volley request can take it
            // unchanged.
            final VolleyError error = new VolleyError(e);
            // Posted to the main looper because sendMail runs on a worker thread, and Volley also
            // delivers its callbacks on the main thread.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    errorListener.onErrorResponse(error);
                }
            });
            return false;
        }
    }

    /**
     * Stands in for the e-mail service's reply, whose "Status" the listeners read.
     */
    public static JSONObject defaultMailSentJson() {
        JSONObject json = new JSONObject();
        try {
            json.put("Status", true);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }

    public static void mailSendingError(Context context) {
        new CustomToast(context).showToast("Mail not sent", "Could not send the e-mail, please try again", Toast.LENGTH_SHORT);
    }
}
