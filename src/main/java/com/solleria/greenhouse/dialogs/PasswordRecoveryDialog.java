/*
 * Shows a password-recovery dialog that takes an email, finds the matching account locally or
 * through the backend, and mails that account's decrypted password. The Submit listener sets the
 * shared userInfo and then does one of two things: it sends request 1 (a backend lookup), or it
 * goes straight to request 2 (an email sent through a web endpoint). The three callbacks dispatch
 * on these ids, so a successful request 1 leads into request 2. When request 2 fails or cannot
 * connect, the MailSend task sends the email from the device. Its MailListener then closes the
 * dialog, re-enables the buttons and reports the outcome.
 */
package com.solleria.greenhouse.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.os.AsyncTask;
import android.text.InputType;
import android.util.Patterns;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.solleria.greenhouse.R;
import com.solleria.greenhouse.api.WebApi.WebUrls;
import com.solleria.greenhouse.commonvalues.CommonDialogs;
import com.solleria.greenhouse.emailsender.MailSender;
import com.solleria.greenhouse.entities.abstractFactoryImplementation.GetNewObject;
import com.solleria.greenhouse.entities.database.User;
import com.solleria.greenhouse.interfaces.VolleyApiRequest;
import com.solleria.greenhouse.interfaces.VolleyResponseActions;
import com.solleria.greenhouse.repositories.UserRepository;
import com.solleria.greenhouse.utils.CustomToast;
import com.solleria.greenhouse.utils.EncryptionDecryption;
import com.solleria.greenhouse.utils.dataSendingToServer.DataSendingRequestGenerator;

import org.json.JSONException;
import org.json.JSONObject;

public class PasswordRecoveryDialog implements VolleyResponseActions {

    private Dialog alertDialog;
    private EditText email;
    private Button resendButton;
    private Button dismissButton;
    /**
     * Set by each Submit click from the local repository lookup. The device fallback in
     * sendEmailFromLocal reads it later, so it holds the account from the most recent click.
     */
    private User userInfo;
    private Context context;

    public PasswordRecoveryDialog() {
    }

    /**
     * Must run before any callback fires, because it stores the context and builds every view the
     * callbacks touch. The verification layout is reused: its code field becomes the email input,
     * and its resend and submit buttons become Cancel and Submit.
     */
    public void showPasswordResetDialog(final Context context) {
        this.context = context;
        alertDialog = new Dialog(context);
        alertDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        alertDialog.setContentView(R.layout.activity_reg_verification);
        ((TextView) alertDialog.findViewById(R.id.tv_verification_code_email)).setText("Enter your registered email to recover password");
        email = (EditText) alertDialog.findViewById(R.id.secret_code);
        email.setHint("Email");
        email.setInputType(InputType.TYPE_TEXT_VARIATION_WEB_EMAIL_ADDRESS);
        dismissButton = (Button) alertDialog.findViewById(R.id.bt_resend);
        dismissButton.setText("Cancel");
        dismissButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
            }
        });
        resendButton = (Button) alertDialog.findViewById(R.id.bt_submit);
        resendButton.setText("Submit");
        resendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String emailAddress = email.getText().toString().trim();
                userInfo = new UserRepository().getUserInfoFromEmail(emailAddress);
                if (emailAddress.equals(""))
                    email.setError("Please enter your registered email");
                else if (!android.util.Patterns.EMAIL_ADDRESS.matcher(emailAddress).matches()) {
                    email.setError("Please enter valid email");
                } else if (!emailAddress.equals(userInfo.getEmail())) { // if user is not registered at local db, then send request to bac-end
                    // Id 1 marks the backend lookup, and this dialog receives its reply in the
                    // callbacks below. The buttons stay enabled while it is pending.
                    VolleyApiRequest volleyApiRequest = DataSendingRequestGenerator.getPassRecoveryRequest(context, PasswordRecoveryDialog.this, emailAddress, 1);
                    volleyApiRequest.sendJsonRequest();
                } else {
                    // Both buttons stay disabled while the email is being sent, which blocks a
                    // second send or a cancel. The request 2 success branch and MailListener turn
                    // them back on.
                    resendButton.setEnabled(false);
                    dismissButton.setEnabled(false);
                    sendPasswordResetEmail(emailAddress, userInfo.getUserName(), userInfo.getPassword());
                }
            }
        });
        alertDialog.show();
    }

    /**
     * The third argument goes through EncryptionDecryption.decryptString before it is put in the
     * body, so callers pass the stored encrypted form, whether it comes from the local User or
     * from the backend's Password field. Id 2 routes the reply to the callbacks, and a progress
     * dialog is shown while the request runs.
     */
    private void sendPasswordResetEmail(String emailAddress, String userFullName, String decryptedPass) {
        VolleyApiRequest volleyApiRequest = GetNewObject.getNewVolleyApiRequestNoResponseValidation(context, WebUrls.getEmailUrl(emailAddress, getPassResetEmailBody(userFullName, EncryptionDecryption.decryptString(decryptedPass, "ENCRYPTION_KEY_PLACEHOLDER")), context.getString(R.string.pass_resend_subject)),
                Request.Method.POST, null, this, 2);

        volleyApiRequest.setProgressDialog(CommonDialogs.getApiCallProgressDialog(context));
        volleyApiRequest.sendJsonRequest();
    }

    /**
     * Concatenates the user name and password into fixed HTML markup, so both appear verbatim in
     * the message.
     */
    private String getPassResetEmailBody(String userFullName, String decryptedPassword) {
        return "<div style=\"padding-left:10px; font-size:0.9em;\">We do care for you</div><div style=\"text-align: center; color:white; background-color:#00cc00; font-size:25; padding:5px;\">Thanks for stayting with us!</div><br><div style=\"padding-left:10px;\"><b>Hi " + userFullName + ",</b><br>Your password for Smart Home app is: " + decryptedPassword + "<br> <br> <br>Thanks, <br>Team Smart Home <br> <br><div style=\"color:#8c8c8c;\">Example Company " +
                "\u00a9" + " 2016 <br>Sample Street 1, 12345 Sampletown, Germany <br>Telephone : +49 (0) 00/0000000-00, Cell : +49 (0) 00000000000, Email : info@company.example</div></div>";
    }

    @Override
    public void onApiCallSuccess(int reqId, JSONObject responseJson) throws JSONException {
        // The recipient is read again from the input field rather than kept from the click, so the
        // field's current text receives the email.
        if (reqId == 1) {
            // calls to send pass reset email
            sendPasswordResetEmail(email.getText().toString().trim(), responseJson.getJSONObject("data").getString("UserName"), responseJson.getJSONObject("data").getString("Password"));
        } else if (reqId == 2) {
            // if email is sent successfully from backend (i.e. account is registered at backend)
            alertDialog.dismiss();
            resendButton.setEnabled(true);
            dismissButton.setEnabled(true);
            CommonDialogs.showMessage(context, "User info has been successfully sent to your registered email, please check inbox and " +
                    "login.", "Ok", null);
        }
    }

    @Override
    public void onApiCallFailure(int reqId, JSONObject responseJson) throws JSONException {
        // For the lookup, a failure means the backend does not recognise the email, so only an
        // input error is shown and nothing else is tried.
        if (reqId == 1)
            email.setError("Email is not registered");
        else if (reqId == 2) {
            // the backend failed to send the email, so send it from the device
            sendEmailFromLocal(userInfo);
        }
    }

    @Override
    public void onApiCallError(int reqId, VolleyError error) {
        // A connection error on the lookup only shows a toast. No device-side send is tried here
        // because request 2 has not been started.
        if (reqId == 1) {
            CustomToast.makeText(context, "Could not connect to server", Toast.LENGTH_SHORT).show();
        } else if (reqId == 2) {
            // could not connect to backend, so send the email from the device
            sendEmailFromLocal(userInfo);
        }
    }

    /**
     * Uses the locally stored User, not backend data, so the fallback runs only when the local
     * record has a non-empty email. Otherwise a toast is shown and the buttons are left unchanged.
     * The recipient is the current input text.
     */
    private void sendEmailFromLocal(User userInfo) {
        if (!userInfo.getEmail().equals(""))
            new MailSend(alertDialog, getPassResetEmailBody(userInfo.getUserName(), EncryptionDecryption.decryptString(userInfo.getPassword(), "ENCRYPTION_KEY_PLACEHOLDER")), context.getString(R.string.pass_resend_subject), email.getText().toString().trim(), resendButton, dismissButton)
                    .execute();
        else
            CustomToast.makeText(context, "Could not connect to server", Toast.LENGTH_SHORT).show();
    }

    /**
     * Runs MailSender.sendMail off the main thread and shows the dialog's progress bar in the
     * meantime. As a static nested class it holds only the views passed in, not the outer object.
     */
    private static class MailSend extends AsyncTask<Void, Void, Void> {

        /**
         * Written by doInBackground and read by onPostExecute, which AsyncTask calls afterwards on
         * the main thread.
         */
        boolean isMailSent = false;
        private Dialog dialog;
        private ProgressBar userLoginProgressBar;
        private String body;
        private String subject;
        private String address;
        private MailListener listener;
        private Button resend;
        private Button dismiss;

        public MailSend(Dialog alertDialog, String email_body, String subject, String email, Button resendButton, Button dismissButton) {
            this.dialog = alertDialog;
            this.body = email_body;
            this.subject = subject;
            this.address = email;
            this.resend = resendButton;
            this.dismiss = dismissButton;

            // progress bar
            userLoginProgressBar = (ProgressBar) alertDialog.findViewById(R.id.resendCodeProgressBar);
        }

        @Override
        protected void onPreExecute() {
            userLoginProgressBar.setVisibility(View.VISIBLE);
        }

        @Override
        protected Void doInBackground(Void... params) {
            MailSender mailSender = new MailSender();
            listener = new MailListener(dialog, resend, dismiss);
            // The same listener is passed as both the success and the error listener, so whatever
            // MailSender reports reaches MailListener.
            isMailSent = mailSender.sendMail(subject, body, address, listener, listener);
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            // Only a successful send is reported here, by feeding MailSender's default JSON to
            // onResponse. When sendMail returns false, this method does nothing.
            if (isMailSent) {
                listener.onResponse(MailSender.defaultMailSentJson());
            }
        }
    }

    /**
     * Both callbacks close the dialog and re-enable its buttons before reporting, so the UI ends
     * in the same state whatever the outcome.
     */
    private static class MailListener implements Response.Listener<JSONObject>, Response.ErrorListener {

        private Dialog dialog;
        private Button resend;
        private Button dismiss;

        MailListener(Dialog dialog, Button resendButton, Button dismissButton) {
            this.dialog = dialog;
            this.resend = resendButton;
            this.dismiss = dismissButton;
        }

        @Override
        public void onErrorResponse(VolleyError error) {
            dialog.dismiss();
            resend.setEnabled(true);
            dismiss.setEnabled(true);
            MailSender.mailSendingError(dialog.getContext());
        }

        @Override
        public void onResponse(JSONObject response) {
            dialog.dismiss();
            resend.setEnabled(true);
            dismiss.setEnabled(true);
            try {
                // A reply without a boolean Status field throws JSONException and is reported like
                // a failed send.
                if (response.getBoolean("Status"))
                    CommonDialogs.showMessage(dialog.getContext(), "User info has been successfully sent to your " +
                            "registered email, please check inbox and login.", "Ok", null);
                else
                    MailSender.mailSendingError(dialog.getContext());
            } catch (JSONException e) {
                MailSender.mailSendingError(dialog.getContext());
                e.printStackTrace();
            }
        }
    }
}
