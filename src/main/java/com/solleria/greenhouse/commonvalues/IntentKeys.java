/*
 * Holds fixed string keys for registration verification: registered user info, the verification
 * code and a logged-out flag.
 */
package com.solleria.greenhouse.commonvalues;

public class IntentKeys {

    public static final String REG_VERIFICATION_USER_INFO = "registered_user_info";
    public static final String REG_VERIFICATION_CODE = "verification_code";
    public static final String REG_VERIFICATION_LOGOUT = "is_user_logged_out";
}
