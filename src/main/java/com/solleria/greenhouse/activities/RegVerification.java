/*
 * Checks the verification code from sign-up, then either registers the user or resends the code.
 * The intent extras supply a Gson-serialized User and the expected code. Submit with a matching
 * code posts the encrypted user JSON to the registration API, and onApiCallSuccess then creates a
 * RegVerificationEmailSend. Resend skips the API and creates RegVerificationEmailSend directly.
 * SendEmail sends the mails in the background and passes a success JSON to MailListener, which
 * runs taskAfterMailSend at most once per run through the static counter; the sign-up branch saves
 * the user and opens the login screen.
 */
package com.solleria.greenhouse.activities;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.solleria.greenhouse.R;
import com.solleria.greenhouse.commonvalues.CommonDialogs;
import com.solleria.greenhouse.commonvalues.CommonTask;
import com.solleria.greenhouse.commonvalues.EmailBody;
import com.solleria.greenhouse.emailsender.MailSender;
import com.solleria.greenhouse.entities.CustomLog;
import com.solleria.greenhouse.entities.abstractFactoryImplementation.GetNewObject;
import com.solleria.greenhouse.entities.database.User;
import com.solleria.greenhouse.interfaces.VolleyApiRequest;
import com.solleria.greenhouse.interfaces.VolleyResponseActions;
import com.solleria.greenhouse.repositories.UserRepository;
import com.solleria.greenhouse.utils.CustomToast;
import com.solleria.greenhouse.utils.EncryptionDecryption;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RegVerification extends AppCompatActivity implements View.OnClickListener, VolleyResponseActions {
    private Button btSubmitCode;
    private Button btResendCode;
    private EditText etVerificationCode;
    private String verificationCode;
    private User user;
    private UserRepository userRepository;
    private boolean isSignUpSuccessful;
    /**
     * Shared across instances because it is static; SendEmail resets it in onPreExecute and
     * MailListener increments it on the first successful response.
     */
    private static int counter=0;

    public RegVerification() {
        userRepository=new UserRepository();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reg_verification);

        /* Initializes views and binds to onClick events */
        initViews();
        setOnClickListeners();
        // Must run after initViews because the debug prefill writes into etVerificationCode.
        getExtras();
    }

    /*
     *   Getting user information from intent
     */
    private void getExtras() {
        Bundle bundleExtra = getIntent().getExtras();
        /* getting user object */
        Gson gson=new Gson();
        // The extras must contain "registered_user_info" holding a User serialized as JSON, and
        // "verification_code".
        String userJson= (String) bundleExtra.get("registered_user_info");
        user=gson.fromJson(userJson,User.class);
        /* Getting verification code */
        verificationCode = (String) bundleExtra.get("verification_code");

        if (CustomLog.isDebug){
            etVerificationCode.setText(verificationCode);
        }
    }

    /*
     *   Initializes views from layout
     */
    private void initViews() {
        btSubmitCode = (Button) findViewById(R.id.bt_submit);
        btResendCode = (Button)findViewById(R.id.bt_resend);
        etVerificationCode = (EditText)findViewById(R.id.secret_code);
        etVerificationCode.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

                if (actionId== EditorInfo.IME_ACTION_DONE){
                    btSubmitCode.performClick();
                }

                // Returning false lets the keyboard's default Done handling continue after the
                // submit click.
                return false;
            }
        });
    }

    /*
     *   Binds onClick listener on specific views
     */
    private void setOnClickListeners() {
        btSubmitCode.setOnClickListener(this);
        btResendCode.setOnClickListener(this);
    }


    @Override
    public void onClick(View view) {

        switch (view.getId()){
            case R.id.bt_submit:
                // Only submit checks the code; resend sends without validation.
                if (isCodeOk()){
                    /* Check internet connection before mail sending */
                    checkInternetAndSendMail(true);
                }
                break;

            case R.id.bt_resend:
                /* Check internet connection before mail sending */
                checkInternetAndSendMail(false);
                break;

            default:
                break;
        }
    }

    /*
     *   Check internet connection before mail sending
     *   @param:
     *   isSignUpSuccessful: either mail for registration confirmation or recovery code is being sent
     */
    private void checkInternetAndSendMail(boolean isSignUpSuccessful) {

        if (CommonTask.isConnectedToInternet(this)) {
            if(isSignUpSuccessful)
            {
                try{
                    // Stored in the field so onApiCallSuccess, which runs later, can pass the same
                    // flag on.
                    this.isSignUpSuccessful = isSignUpSuccessful;
                    // Builds {"UserInfo":[user]}, then sends it only as the encrypted text under
                    // "encryptedString".
                    JSONArray userInfoJsonArray=new JSONArray().put(getUserJsonObject());
                    JSONObject finalJsonObject=new JSONObject().put("UserInfo",userInfoJsonArray);
                    JSONObject encryptedJson = new JSONObject().put("encryptedString",
                            EncryptionDecryption.encryptString(finalJsonObject.toString(), "<REGISTRATION_API_KEY>"));

                    // The activity is both context and response handler, so onApiCallSuccess,
                    // onApiCallFailure or onApiCallError receives the result of request id 1.
                    VolleyApiRequest volleyApiRequest=GetNewObject.getNewVolleyApiRequest(this, "http://api.example:20020/api/RegisterUser/", Request.Method.POST,
                            encryptedJson, this, 1);
                    volleyApiRequest.setProgressDialog(CommonDialogs.getApiCallProgressDialog(this));
                    volleyApiRequest.sendJsonRequest();

                }catch (JSONException | NullPointerException e){
                    // JSON or null-pointer failures are only printed, so no request goes out and
                    // nothing is shown to the user.
                    e.printStackTrace();
                }
            }
            else {
                // Resend path: the isSignUpSuccessful field is not updated here, only the false
                // argument is passed.
                new RegVerificationEmailSend(this,user,verificationCode,isSignUpSuccessful);
            }
        }
    }

    private JSONObject getUserJsonObject() throws JSONException {
        JSONObject userJson = new JSONObject();
        userJson.put("Email",user.getEmail());
        // Only this payload copy of the password is encrypted; the user object keeps its password
        // until taskAfterMailSend.
        userJson.put("Password",EncryptionDecryption.encryptString(user.getPassword(),"ENCRYPTION_KEY_PLACEHOLDER"));
        userJson.put("UserName",user.getUserName());
        userJson.put("MobileNumber",user.getMobileNumber());
        userJson.put("Country",user.getCountry());
        userJson.put("Sex",user.getSex());
        // Status flags are always sent as 0 for a new registration.
        userJson.put("LoginStatus",0);
        userJson.put("RegStatus",0);
        userJson.put("IsSynced",0);

        return userJson;
    }

    @Override
    public void onApiCallSuccess(int reqId, JSONObject response) throws JSONException {
        new RegVerificationEmailSend(this,user,verificationCode,isSignUpSuccessful);
    }

    @Override
    public void onApiCallFailure(int reqId, JSONObject responseJson) throws JSONException {
        // Failure and error responses show the same toast, and neither retries.
        new CustomToast(this).showToast("Connection Error","Could not connect to server",0);
    }

    @Override
    public void onApiCallError(int reqId, VolleyError error) {
        new CustomToast(this).showToast("Connection Error","Could not connect to server",0);
    }

    /*
     *   Actions on resend or password recovery mail sent successfully
     */
    private void taskAfterMailSend(boolean isSignUpSuccessful) {
        // Sign-up path: the password is encrypted before updateUser so the local database stores
        // the encrypted form, then this activity closes and the login screen starts with
        // FLAG_ACTIVITY_CLEAR_TASK.
        if (isSignUpSuccessful) {
            /* Update user information in the local database */
            user.setPassword(EncryptionDecryption.encryptString(user.getPassword(),"ENCRYPTION_KEY_PLACEHOLDER"));
            userRepository.updateUser(user,true);
            /* Redirect to login page */
            finish();
            Intent intent = new Intent(this,UserLoginActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
        } else {
            CommonDialogs.showMessage(this,"Verification code has been successfully sent to your registered email","Ok",null);
        }
    }

    /*
     *   check if the submitted verification code is valid
     */
    private boolean isCodeOk(){
        boolean isCodeOk=false;
        /* Get submitted verification code */
        String code = etVerificationCode.getText().toString().trim();

            // The empty check comes first so a blank entry gets its own message; the later
            // comparison is exact and case-sensitive on the trimmed input.
            if (code.equals("")){
            etVerificationCode.setError("Please enter verification code");
        }
        else if (!code.equals(verificationCode)){
            etVerificationCode.setError("Invalid code, please check again");
        }
        /* Verification code is ok */
        else {
            isCodeOk=true;
            // Clearing the error removes a message left by an earlier failed attempt.
            etVerificationCode.setError(null);
        }

        return isCodeOk;
    }

    /**
     *   Listener for email sending
     */
    private class MailListener implements Response.Listener<JSONObject>, Response.ErrorListener{
        private Dialog dialog;
        /**
         * Captured per listener so the follow-up action matches the request that created it.
         */
        private boolean isSignUpSuccessful;

        MailListener(Dialog dialog, Button resend, Button dismiss, boolean isSignUpSuccessful){
            this.dialog = dialog;
            this.isSignUpSuccessful = isSignUpSuccessful;
        }

        @Override
        public void onErrorResponse(VolleyError error) {
            dialog.dismiss();
            /* Show error for error in mail sending */
            MailSender.mailSendingError(RegVerification.this);
        }

        @Override
        public void onResponse(JSONObject response){
            dialog.dismiss();
            try {
                /* If mail has been sent successfully */
                if (response.getBoolean("Status")&&counter<=0){
                    counter++;
                    RegVerification.this.taskAfterMailSend(isSignUpSuccessful);
                }
                /* If mail sending is not successful */
                else {
                    /* Show error for error in mail sending */
                    MailSender.mailSendingError(RegVerification.this);
                }
            } catch (JSONException e) {
                /* Show error for error in mail sending */
                MailSender.mailSendingError(RegVerification.this);
                e.printStackTrace();
            }
        }
    }

    /*
     *   Sending mail to server while signing up user or recover
     *   forgotten password
     */
    private class SendEmail extends AsyncTask<Void,Void,Void> {
        private ProgressDialog dialog;
        private MailListener listener;
        /**
         * Filled from sendMail's return values and read in onPostExecute.
         */
        private boolean isAdminMailSent = false, isUserMailSent = false, isRecoveryMailSent = false;
        private boolean isSignUpSuccessful;

        public SendEmail(boolean isSignUpSuccessful){
            this.isSignUpSuccessful = isSignUpSuccessful;
        }

        @Override
        protected void onPreExecute() {
            /*Create progress dialog */
            dialog = new ProgressDialog(RegVerification.this,R.style.TransparentDialogTheme);
            dialog.setProgressStyle(android.R.style.Widget_ProgressBar_Small);
            dialog.setCancelable(false);
            /*Show dialog */
            dialog.show();
            // Resetting here lets the next successful response trigger taskAfterMailSend again.
            counter=0;

        }

        @Override
        protected Void doInBackground(Void... voids) {
            MailSender mailSender = new MailSender();
            // The listener closes the progress dialog on response or error, and carries the
            // sign-up flag to taskAfterMailSend.
            listener = new MailListener(dialog,btResendCode,btSubmitCode,isSignUpSuccessful);

            /* If its a sign up request */
            if (isSignUpSuccessful){
                /* get Mail body  */
                String adminEmailBody = EmailBody.getUserInfoEmailBodyForAdmin(user);
                String emailBody = EmailBody.getUsernamePassEmailBody(user);

                /* Sending mail, user info to admin */
                isAdminMailSent = mailSender.sendMail("User Information of Smart Home App User: "+user.getUserName(),
                        adminEmailBody,"admin@company.example",listener,listener);

                /* Send user signup confirmation email */
                isUserMailSent = mailSender.sendMail("Smart Home Sign Up Confirmation",emailBody,user.getEmail(),listener,listener);
            }
            /* Else its a password recovery request */
            else {
                // For recovery the mail body is just the verification code.
                isRecoveryMailSent = mailSender.sendMail(RegVerification.this.getString(R.string.email_verification_subject),verificationCode,user.getEmail(),listener,listener);
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            /* Send response to volley listener mimicking a volley api response */
            if ((isAdminMailSent==true && isUserMailSent==true) || isRecoveryMailSent==true){
                listener.onResponse(MailSender.defaultMailSentJson());
            }
        }
    }


}
