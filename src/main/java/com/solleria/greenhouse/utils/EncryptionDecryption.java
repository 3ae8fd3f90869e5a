/*
 * Encrypts and decrypts strings with CryptLib. The key is derived from the given passphrase with
 * CryptLib.SHA256 at length 32, and the same IV constant is used in both directions. Either method
 * returns null if CryptLib throws, after printing the stack trace.
 */
package com.solleria.greenhouse.utils;

import com.solleria.greenhouse.entities.CustomLog;

public class EncryptionDecryption {
    private static final String IV = "wrx2XfP&du-taHEY";

    public static String encryptString(String inputString, String keyForEncryption) {
        String encryptedString = null;
        try {
            CryptLib crypt = new CryptLib();
            String key = CryptLib.SHA256(keyForEncryption, 32);
            encryptedString = crypt.encrypt(inputString, key, IV);
            // Line breaks are removed from the encoded output, so the result is a single line.
            encryptedString = encryptedString.replace("\n", "");

            CustomLog.print("f crypted en " + encryptedString);

        } catch (Exception e) {
            e.printStackTrace();
        }

        return encryptedString;

    }

    public static String decryptString(String encryptedString, String keyForDecryption) {

        String decryptedString = null;
        try {
            CryptLib crypt = new CryptLib();

            String key = CryptLib.SHA256(keyForDecryption, 32);
            decryptedString = crypt.decrypt(encryptedString, key, IV);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return decryptedString;

    }

}
