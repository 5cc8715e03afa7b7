/*
 * Runs HttpFetcher against MarketServer over HTTPS, with a fresh server over its own temporary
 * folder for each test. Files placed under a folder named after a host must come back byte for
 * byte. A missing file must raise an IOException whose message names the 404 status.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;


import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import standin.MarketServer;

@RunWith(RobolectricTestRunner.class)
public class HttpFetcherTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private MarketServer server;

    @Before
    public void setUp() throws IOException {
        server = MarketServer.start(folder.getRoot());
    }

    @After
    public void tearDown() {
        // Stops the server so the next test's server can bind the same fixed port 443.
        server.close();
    }

    /**
     * Writes text as UTF-8 under the data folder, creating parent folders, and returns the bytes
     * read back, so the test compares against what is actually on disk.
     */
    private byte[] put(String path, String text) throws IOException {
        File file = new File(folder.getRoot(), path);
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), text.getBytes("UTF-8"));
        return Files.readAllBytes(file.toPath());
    }

    @Test
    public void fetchesFilesFromTheMarket() throws IOException {
        byte[] code = put("www.market.example/f21pro/apps_code.xml", "<code>17</code>");
        byte[] apk = put("download.market.example/notes.apk", "PK apk bytes");
        HttpFetcher fetcher = new HttpFetcher();
        assertArrayEquals(code, fetcher.fetch("https://www.market.example/f21pro/apps_code.xml"));
        assertArrayEquals(apk, fetcher.fetch("https://download.market.example/notes.apk"));
    }

    @Test
    public void failsOnAStatusOtherThan200() {
        try {
            new HttpFetcher().fetch("https://www.market.example/f21pro/missing.xml");
            fail("a 404 must throw");
        } catch (IOException expected) {
            assertTrue(expected.getMessage(), expected.getMessage().contains("404"));
        }
    }
}
