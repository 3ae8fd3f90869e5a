package com.solleria.greenhouse.ota;

import android.os.Environment;
import android.util.Xml;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Reads the CS key database. Layout (res/raw/cskey_db.xml, or CSKEY_XML_FILE on storage):
 * <pre>
 * &lt;cskey_db&gt;
 *     &lt;build id="0"&gt;
 *         &lt;key name="BT address" id="1" offset="16" length="6"/&gt;
 *         ...
 *     &lt;/build&gt;
 * &lt;/cskey_db&gt;
 * </pre>
 * One build element per CS build id; offset and length are in bytes of the image file.
 */
public class CsKeyXmlParser {
    /**
     * Resolved once, when the class is loaded.
     */
    public static final String CSKEY_XML_FILE = Environment.getExternalStorageDirectory().getPath() + "/cskey_db.xml";

    private static final String TAG_BUILD = "build";
    private static final String TAG_KEY = "key";

    public CsKeyXmlParser() {
    }

    /**
     * Returns the keys listed under the build element whose id is buildId; an empty list when
     * there is none.
     */
    public List<CskeyItem> parse(InputStream in, int buildId) throws XmlPullParserException, IOException {
        ArrayList<CskeyItem> cskeyItems = new ArrayList<>();
        XmlPullParser parser = Xml.newPullParser();
        // A null encoding lets the parser take it from the XML declaration.
        parser.setInput(in, null);
        boolean inWantedBuild = false;
        int eventType = parser.getEventType();
        while (eventType != XmlPullParser.END_DOCUMENT) {
            if (eventType == XmlPullParser.START_TAG) {
                if (TAG_BUILD.equals(parser.getName())) {
                    // Each build start decides again. A build without an id attribute makes
                    // Integer.parseInt throw NumberFormatException, which is not caught here.
                    inWantedBuild = Integer.parseInt(parser.getAttributeValue(null, "id")) == buildId;
                } else if (TAG_KEY.equals(parser.getName()) && inWantedBuild) {
                    cskeyItems.add(new CskeyItem(parser.getAttributeValue(null, "name"),
                            Integer.parseInt(parser.getAttributeValue(null, "id")),
                            Integer.parseInt(parser.getAttributeValue(null, "offset")),
                            Integer.parseInt(parser.getAttributeValue(null, "length"))));
                }
            } else if (eventType == XmlPullParser.END_TAG && TAG_BUILD.equals(parser.getName())) {
                // Keys after the wanted build's end are not taken.
                inWantedBuild = false;
            }
            eventType = parser.next();
        }
        return cskeyItems;
    }
}
