/*
 * Two pull-parser passes over XML streams. parseCode returns the integer in the first code
 * element, and parseApps walks the document, opening an AppItem at each app element, filling it
 * from that element's direct children through readField, and emitting it at the matching end tag.
 * Neither method closes the stream, so the caller must.
 */
package unnamed;

import android.text.TextUtils;
import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.InputStream;
import java.util.List;

/**
 * Reads the catalogue files: the version code file and the app list.
 */
public class AppXmlParser {

    /**
     * Returns the number in the first code element; throws when it is absent or not a number.
     */
    public int parseCode(InputStream inputStream) throws Exception {
        XmlPullParser parser = Xml.newPullParser();
        // A null encoding lets the parser detect it from the XML declaration or byte order mark.
        parser.setInput(inputStream, null);
        for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
            if (event == XmlPullParser.START_TAG && "code".equals(parser.getName())) {
                // Example: <code> 42 </code> gives 42 after trim; text such as 12a makes parseInt
                // throw NumberFormatException, and a code element with child elements makes
                // nextText throw.
                return Integer.parseInt(parser.nextText().trim());
            }
        }
        throw new XmlPullParserException("no code element");
    }

    /**
     * Adds each app to out as its element closes, so apps read before an error stay in out.
     * Apps without a package are skipped; unknown elements and attributes are ignored.
     */
    public int parseApps(InputStream inputStream, List<AppItem> out) throws Exception {
        XmlPullParser parser = Xml.newPullParser();
        parser.setInput(inputStream, null);
        int added = 0;
        AppItem item = null;
        // Depth of the open app element; only its direct children, at appDepth + 1, are read as
        // fields, so grandchildren are ignored.
        int appDepth = 0;
        for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
            if (event == XmlPullParser.START_TAG) {
                // An app start tag seen while another app is still open does not start a new item.
                if (item == null && "app".equals(parser.getName())) {
                    item = new AppItem();
                    appDepth = parser.getDepth();
                } else if (item != null && parser.getDepth() == appDepth + 1) {
                    readField(parser, item);
                }
            } else if (event == XmlPullParser.END_TAG && item != null && parser.getDepth() == appDepth) {
                // The package name is the one required field; an app without it is read in full
                // and then discarded.
                if (!TextUtils.isEmpty(item.getPackageName())) {
                    out.add(item);
                    added++;
                }
                // Clearing item lets the next app start tag open a new item.
                item = null;
            }
        }
        return added;
    }

    // Children are named by their column; nextText leaves the parser on the child's end tag.
    private static void readField(XmlPullParser parser, AppItem item) throws Exception {
        // A bad number in score or versionCode throws and ends parseApps; the app being read is
        // lost while earlier apps stay in out.
        switch (parser.getName()) {
            case "apppackage": item.setPackageName(parser.nextText().trim()); break;
            case "icon": item.setIconUrl(parser.nextText().trim()); break;
            case "update_time": item.setUpdateTime(parser.nextText().trim()); break;
            case "score": item.setScore(Double.parseDouble(parser.nextText().trim())); break;
            case "versionCode": item.setVersionCode(Integer.parseInt(parser.nextText().trim())); break;
            case "title": item.setTitle(parser.nextText().trim()); break;
            case "category": item.setCategory(parser.nextText().trim()); break;
            case "subject": item.setSubject(parser.nextText().trim()); break;
            case "details": item.setDetails(parser.nextText().trim()); break;
            case "provider": item.setProvider(parser.nextText().trim()); break;
            case "images": item.setImages(parser.nextText().trim()); break;
            case "size": item.setSize(parser.nextText().trim()); break;
            case "versionName": item.setVersionName(parser.nextText().trim()); break;
            case "url": item.setUrl(parser.nextText().trim()); break;
            case "md5": item.setMd5(parser.nextText().trim()); break;
            case "product": item.setProduct(parser.nextText().trim()); break;
            // An unknown child is not advanced past, so its descendants appear at deeper depths
            // and are ignored by parseApps.
            default: break;
        }
    }
}
