/*
 * Sends the sign-up or verification-code emails through a chain of web API requests, and falls
 * back to sending mail directly when a request fails or errors. The constructor starts the work at
 * once: after a successful sign-up it requests the user confirmation mail (request id 1), and that
 * request's success triggers the admin information mail (id 2); otherwise it requests only the
 * verification-code mail (id 3). The three callbacks branch on that id. In the sign-up flow they
 * end in taskAfterMailSend, which stores the user with an encrypted password, closes the
 * RegVerification screen and opens HomeActivity. On failure or error, SendEmail background tasks
 * send the mail through MailSender, and the finishing step runs straight away without waiting for
 * them.
 */
package com.solleria.greenhouse.activities;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.widget.Button;
import android.widget.EditText;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.solleria.greenhouse.R;
import com.solleria.greenhouse.api.WebApi.WebUrls;
import com.solleria.greenhouse.commonvalues.CommonDialogs;
import com.solleria.greenhouse.commonvalues.EmailBody;
import com.solleria.greenhouse.emailsender.MailSender;
import com.solleria.greenhouse.entities.CustomLog;
import com.solleria.greenhouse.entities.database.User;
import com.solleria.greenhouse.entities.insertCompleteDataSet.InsertNewUserData;
import com.solleria.greenhouse.interfaces.VolleyApiRequest;
import com.solleria.greenhouse.interfaces.VolleyResponseActions;
import com.solleria.greenhouse.repositories.UserRepository;
import com.solleria.greenhouse.utils.EncryptionDecryption;
import com.solleria.greenhouse.utils.dataSendingToServer.DataSendingRequestGenerator;
import com.solleria.greenhouse.volley.SendVolleyApiRequestNoResponseValidation;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements VolleyResponseActions so it receives the callbacks of its own requests, told apart by
 * request id; context must be a RegVerification activity, since taskAfterMailSend casts it to one.
 */
public class RegVerificationEmailSend implements VolleyResponseActions {
    Context context;

    /**
     * Static, so one value is shared by every instance; each SendEmail resets it to 0 before it
     * runs.
     */
    private static int counter = 0;
    private EditText etVerificationCode;
    private Button btResendCode, btSubmitCode;
    private String verificationCode;
    private UserRepository userRepository = new UserRepository();
    /**
     * Guards the HomeActivity launch so one instance starts it at most once, even if
     * taskAfterMailSend runs more than once.
     */
    private boolean firstTime = true;
    /**
     * Chooses the flow: true sends the sign-up mails to user and admin, false sends only the
     * verification code.
     */
    private boolean isSignUpSuccessful;
    private User user;

    /**
     * Building the object sends the first request, so callers need no further call; user must be
     * non-null because its email and name are read right away.
     */
    public RegVerificationEmailSend(Context con, User user, String verificationCode, boolean isSignUpSuccessful) {
        this.user = user;
        this.context = con;
        this.verificationCode = verificationCode;
        this.isSignUpSuccessful = isSignUpSuccessful;
        checkInternetAndSendMail();
    }

    private void checkInternetAndSendMail() {
        if (isSignUpSuccessful) {
            sendVolleyApiRequestUser();
        } else {
            resendVerificationCode();
        }
    }

    /**
     * Request id 1 tells onApiCallSuccess to chain on to the admin mail; the progress dialog is
     * attached before sendJsonRequest so it covers the call.
     */
    private void sendVolleyApiRequestUser() {
        VolleyApiRequest volleyApiRequestUser = new SendVolleyApiRequestNoResponseValidation(context,
                WebUrls.getEmailUrl(user.getEmail(), EmailBody.getUsernamePassEmailBody(user), "Smart Home Sign Up Confirmation"),
                null,
                Request.Method.POST,
                this,
                1);
        volleyApiRequestUser.setProgressDialog(CommonDialogs.getApiCallProgressDialog(context));
        volleyApiRequestUser.sendJsonRequest();

    }

    /**
     * Request id 2 is sent only after request 1 succeeds, and its success ends the sign-up flow.
     */
    private void sendVolleyApiRequestAdmin() {
        VolleyApiRequest volleyApiRequestAdmin = new SendVolleyApiRequestNoResponseValidation(context,
                WebUrls.getEmailUrl("admin@mailhost.example", EmailBody.getUserInfoEmailBodyForAdmin(user), "User Information of Smart Home App User: "),
                null,
                Request.Method.POST,
                this,
                2);
        volleyApiRequestAdmin.setProgressDialog(CommonDialogs.getApiCallProgressDialog(context));
        volleyApiRequestAdmin.sendJsonRequest();

    }

    /**
     * Request id 3 carries the username, the stored code and the email; its success only shows a
     * confirmation.
     */
    private void resendVerificationCode() {
        VolleyApiRequest volleyRequest = DataSendingRequestGenerator.getVerificationCodeEmailSendVolleyRequest(context,
                user.getUserName(),
                verificationCode,
                user.getEmail(),
                this,
                3);
        volleyRequest.setProgressDialog(CommonDialogs.getApiCallProgressDialog(context));
        volleyRequest.sendJsonRequest();
    }

    /**
     * Ids other than 1, 2 and 3 are ignored. On success the chain runs 1 to 2 to
     * taskAfterMailSend, and 3 ends in a message.
     */
    @Override
    public void onApiCallSuccess(int reqId, JSONObject responseJson) throws JSONException {
        if (reqId == 1) {
            sendVolleyApiRequestAdmin();
        } else if (reqId == 2) {
            taskAfterMailSend();
        } else if (reqId == 3) {
            CommonDialogs.showMessage(context, "Verification code has been successfully sent to your registered email", "Ok", null);
        }
    }

    /**
     * For ids 1 and 2, both fallback mails (admin and user) are started. taskAfterMailSend then
     * runs at once, because execute() returns before the background mail is sent.
     */
    @Override
    public void onApiCallFailure(int reqId, JSONObject responseJson) throws JSONException {
        if (reqId == 1) {
            new SendEmail(isSignUpSuccessful, "admin").execute();
            new SendEmail(isSignUpSuccessful, "user").execute();
            CustomLog.print("failed");
            taskAfterMailSend();
        } else if (reqId == 2) {
            new SendEmail(isSignUpSuccessful, "admin").execute();
            new SendEmail(isSignUpSuccessful, "user").execute();
            CustomLog.print("failed");
            taskAfterMailSend();
        } else if (reqId == 3) {
            // In the resend flow SendEmail ignores the target string and sends the verification
            // mail. taskAfterMailSend then shows the confirmation message, because
            // isSignUpSuccessful is false.
            new SendEmail(isSignUpSuccessful, "").execute();
            taskAfterMailSend();
        }
    }

    /**
     * Transport errors get the same handling as API failures, per request id.
     */
    @Override
    public void onApiCallError(int reqId, VolleyError error) {
        if (reqId == 1) {
            new SendEmail(isSignUpSuccessful, "admin").execute();
            new SendEmail(isSignUpSuccessful, "user").execute();
            CustomLog.print("erorr");
            taskAfterMailSend();
        } else if (reqId == 2) {
            new SendEmail(isSignUpSuccessful, "admin").execute();
            new SendEmail(isSignUpSuccessful, "user").execute();
            CustomLog.print("failed");
            taskAfterMailSend();
        } else if (reqId == 3) {
            new SendEmail(isSignUpSuccessful, "").execute();
            taskAfterMailSend();
        }
    }

    private void taskAfterMailSend(){
        if (isSignUpSuccessful) {
            // Earlier stored data is cleared before the new user is saved, so the update is not
            // mixed with leftovers.
            InsertNewUserData.clearAllPreviousData();
            // The password is encrypted before updateUser, so the repository holds the encrypted
            // form.
            user.setPassword(EncryptionDecryption.encryptString(user.getPassword(), "ENCRYPTION_KEY_PLACEHOLDER"));;
            userRepository.updateUser(user, true);
            ((RegVerification)context).finish();

            if (firstTime) {
                firstTime = false;
                Intent loginIntent = new Intent(context, HomeActivity.class);
                context.startActivity(loginIntent);
            }
        } else {
            CommonDialogs.showMessage(context, "Verification code has been successfully sent to your registered email", "Ok", null);
        }
    }
    /**
     * Compares the trimmed input with the stored code. Empty input and a mismatch set different
     * field errors, and only an exact match clears the error and returns true.
     */
    private boolean isCodeOk() {
        boolean isValid = false;

        String verificationCode = etVerificationCode.getText().toString().trim();
        if (verificationCode.equals("")) {
            etVerificationCode.setError("Please enter verification code");
        } else if (!verificationCode.equals(this.verificationCode)) {
            etVerificationCode.setError("Invalid code, please check again");
        } else {
            etVerificationCode.setError(null);
            isValid = true;
        }

        return isValid;
    }

    /**
     * Both callbacks only dismiss the dialog it was given, so either outcome closes the progress
     * dialog.
     */
    private class MailListener implements Response.Listener<JSONObject>, Response.ErrorListener {
        private Dialog dialog;
        private boolean isSignUpSuccessful;

        MailListener(Dialog dialog, Button resend, Button dismiss, boolean isSignUpSuccessful) {
            this.dialog = dialog;
            this.isSignUpSuccessful = isSignUpSuccessful;
        }

        @Override
        public void onErrorResponse(VolleyError error) {
            dialog.dismiss();
        }

        @Override
        public void onResponse(JSONObject response) {
            dialog.dismiss();
        }
    }

    /**
     * Sends one mail on a background thread with MailSender. In the sign-up flow "admin" picks the
     * admin mail and any other value the user mail. Otherwise the target is ignored and the
     * verification mail is sent.
     */
    public class SendEmail extends AsyncTask<Void, Void, Void> {
        private ProgressDialog dialog;
        private boolean isSignUpSuccessful;
        private String sendEmailTo;
        private MailListener listener;
        /**
         * Set in doInBackground and read in onPostExecute, which AsyncTask runs on the UI thread
         * after the background work ends.
         */
        private boolean isAdminMailSent = false, isUserMailSent = false, isRecoveryMailSent = false;

        public SendEmail(boolean isSignUpSuccessful, String sendEmailTo) {
            this.isSignUpSuccessful = isSignUpSuccessful;
            this.sendEmailTo = sendEmailTo;
        }

        @Override
        protected void onPreExecute() {
            // The dialog is always created, so the listener has one to dismiss, but it is shown
            // only in the resend flow; the sign-up fallback runs without a visible dialog.
            dialog = CommonDialogs.getApiCallProgressDialog(context);
            if (!isSignUpSuccessful) {
                dialog.show();
            }
            counter = 0;
        }

        @Override
        protected Void doInBackground(Void... params) {
            MailSender sender = new MailSender();
            // Created here rather than in the constructor, so it wraps the dialog that
            // onPreExecute has already made.
            listener = new MailListener(dialog, btResendCode, btSubmitCode, isSignUpSuccessful);

            if (isSignUpSuccessful) {
                if (sendEmailTo.equals("admin")) {
                    sendEmailToAdmin(sender);
                } else {
                    sendEmailToUser(sender);
                }
            } else {
                isRecoveryMailSent = sender.sendMail(context.getString(R.string.email_verification_subject),
                        EmailBody.getUserVerificationEmailBody(user, verificationCode),
                        user.getEmail(),
                        listener,
                        listener);
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void watt) {
            // Calls the listener with MailSender's default JSON, which dismisses the dialog; if
            // the condition is false the dialog is left as it is.
            if ((isAdminMailSent && isUserMailSent) || (isRecoveryMailSent)) {
                listener.onResponse(MailSender.defaultMailSentJson());
            }
        }

        private void sendEmailToAdmin(MailSender sender) {
            String emailBodyAdmin = EmailBody.getUserInfoEmailBodyForAdmin(user);
            // The admin subject has the username appended, for example "User Information of Smart
            // Home App User: alice".
            isAdminMailSent = sender.sendMail("User Information of Smart Home App User: " + user.getUserName(),
                    emailBodyAdmin,
                    "admin@mailhost.example",
                    listener,
                    listener);
        }

        private void sendEmailToUser(MailSender sender) {
            String emailBodyUser = EmailBody.getUsernamePassEmailBody(user);
            isUserMailSent = sender.sendMail("Smart Home Sign Up Confirmation",
                    emailBodyUser,
                    user.getEmail(),
                    listener,
                    listener);
        }
    }
}
