/*
 * Tests RemoteRepository against a MarketServer that answers from JSON files written into a
 * per-test temporary folder. Before each test the repository's singleton field is cleared and a
 * fresh server is started, so no state carries over from an earlier test. Results arrive as
 * LiveData and are pulled out with await, which pumps the main looper until the first value lands.
 * The tests cover paging of recommended apps, counting of reported downloads, and the null value
 * delivered on a non-200 status or on a failed call.
 */
package com.sellevia.promarket.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import androidx.lifecycle.LiveData;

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
import java.util.ArrayList;
import java.util.List;

import standin.MarketServer;

@RunWith(RobolectricTestRunner.class)
public class RemoteRepositoryTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private MarketServer server;

    @Before
    public void setUp() throws IOException {
        // Cleared before the server starts, so getInstance cannot hand back a repository that an
        // earlier test built.
        RemoteRepository.instance = null;
        server = MarketServer.start(folder.getRoot());
    }

    @After
    public void tearDown() {
        server.close();
    }

    private void put(String name, String json) throws IOException {
        // Files go under the stats.appvendor.example folder of the server's root. The server
        // answers from these files, and a missing file gives the 404 used in
        // givesNullOnAStatusOtherThan200.
        File file = new File(folder.getRoot(), "stats.appvendor.example/" + name);
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), json.getBytes("UTF-8"));
    }

    // The first value the LiveData delivers on the main thread, null included.
    private static <T> T await(LiveData<T> live) throws InterruptedException {
        // Every delivered value is collected, but only the first is returned. A null delivered
        // first therefore counts as an answer, not as a timeout.
        List<T> got = new ArrayList<>();
        live.observeForever(got::add);
        long deadline = System.currentTimeMillis() + 20000;
        while (got.isEmpty() && System.currentTimeMillis() < deadline) {
            // Idling runs the posted main-looper tasks, which is where deliveries land. The sleep
            // gives the background call time between idles, and after 20 s of real time with no
            // value, await throws.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        if (got.isEmpty()) throw new AssertionError("no value");
        return got.get(0);
    }

    private static RecommendAppsRequest page(int pageNum, int pageSize) {
        RecommendAppsRequest request = new RecommendAppsRequest();
        // The device fields are the same in every request; only pageNum and pageSize vary between
        // tests.
        request.imei = "860000000000001";
        request.model = "F21 Pro";
        request.title = "";
        request.pageNum = pageNum;
        request.pageSize = pageSize;
        return request;
    }

    @Test
    public void getsTheRequestedPageOfRecommendedApps() throws Exception {
        put("hot.json", "[{\"pkg\":\"a.one\",\"title\":\"One\",\"icon\":\"https://www.market.example/i/1.png\",\"downloadUrl\":\"https://download.market.example/1.apk\"},"
                + "{\"pkg\":\"b.two\",\"title\":\"Two\",\"icon\":\"https://www.market.example/i/2.png\",\"downloadUrl\":\"https://download.market.example/2.apk\"},"
                + "{\"pkg\":\"c.three\",\"title\":\"Three\",\"icon\":\"https://www.market.example/i/3.png\",\"downloadUrl\":\"https://download.market.example/3.apk\"}]");
        // Page 2 of size 2 over three apps skips the first two and leaves only c.three. total
        // still reports all three apps, so total counts the whole list rather than the page.
        RecommendAppsData data = await(RemoteRepository.getInstance().getRecommendApps(page(2, 2)));
        assertEquals(3, data.total);
        assertEquals(1, data.datalist.size());
        RecommendAppsData.DataItem item = data.datalist.get(0);
        assertEquals("c.three", item.pkg);
        assertEquals("Three", item.title);
        assertEquals("https://www.market.example/i/3.png", item.icon);
        assertEquals("https://download.market.example/3.apk", item.downloadUrl);
    }

    @Test
    public void countsReportedDownloads() throws Exception {
        // Sets a.one's duration to 90000; the statistics answer returns it beside the counted
        // reports.
        put("duration.json", "{\"a.one\": 90000}");
        ReportDownloadRequest report = new ReportDownloadRequest();
        report.setPkg("a.one");
        RemoteRepository.getInstance().reportDownload(report);
        RemoteRepository.getInstance().reportDownload(report);
        // reportDownload returns nothing to wait on, so the test polls the server's count for up
        // to 20 s. Without this wait, the statistics request could overtake the two reports and
        // see a smaller count.
        long deadline = System.currentTimeMillis() + 20000;
        while (server.reportCount("a.one") < 2 && System.currentTimeMillis() < deadline) {
            Thread.sleep(10);
        }
        AppStatisticsRequest request = new AppStatisticsRequest();
        request.setPkg("a.one");
        AppStatisticsData data = await(RemoteRepository.getInstance().getAppStatistics(request));
        assertEquals(0, data.code);
        assertEquals(2, data.data.count);
        assertEquals(90000, data.data.duration);
    }

    @Test
    public void givesNullOnAStatusOtherThan200() throws Exception {
        // No hot.json: the statistics server answers 404.
        assertNull(await(RemoteRepository.getInstance().getRecommendApps(page(1, 16))));
    }

    @Test
    public void givesNullOnFailure() throws Exception {
        // With the server closed the request cannot connect, and the repository delivers null
        // instead of a statistics value.
        server.close();
        AppStatisticsRequest request = new AppStatisticsRequest();
        request.setPkg("a.one");
        assertNull(await(RemoteRepository.getInstance().getAppStatistics(request)));
    }
}
