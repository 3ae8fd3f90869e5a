/*
 * Lets the logged-in user change their password. Fields are checked one at a time when focus
 * leaves them, and all together on submit; each check sets or clears an error on its EditText and
 * returns whether it passed. The current password is checked by encrypting the typed text and
 * comparing it with the stored value on the cached user. On a valid submit the encrypted new
 * password is sent to the server. On success it is also stored locally and the user is signed out
 * to log in again; failures only show a toast.
 */
package com.solleria.greenhouse.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.solleria.greenhouse.R;
import com.solleria.greenhouse.activities.HomeActivity;
import com.solleria.greenhouse.commonvalues.CommonTask;
import com.solleria.greenhouse.commonvalues.LoggedInUser;
import com.solleria.greenhouse.entities.ConnectionObserverManager;
import com.solleria.greenhouse.entities.database.User;
import com.solleria.greenhouse.interfaces.VolleyApiRequest;
import com.solleria.greenhouse.interfaces.VolleyResponseActions;
import com.solleria.greenhouse.repositories.UserRepository;
import com.solleria.greenhouse.utils.CustomToast;
import com.solleria.greenhouse.utils.EncryptionDecryption;
import com.solleria.greenhouse.utils.dataSendingToServer.DataSendingRequestGenerator;

import org.json.JSONException;
import org.json.JSONObject;

public class ChangePasswordFragment extends Fragment implements View.OnClickListener, View.OnFocusChangeListener, VolleyResponseActions {
    private EditText etCurPass, etNewPass, etConfNewPass;
    private Button btChangePassword;
    private HomeActivity homeActivity;
    private User userInfo;
    private ConnectionObserverManager ob;
    private UserRepository userRepository = new UserRepository();
    private TextView activityNametv;
    private ImageView backButton;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.change_password, container, false);
        initViewControls(view);
        homeActivity = (HomeActivity) getActivity();
        new UserRepository();
        // Cached once per view creation; the validators and the success callback read this user
        // later.
        userInfo = LoggedInUser.userHomeLink.getUser();
        CommonTask.setupUI(view, getActivity());

        return view;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void initViewControls(View view) {
        etCurPass = (EditText) view.findViewById(R.id.etCurPass);
        etCurPass.setImeOptions(EditorInfo.IME_ACTION_NEXT);

        etNewPass = (EditText) view.findViewById(R.id.etNewPass);
        etNewPass.setImeOptions(EditorInfo.IME_ACTION_NEXT);

        etConfNewPass = (EditText) view.findViewById(R.id.etConfNewPass);
        etConfNewPass.setImeOptions(EditorInfo.IME_ACTION_DONE);
        btChangePassword = (Button) view.findViewById(R.id.btChangePassword);
        btChangePassword.setOnClickListener(this);

        etCurPass.setOnFocusChangeListener(this);
        etNewPass.setOnFocusChangeListener(this);
        // Any editor action on the confirm field, not only Done, triggers a submit. Returning
        // false lets the default IME handling run as well.
        etConfNewPass.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                btChangePassword.performClick();
                return false;
            }
        });

        etConfNewPass.setOnFocusChangeListener(this);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        CommonTask.setTitleAndEnableElement(homeActivity, R.string.change_password_title);
    }

    @Override
    public void onClick(View v) {
        // Every click goes through validation; btChangePassword is the only view that registers
        // this click listener.
        if (isChangePasswordFromValid()) {
            // The trimmed new password is encrypted before sending, the same way the typed current
            // password is encrypted for comparison.
            String newPasswordEncrypted = EncryptionDecryption.encryptString(etNewPass.getText().toString().trim(), "ENCRYPTION_KEY_PLACEHOLDER");
            try {
                // Request id 1 is passed along; the callbacks receive it as reqId but do not
                // branch on it.
                VolleyApiRequest volleyApiRequestPassChange = DataSendingRequestGenerator.getPassChangeRequest(homeActivity, this, LoggedInUser.userHomeLink.getUser().getEmail(), newPasswordEncrypted, 1);
                volleyApiRequestPassChange.sendJsonRequest();
            } catch (NullPointerException e) {
                e.printStackTrace();
            }
        }
    }

    private void startLoginActivity() {
        Toast.makeText(getActivity(), "Password change successful.Please log in with new password.", Toast.LENGTH_SHORT).show();
        // Signing out comes after the toast, so the user must log in again with the new password.
        homeActivity.signOut();
    }

    private boolean isChangePasswordFromValid() {

        // The && chain short-circuits, so once one check fails the later fields are not validated.
        // On submit, only the first failing field gets a fresh error.
        return (isCurrentPasswordFilledAndValid(userInfo)) && isNewPasswordFilled() && isConfirmPassFilled() && isNewAndConfirmPasswordSame();

    }

    private boolean isNewAndConfirmPasswordSame() {
        boolean valid = false;
        // Compares trimmed texts, so "abc " and "abc" count as matching.
        if (!etNewPass.getText().toString().trim().equals(etConfNewPass.getText().toString().trim())) {
            etConfNewPass.setError("Passwords don't match");

        } else {
            etConfNewPass.setError(null);
            valid = true;
        }
        return valid;
    }

    private boolean isConfirmPassFilled() {
        boolean valid = false;
        // Checks the raw text, so a value made only of spaces passes this check.
        if (etConfNewPass.getText().toString().equals("")) {
            etConfNewPass.setError("Confirm password required");

        } else {
            etConfNewPass.setError(null);
            valid = true;
        }
        return valid;
    }

    private boolean isNewPasswordFilled() {
        boolean valid = false;
        // The order is: empty, then fewer than 6 characters, then equal to the current password.
        // The length check uses the untrimmed text, so " abcde" (six characters with a leading
        // space) passes, although its trimmed form has five.
        if (etNewPass.getText().toString().equals("")) {
            etNewPass.setError("New password required");
        } else if (etNewPass.getText().toString().length() < 6) {
            etNewPass.setError("Minimum 6 characters required");
        } else if (etNewPass.getText().toString().trim().equals(etCurPass.getText().toString().trim())) {
            etNewPass.setError("Shouldn't be same as current password");
        } else {
            etNewPass.setError(null);
            valid = true;
        }
        return valid;
    }

    private boolean isCurrentPasswordFilledAndValid(User uinfo) {
        boolean valid = false;
        // A stored password is required, because trim is called on it below.
        String existingPassword = uinfo.getPassword();
        // Encryption runs before the emptiness check, so it also runs on empty input.
        String encryptedPassword = EncryptionDecryption.encryptString(etCurPass.getText().toString().trim(), "ENCRYPTION_KEY_PLACEHOLDER");
        if (etCurPass.getText().toString().equals("")) {
            etCurPass.setError("Current password required");
        } else if (!existingPassword.trim().equals(encryptedPassword.trim())) {
            etCurPass.setError("Current password is wrong");
        } else {
            etCurPass.setError(null);
            valid = true;
        }
        return valid;
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // A field is validated only when it loses focus; gaining focus does nothing.
        switch (v.getId()) {
            case R.id.etCurPass:
                if (!etCurPass.hasFocus()) {
                    isCurrentPasswordFilledAndValid(userInfo);
                }
                break;
            case R.id.etNewPass:
                if (!etNewPass.hasFocus()) {
                    isNewPasswordFilled();

                }
                break;
            case R.id.etConfNewPass:
                if (!etConfNewPass.hasFocus()) {
                    // The match check runs second and sets or clears the same field's error, so
                    // its result is what stays shown. For example, with both password fields
                    // empty, the "required" error is cleared again.
                    isConfirmPassFilled();
                    isNewAndConfirmPasswordSame();
                }
                break;
        }
    }

    @Override
    public void onApiCallSuccess(int reqId, JSONObject responseJson) throws JSONException {

        // Re-reads and re-encrypts the new password field, so the local copy matches what was sent
        // as long as the field has not been edited since.
        userRepository.updateUserPassword(userInfo, EncryptionDecryption.encryptString(etNewPass.getText().toString().trim(), "ENCRYPTION_KEY_PLACEHOLDER"));
        startLoginActivity();
    }

    @Override
    public void onApiCallFailure(int reqId, JSONObject responseJson) throws JSONException {

        // The failure and error callbacks only show a toast; the local password stays as it was
        // and the user stays signed in.
        new CustomToast(homeActivity).showToast("Sorry!", "Could not connect to server", Toast.LENGTH_SHORT);
    }

    @Override
    public void onApiCallError(int reqId, VolleyError error) {
        CustomToast.makeText(homeActivity, "Could not connect to server", Toast.LENGTH_SHORT).show();
    }
}
