/*
 * Signs a user in by checking the typed email and password first against the locally stored user
 * and, when no local user matches, against the server. A click on the sign-in button validates
 * both fields and encrypts the password. It then loads the matching record through UserRepository
 * into the shared fields userInfo, passWordFromDb, userNameFromDb and name, and either opens the
 * home screen or sends a login request whose outcome arrives in onApiCallSuccess, onApiCallFailure
 * or onApiCallError. A successful server reply is stored locally, and once its inserter reports
 * success the user is reloaded by email and the home screen opens. Touches outside a focused text
 * field hide the keyboard, and the back key closes the application.
 */
package com.solleria.greenhouse.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.solleria.greenhouse.R;
import com.solleria.greenhouse.commonvalues.CommonTask;
import com.solleria.greenhouse.dialogs.PasswordRecoveryDialog;
import com.solleria.greenhouse.entities.CustomLog;
import com.solleria.greenhouse.entities.abstractFactoryImplementation.GetNewObject;
import com.solleria.greenhouse.entities.database.User;
import com.solleria.greenhouse.interfaces.InsertDataFromJson;
import com.solleria.greenhouse.interfaces.Observer;
import com.solleria.greenhouse.interfaces.VolleyApiRequest;
import com.solleria.greenhouse.interfaces.VolleyResponseActions;
import com.solleria.greenhouse.repositories.UserRepository;
import com.solleria.greenhouse.utils.CustomToast;
import com.solleria.greenhouse.utils.EncryptionDecryption;
import com.solleria.greenhouse.utils.dataSendingToServer.DataSendingRequestGenerator;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class UserLoginActivity extends AppCompatActivity implements View.OnClickListener, VolleyResponseActions {

    private EditText etUserName, etPassword;
    private TextView tvCantAccess, tvSignUp, tvLoginErrorMessage;
    /**
     * Filled only by getRequiredInformationFromDb, so between sign-in attempts these keep the
     * values loaded by the previous attempt.
     */
    private String passWordFromDb;
    private String userNameFromDb;
    private Button btSignIn;
    private String isLoogedOut = "";
    String value, name;
    User userInfo;
    private UserRepository userRepository = new UserRepository();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.user_login);
        initViewControls();
    }

    private void initViewControls() {

        tvCantAccess = (TextView) findViewById(R.id.tvCantAccess);
        String termsText = "<font color='#8BC34A'> Can't access </font>" + "<font color='#FFFFFF'>  your account ?</font>";
        tvCantAccess.setText(Html.fromHtml(termsText), TextView.BufferType.SPANNABLE);

        tvSignUp = (TextView) findViewById(R.id.tv_sign_up);
        tvSignUp.setText(Html.fromHtml("<font color='#FFFFFF'>New to Smart Home? </font><font color='#8BC34A'>Sign Up</font>"), TextView.BufferType.SPANNABLE);

        etUserName = (EditText) findViewById(R.id.etUserName);
        etPassword = (EditText) findViewById(R.id.etPassword);
        // Returning false lets the keyboard's own handling of the action run after the sign-in
        // click.
        etPassword.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    // btSignIn is assigned only further down, but this listener runs only on a
                    // later keyboard action, by which time the field is set.
                    btSignIn.performClick();
                }
                return false;
            }
        });

        btSignIn = (Button) findViewById(R.id.btSignIn);

        btSignIn.setOnClickListener(this);
        tvSignUp.setOnClickListener(this);
        tvCantAccess.setOnClickListener(this);

        tvLoginErrorMessage = (TextView) findViewById(R.id.login_error_message);
    }

    @Override
    public void onClick(View v) {
        // Runs for every click, including sign-up and recovery, and on the sign-in path userInfo
        // is replaced again by getRequiredInformationFromDb.
        userInfo = userRepository.getUserInfoFromEmail(etUserName.getText().toString());
        switch (v.getId()) {
            case R.id.btSignIn:
                if (etUserName.getText().toString().equals("")) {
                    etUserName.setError(getString(R.string.username_blank_error));
                } else if (etPassword.getText().toString().equals("")) {
                    etPassword.setError(getString(R.string.password_blank_error));
                } else if (passWordFromDb != null && !passWordFromDb.equals("") && !etPassword.getText().toString().equals(passWordFromDb)) {
                    etPassword.setError("Opps! you have entered wrong password");
                } else {
                    etUserName.setError(null);
                    etPassword.setError(null);
                    String password = etPassword.getText().toString().trim();
                    String encryptedPassword = EncryptionDecryption.encryptString(password, "ENCRYPTION_KEY_PLACEHOLDER");

                    // Replaces userInfo with the record for this email and encrypted password; its
                    // fields are trimmed there, so the repository must return a user whose strings
                    // are non-null.
                    getRequiredInformationFromDb(etUserName.getText().toString().trim(), encryptedPassword.trim());
                    CustomLog.print("pass en login");
                    // An empty email on the loaded record means no local match, so the server is
                    // asked; with no connection the click does nothing further.
                    if (userInfo.getEmail().equals("")) {
                        if (CommonTask.isConnectedToInternet(this)) {
                            CustomLog.print("vd get data from server");
                            // Request id 1 is passed through, and this activity receives the
                            // response callbacks.
                            VolleyApiRequest volleyApiRequest = DataSendingRequestGenerator.getLoginVolleyApiRequest(this,
                                    etUserName.getText().toString().trim(), encryptedPassword, this, 1);
                            volleyApiRequest.sendJsonRequest();
                        }
                    } else {
                        // A local match needs the typed name to equal the stored email and the
                        // stored password to be null or equal to the encrypted input; any other
                        // case shows the error text.
                        if (etUserName.getText().toString().trim().equals(userNameFromDb)) {
                            if (passWordFromDb == null || encryptedPassword.trim().equals(passWordFromDb.trim())) {
                                CustomLog.print("vd get data from db");
                                startHomeActivity();
                            } else {
                                tvLoginErrorMessage.setVisibility(View.VISIBLE);
                            }
                        } else {
                            tvLoginErrorMessage.setVisibility(View.VISIBLE);
                        }
                    }
                }
                break;
            case R.id.tvCantAccess:
                if (CommonTask.isConnectedToInternet(this))
                    new PasswordRecoveryDialog().showPasswordResetDialog(this);
                break;
            case R.id.tv_sign_up:

                Intent userProfileIntent = new Intent(this, UserRegistrationActivity.class);
                startActivity(userProfileIntent);
                break;
        }

    }

    /**
     * Marks the stored user through updateUser before leaving, and finishAffinity closes this
     * task's activities so back from home cannot return here.
     */
    private void startHomeActivity() {
        userRepository.updateUser(userInfo,true);
        Intent homeIntent = new Intent(this, HomeActivity.class);
        startActivity(homeIntent);
        finishAffinity();
    }


    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onBackPressed() {
        // Back closes the whole application instead of going to a previous screen.
        CommonTask.closeApplication(this);
    }


    private void getRequiredInformationFromDb(String email, String encryptedPassword) {
        // The password is compared here already encrypted, so a local lookup matches only if the
        // stored value was encrypted the same way.
        userInfo = userRepository.getUserInfo(email, encryptedPassword);
        passWordFromDb = userInfo.getPassword().trim();
        userNameFromDb = userInfo.getEmail().trim();
        name = userInfo.getUserName().trim();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // The view with focus decides whether the keyboard should be hidden; the event itself is
        // always passed on at the end.
        View v = getCurrentFocus();

        // Hide the keyboard when touching outside the focused text field
        if (v != null && (ev.getAction() == MotionEvent.ACTION_UP || ev.getAction() == MotionEvent.ACTION_MOVE)
                && v instanceof EditText && !v.getClass().getName().startsWith("android.webkit.")) {
            int scrcoords[] = new int[2];
            v.getLocationOnScreen(scrcoords);
            // Converts the raw screen point into the field's parent coordinates, for example field
            // at screen x 100 with left 20 and a touch at raw x 90 gives 90 + 20 - 100 = 10, which
            // is left of 20, so the keyboard hides.
            float x = ev.getRawX() + v.getLeft() - scrcoords[0];
            float y = ev.getRawY() + v.getTop() - scrcoords[1];

            if (x < v.getLeft() || x > v.getRight() || y < v.getTop() || y > v.getBottom()) {
                hideKeyboard(this);
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    public static void hideKeyboard(Activity activity) {
        // Uses the decor view's window token, so the keyboard hides whichever field holds focus;
        // the null checks make a missing window a no-op.
        if (activity != null && activity.getWindow() != null && activity.getWindow().getDecorView() != null) {
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(activity.getWindow().getDecorView().getWindowToken(), 0);
        }
    }


    @Override
    public void onApiCallSuccess(int reqId, JSONObject responseJson) throws JSONException {
        // Missing "data" makes getJSONObject throw JSONException, which this method passes to its
        // caller.
        InsertDataFromJson userInfoParser = GetNewObject.getNewInsertNewUserWithProgressDialog(responseJson.getJSONObject("data"), this);
        // A user JSON that cannot be parsed gives no inserter; the account is reported as broken.
        if (userInfoParser == null) {
            new CustomToast(this).showToast("problem found!", "The account you have trying to sign in is malfunctioned. please sign up again.", Toast.LENGTH_LONG);
            return;
        }
        // The observer is registered before insertData so it is in place when insertion reports
        // its result; a false result shows nothing.
        userInfoParser.setObserver(new Observer() {
            @Override
            public void onUpdate(boolean result, Object... dataUserId) {
                if (result) {
                    userInfo = userRepository.getUserInfoFromEmail(etUserName.getText().toString().trim());
                    // An id of 0 means no stored row exists for the email even after insertion, so
                    // the account is reported as broken instead of signing in.
                    if (userInfo.getId() == 0) {
                        new CustomToast(UserLoginActivity.this).showToast("problem found!", "The account you have trying to sign in is malfunctioned. please sign up again.", Toast.LENGTH_LONG);
                    } else {
                        startHomeActivity();
                    }
                }
            }
        });
        // Existing stored data is cleared before the server user is inserted.
        userInfoParser.clearData();
        userInfoParser.insertData();
    }

    @Override
    public void onApiCallFailure(int reqId, JSONObject responseJson) throws JSONException {
        // Only a 404 status under MESSAGE shows a message; any other failure status is silent, and
        // equals(404) holds only when the status is stored as an integer.
        if (responseJson.getJSONObject("MESSAGE").get("HTTP_STATUS").equals(404)) {
            CustomToast.makeText(this, "Opps! You have entered wrong username or password", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onApiCallError(int reqId, VolleyError error) {
        // Every Volley error, whatever its cause, gives the same connection message, and no retry
        // is made.
        CustomToast.makeText(this, "Could not connect to server", Toast.LENGTH_SHORT).show();
    }
}
