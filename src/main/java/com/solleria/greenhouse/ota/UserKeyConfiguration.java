/*
 * Reads the two integer OTA settings from an XML stream with a pull parser; the path overload
 * opens the file and hands the stream to the stream overload. Every start tag is checked by name,
 * so a matching tag at any depth is read and a repeated tag keeps its last value. A parse or
 * number error is logged and ends the walk, keeping the values already read.
 */
package com.solleria.greenhouse.ota;

import android.util.Xml;

import com.solleria.greenhouse.entities.CustomLog;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * The OTA user settings (res/raw/userkey.xml, or OtaUpdateManager.USER_KEYS_CONFIGURATION on
 * storage):
 * <pre>
 * &lt;userkey&gt;
 *     &lt;upgradeBehaviour&gt;1&lt;/upgradeBehaviour&gt;
 *     &lt;confirmationMethod&gt;1&lt;/confirmationMethod&gt;
 * &lt;/userkey&gt;
 * </pre>
 * upgradeBehaviour: 1 or 4 run application 1 after the transfer. confirmationMethod: 2 or 4 ask
 * the host to answer the device's challenge before the update. A value missing or unreadable
 * keeps 0.
 */
public class UserKeyConfiguration {
    private static final String TAG = "UserKeyConfiguration";

    private int upgradeBehaviour;
    private int confirmationMethod;

    public UserKeyConfiguration() {
    }

    public void load(String filePath) {
        // load(InputStream) catches its own parse errors, so an IOException caught here comes from
        // opening or closing the file.
        try {
            InputStream in = new FileInputStream(filePath);
            load(in);
            in.close();
        } catch (IOException e) {
            CustomLog.logE(TAG, "cannot read " + filePath, e);
        }
    }

    public void load(InputStream in) {
        try {
            XmlPullParser parser = Xml.newPullParser();
            // A null encoding lets the parser work out the encoding from the stream itself.
            parser.setInput(in, null);
            int eventType = parser.getEventType();
            while (eventType != XmlPullParser.END_DOCUMENT) {
                if (eventType == XmlPullParser.START_TAG) {
                    if ("upgradeBehaviour".equals(parser.getName())) {
                        // nextText() consumes the element's text up to its end tag, and trim()
                        // allows whitespace around the number, so " 4 " reads as 4.
                        upgradeBehaviour = Integer.parseInt(parser.nextText().trim());
                    } else if ("confirmationMethod".equals(parser.getName())) {
                        confirmationMethod = Integer.parseInt(parser.nextText().trim());
                    }
                }
                eventType = parser.next();
            }
        } catch (XmlPullParserException | IOException | NumberFormatException e) {
            CustomLog.logE(TAG, "user key configuration not read", e);
        }
    }

    public int getUpgradeBehaviour() {
        return upgradeBehaviour;
    }

    public int getConfirmationMethod() {
        return confirmationMethod;
    }
}
