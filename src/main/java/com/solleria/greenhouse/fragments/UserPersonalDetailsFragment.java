/*
 * Collects and validates a user's personal details as the first page of a ViewPager, either for a
 * new user or for editing an existing one passed in as JSON fragment arguments. Fields are checked
 * one by one when they lose focus and all together by isErrorExists, and a valid email also starts
 * a server uniqueness request (id 1) whose reply sets uniqueUser. When the pager settles on page 1
 * with no errors, the form becomes a User handed to the pager's adapter. When the logged-in user
 * edits their own record, the button instead stores it locally, grants home permission and uploads
 * it (request id 2), and the upload callbacks record the sync result on the stored user.
 */
package com.solleria.greenhouse.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.Patterns;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.solleria.greenhouse.R;
import com.solleria.greenhouse.adapters.ViewPagerAdapter;
import com.solleria.greenhouse.commonvalues.CommonDialogs;
import com.solleria.greenhouse.commonvalues.LoggedInUser;
import com.solleria.greenhouse.entities.CustomLog;
import com.solleria.greenhouse.entities.database.Home;
import com.solleria.greenhouse.entities.database.User;
import com.solleria.greenhouse.entities.database.UserHomeLink;
import com.solleria.greenhouse.entities.database.UserRoomLink;
import com.solleria.greenhouse.interfaces.SendToServer;
import com.solleria.greenhouse.interfaces.VolleyApiRequest;
import com.solleria.greenhouse.interfaces.VolleyResponseActions;
import com.solleria.greenhouse.repositories.HomeRepository;
import com.solleria.greenhouse.repositories.UserRepository;
import com.solleria.greenhouse.utils.CustomToast;
import com.solleria.greenhouse.utils.EncryptionDecryption;
import com.solleria.greenhouse.utils.dataSendingToServer.DataSendingRequestGenerator;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as click listener for the Next/Update button, focus listener for the validated fields and
 * Volley callback target, where request id 1 is the email check and id 2 is the user upload.
 */
public class UserPersonalDetailsFragment extends Fragment implements View.OnClickListener, View.OnFocusChangeListener, VolleyResponseActions {

    private TextView tvConditions;
    private EditText etFirstName, etLastName, etUserEmail, etTelePhone, etTelePhonePrompt, etPassword, etConfirmPassword, etIsdCode;
    private Spinner spCountry;
    /**
     * Holds the country names so setUserInfo can turn a stored country into a spinner position.
     */
    ArrayAdapter<String> dataAdapter;
    private RadioButton rbMale, rbFemale;
    private String userType;
    private ViewPager viewPager;
    /**
     * phoneNumber is written only by validatePhoneNumberInput and read later by createUserObject;
     * selectedCountry is set by the spinner listener or setUserInfo and switches on the Bangladesh
     * phone rule.
     */
    String phonenumberPrefix, phoneNumber, countryIsdCode = "", selectedCountry = "";
    private View view;
    /**
     * Stays "Male" until a radio button click or setUserInfo changes it, and is copied into the
     * User by createUserObject.
     */
    String userSexType = "Male";
    /**
     * Counted as an error by isErrorExists while false; it becomes true when an existing user is
     * loaded or any API call succeeds, and false on a 409 reply to the email check.
     */
    private boolean uniqueUser = false;
    HomeRepository homeRepository = new HomeRepository();
    private User user;
    private Button btSignUp;
    /**
     * Set in onStop and cleared in onResume so focus changes while the fragment is stopped do not
     * start an email check request.
     */
    private boolean isFragmantStopped = false;

    public static UserPersonalDetailsFragment newInstance() {
        return new UserPersonalDetailsFragment();
    }

    InputMethodManager imm;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        view = inflater.inflate(R.layout.user_personal_details, container, false);
        // Arguments are parsed before initViewControls because that method reads user to decide
        // whether to prefill the form.
        if (getArguments() != null) {
            userType = getArguments().getString("userType");
            String userString = getArguments().getString("user");
            user = new Gson().fromJson(userString, User.class);
        }
        CustomLog.print("userx personal details");
        initViewControls();
        // imm is only used later by the confirm-password editor listener, so fetching it after
        // view setup is enough.
        imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        isFragmantStopped = false;
    }

    @Override
    public void onPause() {
        super.onPause();
        CustomLog.print("fragment on pause");
    }

    @Override
    public void onStop() {
        super.onStop();
        isFragmantStopped = true;
        CustomLog.print("fragment on stop");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        CustomLog.print("fragment on destroy");
    }

    /**
     * Shows the soft keyboard only if the view actually accepted focus.
     */
    private void requestFocus(View view) {
        if (view.requestFocus()) {
            getActivity().getWindow().setSoftInputMode(
                    WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        }
    }

    private void initViewControls() {
        // Forces left-to-right layout regardless of the device locale.
        view.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);

        btSignUp = (Button) view.findViewById(R.id.add_user_button);
        btSignUp = (Button) view.findViewById(R.id.add_user_button);
        btSignUp.setText("Next");
        btSignUp.setOnClickListener(this);

        rbMale = (RadioButton) view.findViewById(R.id.rbMale);
        rbMale.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                userSexType = "Male";
            }


        });
        rbFemale = (RadioButton) view.findViewById(R.id.rbFemale);
        rbFemale.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                userSexType = "Female";
            }
        });

        etFirstName = (EditText) view.findViewById(R.id.etFirstName);
        etFirstName.setImeOptions(EditorInfo.IME_ACTION_NEXT);
        etFirstName.setOnFocusChangeListener(this);
        etLastName = (EditText) view.findViewById(R.id.etLastName);
        etLastName.setOnFocusChangeListener(this);
        etLastName.setImeOptions(EditorInfo.IME_ACTION_NEXT);
        etUserEmail = (EditText) view.findViewById(R.id.etUserEmail);
        etUserEmail.setOnFocusChangeListener(this);
        // The pager belongs to the host activity's layout, not this fragment's view, so the
        // activity must contain this id.
        viewPager = (ViewPager) this.getActivity().findViewById(R.id.manage_home_view_pager);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i2) {

            }

            @Override
            public void onPageSelected(int i) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {
                // Acts only once a swipe has fully settled, so validation runs once per page
                // change rather than during scrolling.
                if (state == ViewPager.SCROLL_STATE_IDLE) {
                    setUserOnPagerChanged();
                }

            }
        });
        // Focus jumps from email straight to the phone field, skipping the ISD code field.
        etUserEmail.setNextFocusDownId(R.id.etTelePhone);
        etIsdCode = (EditText) view.findViewById(R.id.etIsdCode);

        etTelePhone = (EditText) view.findViewById(R.id.etTelePhone);
        etTelePhone.setOnFocusChangeListener(this);
        etPassword = (EditText) view.findViewById(R.id.etPassword);
        etPassword.setOnFocusChangeListener(this);

        etConfirmPassword = (EditText) view.findViewById(R.id.etConfirmPassword);
        etConfirmPassword.setOnFocusChangeListener(this);
        etConfirmPassword.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Hides the keyboard on Done; returning false still lets the default editor
                // handling run.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    imm.hideSoftInputFromWindow(etConfirmPassword.getWindowToken(), 0);
                }
                return false;
            }
        });
        // Must run before setUserInfo, which needs spCountry and dataAdapter to exist.
        setCountryArray();
        if (user != null) {
            setUserInfo();
            uniqueUser = true;
        }

    }

    /**
     * Prefills every field from the passed-in user and labels the button "Update" only when that
     * user is the logged-in one.
     */
    private void setUserInfo() {
        if (LoggedInUser.userHomeLink.getUser().getEmail().equals(user.getEmail())) {
            btSignUp.setText("Update");
        } else {
            btSignUp.setText("Next");
        }
        // The stored name is "first last", so the first two words go to the two name fields.
        String[] name = user.getUserName().split(" ");
        String mobileNumber = user.getMobileNumber();
        // Stored numbers are "code number"; with two parts only the number is shown, e.g. "12
        // 3456789" gives "3456789".
        String[] mobileNumberArray = user.getMobileNumber().split(" ");
        // The stored password is decrypted into both password fields so the confirmation matches
        // without retyping.
        String password = EncryptionDecryption.decryptString(user.getPassword(), "ENCRYPTION_KEY_PLACEHOLDER");
        String sex = user.getSex();
        etFirstName.setText(name[0]);
        etLastName.setText(name[1]);
        etUserEmail.setText(user.getEmail());
        // The email cannot be edited for an existing user.
        etUserEmail.setEnabled(false);
        selectedCountry = user.getCountry();
        spCountry.setSelection(dataAdapter.getPosition(selectedCountry));
        if (mobileNumberArray.length == 2) {
            mobileNumber = mobileNumberArray[1];
        } else {
            mobileNumber = mobileNumberArray[0];
        }
        etTelePhone.setText(mobileNumber);
        etPassword.setText(password);
        etConfirmPassword.setText(password);
        // Any stored value other than "Male" selects the female button.
        if (sex.equals("Male")) {
            rbMale.setChecked(true);
            userSexType = "Male";
        } else {
            rbFemale.setChecked(true);
            userSexType = "Female";
        }
    }

    /**
     * Returns true when the number is invalid, setting the field's error text in each failing
     * case.
     */
    private boolean validatePhoneNumberInput() {
        boolean isInvalid = true;
        phoneNumber = etTelePhone.getText().toString().trim();
        if (phoneNumber.equals("")) {
            etTelePhone.setError("Phone number is required");
        } else if (phoneNumber.length() < 3 && selectedCountry.equals("Bangladesh")) {
            etTelePhone.setError("This is not a valid mobile number");

        } else if ((selectedCountry.equals("Bangladesh"))) {
            phonenumberPrefix = phoneNumber.substring(0, 3);
            // For Bangladesh the number must start with 015 to 019 and have at least 11
            // characters, e.g. "01712345678" passes while "01412345678" fails.
            if ((phonenumberPrefix.equals("015") || phonenumberPrefix.equals("016") || phonenumberPrefix.equals("017") || phonenumberPrefix.equals("018") || phonenumberPrefix.equals("019")) && phoneNumber.length() >= 11) {
                isInvalid = false;
            } else {
                etTelePhone.setError("This is not a valid mobile number");
            }
        } else {
            // Outside Bangladesh any non-empty number is accepted.
            isInvalid = false;
            etTelePhone.setError(null);
        }
        return isInvalid;
    }

    /**
     * Returns true when the confirmation is empty or differs from the password after trimming
     * both.
     */
    private boolean isConfirmPassValid() {
        boolean isInvalid = true;
        if (etConfirmPassword.getText().toString().trim().equals("")) {
            etConfirmPassword.setError("Confirm password is required");
        } else if (!etPassword.getText().toString().trim().equals(etConfirmPassword.getText().toString().trim())) {
            etConfirmPassword.setError("Passwords don't match");
        } else {
            isInvalid = false;
            etConfirmPassword.setError(null);
        }
        return isInvalid;
    }

    /**
     * Returns true when invalid, but reports valid without checking while the password field still
     * has focus.
     */
    private boolean validatePassword() {
        boolean isInvalid = true;
        String password = etPassword.getText().toString().trim();
        if (!etPassword.hasFocus()) {
            if (password.equals("")) {
                etPassword.setError("Password is required");
            } else if (password.length() < 6) {
                etPassword.setError("Minimum 6 characters required");
            } else {
                isInvalid = false;
                etPassword.setError(null);

            }
        } else {
            isInvalid = false;
        }
        return isInvalid;
    }

    /**
     * Returns true when invalid; a well-formed email additionally starts the uniqueness request
     * unless userType is "update" or the fragment is stopped.
     */
    private boolean validateEmailFormat() {
        boolean isInvalid = true;
        if (etUserEmail.getText().toString().equals("")) {
            etUserEmail.setError("Email address is required");
        } else if (!(validateEmailInput(etUserEmail.getText().toString()))) {
            etUserEmail.setError("This is not a valid email");
        } else {
            etUserEmail.setError(null);
            isInvalid = false;
            if (!userType.equals("update") && !isFragmantStopped) {
                checkEmailUniquenessFromApi(etUserEmail.getText().toString());
                CustomLog.print("fragment on check email");
            }
        }
        return isInvalid;
    }

    /**
     * Returns true and marks the field when the trimmed last name is empty.
     */
    private boolean isLastNameBlank() {
        boolean isBlank = false;
        if (etLastName.getText().toString().trim().equals("")) {
            etLastName.setError("Last name is required");
            isBlank = true;
        } else {
            etLastName.setError(null);
        }
        return isBlank;
    }

    /**
     * Returns true and marks the field when the trimmed first name is empty.
     */
    private boolean isFirstNameBlank() {
        boolean isBlank = false;
        if (etFirstName.getText().toString().trim().equals("")) {
            etFirstName.setError("First name is required");
            isBlank = true;
        } else {
            etFirstName.setError(null);
        }
        return isBlank;
    }

    /**
     * Builds two parallel lists from a typed array whose entries each point to a string array of
     * ISD code then country name, shows the names in the spinner and keeps the ISD field in step
     * with the selection.
     */
    private void setCountryArray() {
        Resources res = getResources();
        TypedArray countrieCodes = res.obtainTypedArray(R.array.country_arrays);

        ArrayList<String> country = new ArrayList<String>();
        ArrayList<String> code = new ArrayList<String>();

        int count = countrieCodes.length();
        for (int i = 0; i < count; ++i) {
            int id = countrieCodes.getResourceId(i, 0);

            code.add(res.getStringArray(id)[0]);
            country.add(res.getStringArray(id)[1]);
        }
        // The typed array must be recycled once read, after which only the copied lists are used.
        countrieCodes.recycle();

        final ArrayList<String> fCode = code;
        final ArrayList<String> fCountry = country;

        spCountry = (Spinner) view.findViewById(R.id.spCountry);
        spCountry.setPrompt("Country");

        dataAdapter = new ArrayAdapter<String>(getActivity(), R.layout.spinner_item, R.id.spinner_text, country);
        spCountry.setAdapter(dataAdapter);

        spCountry.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View itemView, int position, long rowId) {
                selectedCountry = (String) spCountry.getSelectedItem();
                // The name's index in fCountry picks the code at the same index in fCode, since
                // both lists were filled in one loop.
                int selectedPosition = fCountry.indexOf(selectedCountry);
                String correspondingCode = fCode.get(selectedPosition);

                etIsdCode.setText(correspondingCode);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

    }

    /**
     * Any click on the button lands here; the form is first copied into the user so its email can
     * be compared with the logged-in user's.
     */
    @Override
    public void onClick(View v) {
        User user = createUserObject(getUser());
        // For another user the button only advances the pager, and validation happens in
        // setUserOnPagerChanged when the swipe settles.
        if (!LoggedInUser.userHomeLink.getUser().getEmail().equals(user.getEmail())) {
            viewPager.setCurrentItem(1);
        } else {
            // Editing one's own record saves locally, shows a toast, uploads and leaves the
            // screen, but only if every check passes.
            if (!isErrorExists()) {
                user = insertAdminUser(getUser());
                new CustomToast(getActivity()).showToast("User: " + user.getEmail(),
                        "User info has updated Successfully", Toast.LENGTH_SHORT);
                sendUserDataToServer(user);
                getActivity().onBackPressed();
            }
        }
    }

    /**
     * Hands the finished user to the pager adapter only on page 1 with a valid form; in any other
     * settled state the pager is sent back to page 0.
     */
    private void setUserOnPagerChanged() {
        if ((viewPager.getCurrentItem() == 1 && !isErrorExists())) {
            User user = createUserObject(getUser());
            ViewPagerAdapter pagerAdapter = (ViewPagerAdapter) viewPager.getAdapter();
            pagerAdapter.setUser(user);
        } else {
            viewPager.setCurrentItem(0);
        }
    }

    /**
     * The home link and the user's room links are rewritten before the upload request with id 2 is
     * sent, whose callbacks update the user's sync flag.
     */
    private void sendUserDataToServer(User user) {
        List<UserRoomLink> userRoomLinkList = homeRepository.getAllUserRoomLinkOfAUser(user);
        updateUserHomeLinksAndUserRoomLinks(Arrays.asList(LoggedInUser.userHomeLink), userRoomLinkList, false);
        SendToServer sendToServerReq = DataSendingRequestGenerator.getNewUserCreateRequest(getContext(),
                user, new ArrayList<>(Arrays.asList(LoggedInUser.userHomeLink)), userRoomLinkList,
                this, 2);
        sendToServerReq.sendToServer();
    }

    /**
     * Applies the form to the given user again, inserts it, links it to the current home, and
     * replaces the cached logged-in user when the ids match so the session sees the edit.
     */
    private User insertAdminUser(User user) {
        User user1 = createUserObject(user);
        CustomLog.print("user details :" + user1);
        UserRepository userRepository = new UserRepository();
        userRepository.insertUser(user1);
        giveDefaultHomePermission(user1);
        User loggedInUser = LoggedInUser.userHomeLink.getUser();
        if(user1.getId().equals(loggedInUser.getId())) {
            LoggedInUser.userHomeLink.setUser(user1);
        }
        return user1;
    }

    /**
     * Fills the given user in place, or a new one when null, with the current form values and
     * marks it unsynced.
     */
    private User createUserObject(User user) {
        if (user == null)
            user = new User();
        user.setUserName(etFirstName.getText().toString().trim() + " " + etLastName.getText().toString().trim());
        user.setEmail(etUserEmail.getText().toString().trim());
        user.setCountry(selectedCountry);
        // Joins the ISD code and phoneNumber with a space, the format setUserInfo splits on.
        user.setMobileNumber(etIsdCode.getText().toString() + " " + phoneNumber);
        String encryptedPassword = EncryptionDecryption.encryptString(etPassword.getText().toString(), "ENCRYPTION_KEY_PLACEHOLDER");
        user.setPassword(encryptedPassword);
        user.setSex(userSexType);
        user.setIsSynced(false);
        return user;
    }

    /**
     * Links the user to the logged-in user's current home, passing true to the repository.
     */
    private void giveDefaultHomePermission(User user) {
        HomeRepository homeRepository = new HomeRepository();
        Home home = LoggedInUser.userHomeLink.getHome();
        homeRepository.setUserToHome(user, home, true);
    }

    /**
     * Uses the platform email pattern on the whole string.
     */
    public static boolean validateEmailInput(String email) {
        return Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    /**
     * Sets userSexType only when the clicked button is now checked.
     */
    public void onRadioButtonClicked1(View view) {
        // Is the button now checked?
        boolean checked = ((RadioButton) view).isChecked();

        // Check which radio button was clicked
        switch (view.getId()) {
            case R.id.rbMale:
                if (checked) {
                    userSexType = "Male";
                }
                break;
            case R.id.rbFemale:
                if (checked) {
                    userSexType = "Female";
                }
                break;
            default:
                break;
        }

    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // Reads focus from the view rather than the hasFocus argument, and validates only when a
        // field has just lost focus.
        if (!v.hasFocus()) {
            switch (v.getId()) {
                case R.id.etPassword:
                    validatePassword();
                    break;
                case R.id.etFirstName:
                    isFirstNameBlank();
                    break;
                case R.id.etLastName:
                    isLastNameBlank();
                    break;
                case R.id.etUserEmail:
                    validateEmailFormat();
                    break;
                case R.id.etTelePhone:
                    validatePhoneNumberInput();
                    break;
                case R.id.etConfirmPassword:
                    isConfirmPassValid();
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * The check goes out as request id 1, so its reply reaches the callbacks below.
     */
    private void checkEmailUniquenessFromApi(String userEmail) {
        VolleyApiRequest volleyApiRequest = DataSendingRequestGenerator.getEmailVerificationVolleyRequest(getActivity(),
                userEmail, this, 1);
        volleyApiRequest.sendJsonRequest();
    }

    @Override
    public void onApiCallSuccess(int reqId, JSONObject responseJson) throws JSONException {
        // Any successful reply, whatever its id, marks the email as unique.
        uniqueUser = true;
        if (reqId == 2) {
            List<UserRoomLink> userRoomLinkList = homeRepository.getAllUserRoomLinkOfAUser(user);
            updateUserHomeLinksAndUserRoomLinks(Arrays.asList(LoggedInUser.userHomeLink), userRoomLinkList, false);
            updateDbAndUi(reqId, true);
        }
    }

    @Override
    public void onApiCallFailure(int reqId, JSONObject responseJson) throws JSONException {
        try {
            if (reqId == 1) {
                // A 409 status inside the MESSAGE object means the email is taken; a dialog is
                // shown and uniqueUser blocks the form.
                if (responseJson.getJSONObject("MESSAGE").get("HTTP_STATUS").equals(409)) {
                    CommonDialogs.showMessage(getActivity(), getResources().getString(R.string.duplicate_user), "Ok", null);
                    uniqueUser = false;
                }
            } else if (reqId == 2) {
                new CustomToast(getActivity()).showToast("Sorry!", "Data is not synced", Toast.LENGTH_SHORT);
                updateDbAndUi(reqId, false);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onApiCallError(int reqId, VolleyError error) {
        // Any connection error shows the same toast; the stored user is only touched for request
        // id 2.
        new CustomToast(getActivity()).showToast("Connection Error", "Could not connect to server", Toast.LENGTH_SHORT);
        updateDbAndUi(reqId, false);
    }

    /**
     * Writes the upload result to the stored user's sync flag, and does nothing for other request
     * ids.
     */
    private void updateDbAndUi(int reqId, boolean isSynced) {
        if (reqId == 2) {
            user.setIsSynced(isSynced);
            new UserRepository().updateUser(user);
        }
    }


    private boolean isErrorExists() {
        // The || chain stops at the first failing check, so later fields get no error marks until
        // earlier ones pass; the email check here can also start a new uniqueness request.
        Boolean isExist =  (isFirstNameBlank()
                || isLastNameBlank()
                || validateEmailFormat()
                || validatePhoneNumberInput()
                || validatePassword()
                || isConfirmPassValid()
                || !uniqueUser);
        return isExist;
    }

    /**
     * Hides the keyboard for the activity's whole window, and does nothing when the activity or
     * its window is missing.
     */
    public static void hideKeyboard(Activity activity) {
        if (activity != null && activity.getWindow() != null && activity.getWindow().getDecorView() != null) {
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(activity.getWindow().getDecorView().getWindowToken(), 0);
        }
    }

    public User getUser() {
        return user;
    }

    /**
     * Sets the same sync flag on every given home link and room link and saves each through the
     * shared repository.
     */
    private void updateUserHomeLinksAndUserRoomLinks(List<UserHomeLink> userHomeLinks,
                                                     List<UserRoomLink> userRoomLinks, boolean isSynced) {
        for (UserHomeLink userHomeLink : userHomeLinks) {
            userHomeLink.setIsSynced(isSynced);
            homeRepository.updateUserHomeLink(userHomeLink);
        }

        for (UserRoomLink userRoomLink : userRoomLinks) {
            userRoomLink.setIsSynced(isSynced);
            homeRepository.updateUserRoomLink(userRoomLink);
        }
    }
}
