/*
 * Parser of an XML manifest at a URI: e(parser) reads up to the root element.
 */
package z1;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;

public final class g_2 {
    private final String uri;

    public g_2(String uri) {
        this.uri = uri;
    }

    public Object e(XmlPullParser parser) throws XmlPullParserException, IOException {
        int event = parser.next();
        while (event != XmlPullParser.START_TAG && event != XmlPullParser.END_DOCUMENT) {
            event = parser.next();
        }
        if (event != XmlPullParser.START_TAG) {
            throw new XmlPullParserException("No root element");
        }
        return new c_2(uri, parser.getName());
    }
}
