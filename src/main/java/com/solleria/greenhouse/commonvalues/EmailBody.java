/*
 * Builds HTML email bodies from a User: an admin summary of the user's details, a welcome mail
 * with login credentials, and a mail carrying a verification code. Each value taken from the user
 * or a parameter passes through escapeHtml before it is joined into the markup, so characters such
 * as < or & show as text instead of changing the layout. The methods are static, keep no state and
 * can be called in any order.
 */
package com.solleria.greenhouse.commonvalues;

import com.solleria.greenhouse.entities.database.User;

public class EmailBody {

    /**
     * Builds the admin summary, one field per line, separated by "</br>".
     */
    public static String getUserInfoEmailBodyForAdmin(User user) {
        // Splits on single spaces, so "Ann Marie Smith" gives first name "Ann" and last name
        // "Marie", and "Smith" is dropped; a leading space in " Ann" gives an empty first name and
        // last name "Ann". A null user name throws here.
        String[] userName = user.getUserName().split(" ");
        // A single-word user name has no last name part
        String lastName = userName.length > 1 ? userName[1] : "";

        return "First name: " + escapeHtml(userName[0]) + "</br>" +
                "Last name: " + escapeHtml(lastName) + "</br>" +
                "Email: " + escapeHtml(user.getEmail()) + "</br>" +
                "Mobile number: " + escapeHtml(user.getMobileNumber()) + "</br>" +
                "Country: " + escapeHtml(user.getCountry()) + "</br>" +
                "Gender : " + escapeHtml(user.getSex());
    }

    /**
     * Replaces the five characters <, >, &, " and ' with entities and copies every other character
     * unchanged, e.g. "a<b" becomes "a&lt;b".
     */
    private static String escapeHtml(Object value) {
        // String.valueOf turns a null value into the text "null", so a missing email or country
        // prints as "null" instead of throwing.
        String text = String.valueOf(value);
        // Starts at the input length; the builder grows when an entity replaces a single
        // character.
        StringBuilder escaped = new StringBuilder(text.length());
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            switch (c) {
                case '<':
                    escaped.append("&lt;");
                    break;
                case '>':
                    escaped.append("&gt;");
                    break;
                // An ampersand that is already part of an entity is escaped again, so "&lt;" in
                // the input shows literally as "&lt;".
                case '&':
                    escaped.append("&amp;");
                    break;
                // Quotes are escaped as well, so the result also fits inside a quoted attribute
                // value, not only in element text.
                case '"':
                    escaped.append("&quot;");
                    break;
                case '\'':
                    escaped.append("&#39;");
                    break;
                default:
                    escaped.append(c);
            }
        }
        return escaped.toString();
    }

    /**
     * Puts the escaped user name in the greeting, and the escaped email and password as the login
     * pair, inside fixed header and footer markup.
     */
    public static String getUsernamePassEmailBody(User user) {
        String emailBody =
                "<div style=\"padding-left:10px; font-size:0.9em;\"></div>" +
                        "<div style=\"text-align: center; color:white; background-color:#00cc00; font-size:25; padding:5px;\">Welcome to Smart Home!</div>" +
                        "<br><div style=\"padding-left:10px;\"><b>Hi " + escapeHtml(user.getUserName()) +
                        ",</b><br>You have successfully signed up with Smart Home.<br>" +
                        "Username: " + escapeHtml(user.getEmail()) + "<br>Password: " + escapeHtml(user.getPassword()) + "<br>" +
                        " <br> <br>Thanks, <br>Team Smart Home <br> <br>" +
                        "<div style=\"color:#8c8c8c;\">Example Company GmbH © 2016 <br>Sample Street 1, 00000 Sample City, Germany" +
                        " <br>Telephone : +00 (0) 00/0000000-00, Cell : +00 (0) 00000000000, Email : info@company.example</div></div>";


        return emailBody;
    }

    /**
     * Same layout as the welcome mail, but the body carries the escaped verification code. A null
     * code prints as "null".
     */
    public static String getUserVerificationEmailBody(User user, String verificationCode) {
        String emailBody =
                "<div style=\"padding-left:10px; font-size:0.9em;\">One more step to get started</div>" +
                        "<div style=\"text-align: center; color:white; background-color:#00cc00; font-size:25; padding:5px;\">Welcome to Smart Home!</div>" +
                        "<br><div style=\"padding-left:10px;\"><b>Hi " + escapeHtml(user.getUserName()) +
                        ",</b><br>Verification code to complete your sign up with us is: " + escapeHtml(verificationCode) + "<br>" +
                        " <br> <br>Thanks, <br>Team Smart Home <br> <br>" +
                        "<div style=\"color:#8c8c8c;\">Example Company GmbH © 2016 <br>Sample Street 1, 00000 Sample City, Germany" +
                        " <br>Telephone : +00 (0) 00/0000000-00, Cell : +00 (0) 00000000000, Email : info@company.example</div></div>";

        return emailBody;
    }
}
