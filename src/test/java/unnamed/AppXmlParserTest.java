/*
 * Feeds AppXmlParser in-memory documents, with the UTF-8 declaration added by xml, and checks the
 * parsed code value and the fields of app entries. One test shows that parseApps throws at the
 * first malformed entry but leaves the entries it already added in the caller's list.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AppXmlParserTest {
    private static InputStream xml(String body) {
        return new ByteArrayInputStream(("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n" + body).getBytes(StandardCharsets.UTF_8));
    }

    @Test
    public void readsCode() throws Exception {
        assertEquals(17, new AppXmlParser().parseCode(xml("<code>17</code>")));
    }

    @Test
    public void keepsAppsReadBeforeABrokenOne() {
        List<AppItem> out = new ArrayList<>();
        try {
            // The second app has no apppackage and is not added. The third app's versionCode of
            // twelve throws, so the fourth is never read. The nested extra title does not
            // overwrite the first app's title, as the title assertion below shows.
            new AppXmlParser().parseApps(xml("<apps>"
                    + "<app id=\"1\"><apppackage>com.example.notes</apppackage><title>Notes</title><category>popular</category>"
                    + "<score>4.5</score><icon>https://www.market.example/icons/notes.png</icon><update_time>2024-03-01</update_time>"
                    + "<versionCode>12</versionCode><url>https://www.market.example/apk/notes.apk</url><extra><title>x</title></extra></app>"
                    + "<app><title>No package</title></app>"
                    + "<app><apppackage>com.example.bad</apppackage><versionCode>twelve</versionCode></app>"
                    + "<app><apppackage>com.example.after</apppackage></app></apps>"), out);
            fail("a bad number must throw");
        } catch (Exception expected) {
            // parseAppList in AppRepository keeps what was added before the error
        }
        // A size of 1 shows that the entry without a package was dropped and that nothing after
        // the failing entry was kept.
        assertEquals(1, out.size());
        AppItem notes = out.get(0);
        assertEquals("com.example.notes", notes.getPackageName());
        assertEquals("Notes", notes.getTitle());
        assertEquals("popular", notes.getCategory());
        assertEquals(4.5, notes.getScore(), 0);
        assertEquals("https://www.market.example/icons/notes.png", notes.getIconUrl());
        assertEquals("2024-03-01", notes.getUpdateTime());
        assertEquals(12, notes.getVersionCode());
        assertEquals("https://www.market.example/apk/notes.apk", notes.getUrl());
    }
}
