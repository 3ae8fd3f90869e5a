/*
 * Collects a new user's details, checks them field by field, and then runs a two-step server
 * exchange before opening the verification screen. Each field is checked when it loses focus and
 * again, in a fixed order, when sign-up is pressed. A valid form sends request id 1 to check the
 * email with the server. Success sends request id 2, which asks the server to email a verification
 * code; success of that opens RegVerification. If request 2 fails or errors, the code is mailed
 * from the device instead on a background task, and the same screen opens when that mail reports
 * success.
 */
package com.solleria.greenhouse.activities;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.util.Patterns;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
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

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.solleria.greenhouse.R;
import com.solleria.greenhouse.commonvalues.CommonDialogs;
import com.solleria.greenhouse.commonvalues.EmailBody;
import com.solleria.greenhouse.emailsender.MailSender;
import com.solleria.greenhouse.entities.CustomLog;
import com.solleria.greenhouse.entities.RandomStringGenerator;
import com.solleria.greenhouse.entities.database.User;
import com.solleria.greenhouse.interfaces.VolleyApiRequest;
import com.solleria.greenhouse.interfaces.VolleyResponseActions;
import com.solleria.greenhouse.utils.CustomToast;
import com.solleria.greenhouse.utils.dataSendingToServer.DataSendingRequestGenerator;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class UserRegistrationActivity extends Activity  implements
        View.OnClickListener, View.OnFocusChangeListener, VolleyResponseActions{

    /**
     * Every form field is bound once in initViewControls, which onCreate calls before any other
     * method uses these fields.
     */
    private EditText etFirstName, etLastName, etUserEmail,
            etTelePhone, etIsdCode, etPassword, etConfirmPassword, etTelePhonePrompt;
    RadioButton rbMale;
    /**
     * selectedCountry stays empty until the spinner reports a selection, so the Bangladesh-only
     * phone checks do not apply before that.
     */
    String userSexType = "Male", userEmail, selectedCountry = "";
    private TextView tvConditions;
    private Spinner spCountry;
    /**
     * phoneNumber is rewritten on each phone check; phonenumberPrefix is set only on the
     * Bangladesh path.
     */
    String phonenumberPrefix, phoneNumber;
    /**
     * Created in onClick just before request 1 is sent; SendMail and MailListener use it later and
     * rely on that order.
     */
    private ProgressDialog userRegProgressBar;
    private Button btSignUp;
    /**
     * Assigned at the end of onCreate, after initViewControls; the DONE listener that uses it runs
     * only on later user input, so it is set by then.
     */
    InputMethodManager imm;
    private final int VERIFICATION_CODE_LENGTH = 6;

    /**
     * The same code is sent by the server request, mailed by the fallback, and passed to
     * RegVerification, so all three paths agree on one value.
     */
    private String randomVerificationCode, emailBodyUser;


    @Override
    protected void onCreate( Bundle savedInstanceState )
    {
        // In debug builds the form is pre-filled; otherwise the first-name field takes focus and
        // the keyboard is shown.
        super.onCreate( savedInstanceState );
        setContentView( R.layout.user_registration );
        initViewControls();
        if(CustomLog.isDebug) {
            putValuesInField();
        }

        else {
            requestFocus( etFirstName );
        }

        imm = (InputMethodManager) getSystemService( Context.INPUT_METHOD_SERVICE );
    }

    @Override
    protected void onStart() {
        super.onStart();
        // A new code is drawn each time the activity becomes visible, so returning to this screen
        // replaces any code sent earlier.
        randomVerificationCode = new RandomStringGenerator().randomString( VERIFICATION_CODE_LENGTH, true );

    }

    private void requestFocus( View view )
    {
        // The keyboard is forced visible only when the view actually took focus.
        if ( view.requestFocus() )
        {
            getWindow().setSoftInputMode( WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE );
        }
    }

    /**
     * Initializes views, sets up click and focus listeners, and fills the country Spinner
     * and the ISD code field from the country resources
     */

    private void initViewControls()
    {
        btSignUp = ( Button ) findViewById( R.id.add_user_button );
        tvConditions = ( TextView ) findViewById( R.id.tvConditions );
        tvConditions.setOnClickListener( this );
        // Binds the sign-up button a second time and gives it this activity as its click listener;
        // onClick dispatches on the view id.
        btSignUp = ( Button ) findViewById( R.id.add_user_button );
        btSignUp.setOnClickListener( this );
        rbMale = ( RadioButton ) findViewById( R.id.rbMale );

        etFirstName         = ( EditText ) findViewById( R.id.etFirstName );
        etFirstName.setImeOptions( EditorInfo.IME_ACTION_NEXT );
        etFirstName.setOnFocusChangeListener( this );

        etLastName          = ( EditText ) findViewById( R.id.etLastName );
        etLastName.setOnFocusChangeListener( this );
        etLastName.setImeOptions( EditorInfo.IME_ACTION_NEXT );

        etUserEmail         = ( EditText ) findViewById( R.id.etUserEmail );
        etUserEmail.setOnFocusChangeListener( this );
        etUserEmail.setNextFocusDownId( R.id.etTelePhone );

        etIsdCode           = ( EditText ) findViewById( R.id.etIsdCode );

        etTelePhone         = ( EditText ) findViewById( R.id.etTelePhone );
        etTelePhone.setOnFocusChangeListener( this );

        etPassword          = ( EditText ) findViewById( R.id.etPassword );
        etPassword.setOnFocusChangeListener( this );

        etConfirmPassword   = ( EditText ) findViewById( R.id.etConfirmPassword );
        etConfirmPassword.setOnFocusChangeListener( this );
        etConfirmPassword.setOnEditorActionListener( new TextView.OnEditorActionListener()
        {
            @Override
            public boolean onEditorAction( TextView v, int actionId, KeyEvent event )
            {
                // Hides the keyboard on DONE, then returns false so the default editor action
                // still runs.
                if ( actionId == EditorInfo.IME_ACTION_DONE )
                {
                    imm.hideSoftInputFromWindow( etConfirmPassword.getWindowToken(), 0 );
                }

                return false;
            }
        } );

        setCountryArray();
    }

    /**
     * Debug-only sample data; the random four-character local part gives each run a different
     * email address, so the server's duplicate-user check is not hit.
     */
    private void putValuesInField() {
        etFirstName.setText( "dfs" );
        etLastName.setText( "dfs" );
        String mail = new RandomStringGenerator().randomString(4, false);
        mail = mail.toLowerCase();
        etUserEmail.setText(mail + "@yopmail.com");
        etIsdCode.setText( "+88" );
        etTelePhone.setText( "01700000000" );
        etPassword.setText( "qqqqqq" );
        etConfirmPassword.setText( "qqqqqq" );
        rbMale.setChecked( true );
    }

    /**
     * Returns true when the number has an error, like every validator here. Empty input fails for
     * any country; the other checks apply only to Bangladesh.
     */
    private boolean validatePhoneNumberInput()
    {
        phoneNumber = etTelePhone.getText().toString().trim();

        if( phoneNumber.equals( "" ) )
        {
            etTelePhone.setError( "Phone number is required" );
            return true;
        }

        else if( phoneNumber.length() < 3 && selectedCountry.equals( "Bangladesh" ) )
        {
            etTelePhone.setError( "This is not a valid mobile number" );
            return true;
        }

        else if( selectedCountry.equals( "Bangladesh" ) )
        {
            phonenumberPrefix = phoneNumber.substring( 0, 3 );

            // Because && binds tighter than ||, this fails when the prefix is none of 015 to 019,
            // or when the number is shorter than 11. For example, "01712345678" passes, while
            // "0171234567" (10 digits) and "01412345678" fail.
            if ( !phonenumberPrefix.equals( "015" )
                    &&
                    !phonenumberPrefix.equals( "016" )
                    &&
                    !phonenumberPrefix.equals( "017" )
                    &&
                    !phonenumberPrefix.equals( "018" )
                    &&
                    !phonenumberPrefix.equals( "019" )
                    || phoneNumber.length() < 11 )
            {

                etTelePhone.setError( "This is not a valid mobile number" );
                return true;
            }
        }
        else
            etTelePhone.setError( null );

        return false;
    }

//    validating confirm password field
    
    private boolean isConfirmPassValid()
    {
        if( etConfirmPassword.getText().toString().trim().equals( "" ) )
        {
            etConfirmPassword.setError( "Confirm password is required" );
            return true;
        }

        else if ( !etPassword.getText().toString().trim().equals( etConfirmPassword.getText().toString().trim() ) )
        {
            etConfirmPassword.setError( "Passwords don't match" );
            return true;
        }

        else
            etConfirmPassword.setError( null );

        return false;
    }
    
    
//    validate password field

    private boolean validatePassword()
    {
        // While the password field has focus, no check is made and false is returned. On sign-up
        // this means a focused password field is treated as valid.
        if ( !etPassword.hasFocus() )
        {
            String password = etPassword.getText().toString().trim();
            if( password.equals( "" ) )
            {
                etPassword.setError( "Password is required" );
                return true;
            }

            else if( password.length() < 6 )
            {
                etPassword.setError( "Minimum 6 characters required" );
                return true;
            }

            else
                etPassword.setError( null );

            return false;
        }

        return false;
    }

    
//    validates email field

    private boolean validateEmailFormat()
    {
        if ( etUserEmail.getText().toString().equals( "" ) )
        {
            etUserEmail.setError( "Email address is required" );
            return true;
        }

        else if ( !validateEmailInput( etUserEmail.getText().toString() ) )
        {
            etUserEmail.setError( "This is not a valid email" );
            return true;
        }

        else
            etUserEmail.setError( null );

        return false;
    }


    //    validates last name field
    
    private boolean isLastNameBlank()
    {
        if( etLastName.getText().toString().trim().equals( "" ) )
        {
            etLastName.setError( "Last name is required" );
            return true;
        }

        else
            etLastName.setError( null );

        return false;
    }

    
    //    validates first name field
    
    private boolean isFirstNameBlank()
    {
        if( etFirstName.getText().toString().trim().equals( "" ) )
        {
            etFirstName.setError( "First name is required" );
            return true;
        }

        else
            etFirstName.setError( null );

        return false;
    }

    /**
     * Builds two lists from resources that stay aligned by index, shows the country names in the
     * spinner, and fills the ISD field whenever a country is picked.
     */
    private void setCountryArray()
    {
        Resources res = getResources();

        // Each entry is a resource id of a nested string array, not a string itself.
        TypedArray countrieCodes = res.obtainTypedArray( R.array.country_arrays );

        /**
         * Lists of countries and ISD codes, filled from the arrays defined in xml
         */

        final List< String > country = new ArrayList< >();
        final List< String > countryCode = new ArrayList< >();

        int count = countrieCodes.length();

        //  Populates countries and ISD codes array 

        for ( int i = 0; i < count; i++ )
        {
            int id = countrieCodes.getResourceId( i, 0 );

        /*Each entry of countrieCodes refers to a string array holding the ISD code at index 0
            and the country name at index 1, so both lists stay aligned by index
        */

            countryCode.add( res.getStringArray( id )[0] );
            country.add( res.getStringArray( id )[1] );
        }

        // Recycling is done only after the loop; the TypedArray must not be read after this call.
        countrieCodes.recycle();
        spCountry = ( Spinner ) findViewById( R.id.spCountry );
        spCountry.setPrompt( "Country" );

        ArrayAdapter< String > dataAdapter = new ArrayAdapter<String>(
                this, R.layout.spinner_item, R.id.spinner_text, country );
        // attaching data adapter to spinner
        spCountry.setAdapter( dataAdapter );

        spCountry.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){
            @Override
            public void onItemSelected( AdapterView< ?> arg0, View arg1, int arg2, long arg3){
                // The selected text is stored first, so the phone validator and getUserObject see
                // the new country.
                selectedCountry = ( String ) spCountry.getSelectedItem();
			/*    getting corresponding position of selected country in
                ArrayList country and getting the index and assigning the
                country code of that index*/

                int position = country.indexOf( selectedCountry );

                String correspondingCode = countryCode.get( position );
                etIsdCode.setText( correspondingCode );
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0){}
        });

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
        super.onBackPressed();
    }

    /**
     * Sign up button and Terms and condition texts click event handling functions
     */
	
	/*
	Sign up validates the input and starts the email verification request; the terms text
	opens the terms and conditions activity
	*/

    @Override
    public void onClick( View v )
    {
        switch( v.getId() )
        {
            case R.id.add_user_button:
                // isErrorExists stops at the first failing check, so only that field shows an
                // error after a click.
                if( !isErrorExists() )
                {
                    userEmail = etUserEmail.getText().toString().trim();
                    // The dialog is only built here; it is shown later by SendMail on the fallback
                    // path.
                    userRegProgressBar = new ProgressDialog(this, R.style.TransparentDialogTheme );
                    userRegProgressBar.setProgressStyle( android.R.style.Widget_ProgressBar_Small );
                    userRegProgressBar.setCancelable( false );
                    try {
                        // Request id 1 routes the server's reply to the reqId == 1 branches of the
                        // callbacks below. A NullPointerException while building or sending it is
                        // only printed, and no request goes out.
                        VolleyApiRequest volleyApiRequest = DataSendingRequestGenerator.getEmailVerificationVolleyRequest( this, userEmail, this, 1 );
                        volleyApiRequest.sendJsonRequest();
                    } catch (NullPointerException e) {
                        e.printStackTrace();
                    }
                }

                break;

            case R.id.tvConditions:
                Intent termsConditionIntent = new Intent( this, TermsAndConditionsActivity.class );
                startActivity( termsConditionIntent );

                break;
        }
    }

    private void redirectToLogin() {
        new RegVerificationEmailSend(this, getUserObject(), randomVerificationCode, true );
    }

    private void sendVerificationCodeEmail() {
        // The full name is first and last name joined by one space. Request id 2 routes the reply
        // to the reqId == 2 branches.
        VolleyApiRequest volleyApiRequest = DataSendingRequestGenerator.getVerificationCodeEmailSendVolleyRequest( this,
                etFirstName.getText().toString().trim() + " " + etLastName.getText().toString().trim(), randomVerificationCode,
                userEmail, this, 2 );

        volleyApiRequest.sendJsonRequest();
    }

    @Override
    public void onApiCallSuccess(int reqId, JSONObject responseJson) throws JSONException {
        // Request 1 success means the email was accepted, so the code email is requested next;
        // request 2 success opens verification directly.
        if(reqId == 1) {
            sendVerificationCodeEmail();
        }
        else if(reqId == 2) {
            btSignUp.setEnabled( true );
            startRegVerificationActivity();

        }
    }

    @Override
    public void onApiCallFailure(int reqId, JSONObject responseJson) throws JSONException {
        if(reqId == 1) {
            btSignUp.setEnabled( true );
            try {
                // JSONObject.get returns an Object, which is compared with the boxed Integer 409,
                // so a string "409" would not match. A missing MESSAGE or HTTP_STATUS throws here
                // and is only printed, so no dialog appears, though the button was already
                // re-enabled.
                if(responseJson.getJSONObject( "MESSAGE" ).get( "HTTP_STATUS" ).equals( 409 )) {
                    CommonDialogs.showMessage( this, getResources().getString( R.string.duplicate_user ), "Ok", null );
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        else if(reqId == 2) {
            // When the server could not send the code email, it is sent from the device instead.
            new SendMail( userEmail ).execute();
        }
    }

    @Override
    public void onApiCallError(int reqId, VolleyError error) {
        if( reqId == 1 ) {
            btSignUp.setEnabled( true );
            // A connection error on the email check ends the flow with a toast; no further request
            // is made.
            new CustomToast( this ).showToast( "Connection Error", "Could not connect to server", 0 );
        }

        else if(reqId == 2) {
            new SendMail( userEmail ).execute();
        }
    }

    /**
     * Sends the verification email off the main thread. onPreExecute shows the dialog on the main
     * thread; doInBackground builds the body with the current code and sends it; onPostExecute
     * runs on the main thread.
     */
    private class SendMail extends AsyncTask<Void, Void, Void > {

        boolean isMailSent = false;
        private MailListener listener;
        private String email;

        SendMail( String userEmail ) {
            this.email = userEmail;
        }

        @Override
        protected Void doInBackground( Void... voids) {
            MailSender sender = new MailSender();
            // The same listener serves as both success and error callback, and it is also called
            // directly in onPostExecute.
            listener = new MailListener( btSignUp );
            User user = new User();
            // The body is built from a User whose only set field is this fixed name, together with
            // the current verification code.
            user.setUserName( "test" );
            String emailBody = EmailBody.getUserVerificationEmailBody( user, randomVerificationCode );
            isMailSent = sender.sendMail( getString( R.string.email_verification_subject ), emailBody, email,
                    listener, listener );

            return  null;
        }

        @Override
        protected void onPreExecute() {
            userRegProgressBar.show();
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            // When sendMail returned true, a default success JSON is passed to the listener, which
            // dismisses the dialog and opens verification. When it returned false, nothing is done
            // here.
            if( isMailSent ) {
                listener.onResponse( MailSender.defaultMailSentJson() );
            }
        }
    }

    /**
     * Creates and starts an Intent of{@link RegVerification} class which
     * promts user to enter verification code received through email
     */
    private void startRegVerificationActivity()
    {
        // The user is rebuilt from the current field values, so edits made after validation are
        // still carried over.
        User user = getUserObject();
        Intent verificationIntent = new Intent( this, RegVerification.class );
        // Flag, user JSON and code are passed as string extras under these keys.
        verificationIntent.putExtra( "is_user_logged_out", "no" );
        verificationIntent.putExtra( "registered_user_info", new Gson().toJson( user ) );
        verificationIntent.putExtra( "verification_code", randomVerificationCode );
        startActivity( verificationIntent );
    }

    private User getUserObject() {
        User user = new User();
        user.setUserName( etFirstName.getText().toString().trim() + " " + etLastName.getText().toString().trim() );
        user.setEmail( etUserEmail.getText().toString().trim() );
        // The ISD text is not trimmed and is joined with a space; the debug values give "+88
        // 01700000000".
        user.setMobileNumber( etIsdCode.getText().toString() + " " + etTelePhone.getText().toString().trim() );
        user.setCountry( selectedCountry );
        user.setSex( userSexType );
        user.setPassword( etPassword.getText().toString().trim() );
        return  user;
    }

    //returns a string containing formatted user information
    @NonNull
    public String getUserInfoString()
    {
		/*
			appending "user  information" strings with the formatted string which contains
			textfield
			information
		*/
        return " username : "   + etFirstName.getText().toString() + etLastName.getText().toString()
                + " Email : "   + etUserEmail.getText().toString()
                + " Mobile : "  + etTelePhone.getText().toString()
                + " Country : " + "Bangladesh "
                + " Sex : "     + userSexType;
    }

    //validates email address
    public static boolean validateEmailInput( String email )
    {
        // matches() requires the whole string to fit the pattern, not just a part of it.
        return Patterns.EMAIL_ADDRESS.matcher( email ).matches();
    }

    //obtain gender of user by selecting radio button
    public void onRadioButtonClicked( View view )
    {
        // Is the button now checked?
        boolean checked = ( ( RadioButton ) view ).isChecked();

        // Check which radio button was clicked
        switch( view.getId() )
        {
            case R.id.rbMale:

                // Only a checked button changes the value; userSexType stays "Male" until the
                // female button is checked.
                if( checked )
                    userSexType = "Male";

                break;

            case R.id.rbFemale:

                if ( checked )
                    userSexType = "Female";

                break;
        }
    }

    @Override
    public void onFocusChange( View v, boolean hasFocus ) {

        // Uses the view's current focus rather than the hasFocus argument; either way, the
        // matching validator runs only when a field loses focus.
        if(!v.hasFocus()) {
            switch ( v.getId() ) {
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
            }
        }
    }

    private boolean isErrorExists()
    {
        // Checks run top to bottom and stop at the first true, so the phone check can update
        // phoneNumber only if both names and the email pass.
        return isFirstNameBlank() || isLastNameBlank()
               || validateEmailFormat() || validatePhoneNumberInput()
                || validatePassword() || isConfirmPassValid();
    }

    private class MailListener implements Response.Listener< JSONObject >, Response.ErrorListener {

        private Button resend;

        MailListener(Button resend) {
            this.resend = resend;
        }

        @Override
        public void onErrorResponse( VolleyError error ) {
            // Both paths dismiss the dialog and re-enable the button, so the form is usable again
            // whatever the outcome.
            userRegProgressBar.dismiss();
            resend.setEnabled( true );
            MailSender.mailSendingError( UserRegistrationActivity.this );
        }

        @Override
        public void onResponse( JSONObject response ) {
            userRegProgressBar.dismiss();
            resend.setEnabled( true );

            try {
                // A missing or non-boolean Status throws a JSONException, which is handled like a
                // false status.
                if ( response.getBoolean( "Status" ) ) {
                    startRegVerificationActivity();
                } else {
                    MailSender.mailSendingError( UserRegistrationActivity.this );
                }
            } catch ( JSONException e ) {
                MailSender.mailSendingError( UserRegistrationActivity.this );
                e.printStackTrace();
            }
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        View v = getCurrentFocus();

        // Only acts when an EditText has focus and the touch lifts or moves; web views are
        // skipped.
        if ( v instanceof EditText && (ev.getAction() == MotionEvent.ACTION_UP ||
                ev.getAction() == MotionEvent.ACTION_MOVE ) &&
                !v.getClass().getName().startsWith( "android.webkit." ) ) {
            int scrcoords[] = new int[2];
            v.getLocationOnScreen( scrcoords );
            // Converts the raw screen touch into the focused view's parent coordinates. For
            // example, with the view at screen x 100 and left 20, a raw x of 50 gives -30. That is
            // less than left, so the touch is outside the view and the keyboard is hidden.
            float x = ev.getRawX() + v.getLeft() - scrcoords[0];
            float y = ev.getRawY() + v.getTop() - scrcoords[1];

            if ( ( x < v.getLeft() || x > v.getRight() || y < v.getTop() || y > v.getBottom() ) ) {
                hideKeyboard( this );
            }
        }

        // The event is always passed on, so normal touch handling continues after the keyboard
        // check.
        return super.dispatchTouchEvent( ev );
    }

    public static void hideKeyboard( Activity activity )
    {
        // Each step of the window chain is null-checked before the decor view's token is used.
        if( activity != null && activity.getWindow() != null && activity.getWindow().getDecorView() != null ) {
            InputMethodManager imm = ( InputMethodManager ) activity.getSystemService( Context.INPUT_METHOD_SERVICE );
            imm.hideSoftInputFromWindow( activity.getWindow().getDecorView().getWindowToken(), 0 );
        }
    }
}
