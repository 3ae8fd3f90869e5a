/*
 * Builds random strings from digits and upper-case letters, drawing from one SecureRandom shared
 * by all instances.
 */
package com.solleria.greenhouse.entities;

import java.security.SecureRandom;
import java.util.Random;

/**
 * Generate random string
 *
 */
public class RandomStringGenerator {

    /**
     * Digits come first, so drawing only from the first 10 indices yields digits only.
     */
    static final String AB = "0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZ";
    static Random rnd = new SecureRandom();

    public String randomString(int length, boolean isNum ) {

        if (isNum) {
            // With isNum true, length 4 can give a result such as 0397. With false, all 36
            // characters are possible.
            return getRandomChars(length, 10);
        } else {
            return getRandomChars(length, AB.length());
        }
    }

    /**
     * ABLength bounds the index into AB. A length of 0 returns an empty string, and a negative
     * length throws from the StringBuilder constructor.
     */
    private String getRandomChars(int length, int ABLength) {
        StringBuilder sb = new StringBuilder(length);
        for( int i = 0; i < length; i++ )
            sb.append( AB.charAt( rnd.nextInt(ABLength) ) );
        return sb.toString();
    }
}
