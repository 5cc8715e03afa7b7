/*
 * Prepares everything one market test needs. It writes a data folder holding catalogue XML, an
 * APK, icons and statistics JSON, starts a MarketServer over that folder, registers the guard
 * content provider, binds a guard service under the remote service's component name, and registers
 * storage figures for the data directory. start has to run before any app code under test, because
 * it also clears static fields of MarketUtils and RemoteRepository that an earlier test may have
 * set. close has to run after the test: it releases the app's workers, quits the request handler's
 * looper, stops the server and shuts the provider down. waitFor is the shared way tests drive the
 * main looper forward until a condition holds.
 */
package com.sellevia.promarket.testing;

import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.graphics.Bitmap;
import android.os.Environment;
import android.os.Looper;
import android.provider.Settings;

import com.sellevia.promarket.MarketApplication;
import com.sellevia.promarket.model.RemoteRepository;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowSystemProperties;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

import standin.GuardProvider;
import standin.GuardService;
import standin.MarketServer;
import unnamed.MarketUtils;

/**
 * Stand-ins for one test. API:
 * <pre>
 *   h = MarketHarness.start(tmp.getRoot());   // @Before (tmp = a JUnit TemporaryFolder)
 *   h.app, h.server (reportCount), h.guard (allow/refuse, callback)
 *   h.catalogue(code, pkgs...)  re-writes apps_code.xml + apps_hot_v605.xml with some of
 *                               NOTES (popular, apk + md5), CHESS (popular), MAPS (category tools)
 *   h.write(path, bytes)        any other file under the server's data folder
 *   h.install(pkg, versionCode, action)  installs on the host and broadcasts the action
 *   h.guardOn()                 guard build + guard and install-permission settings on
 *   MarketHarness.waitFor(cond) idles the main looper (clock +100 ms a turn) until cond, 10 s max
 *   h.close()                   @After
 * start() writes catalogue(17, NOTES, CHESS, MAPS), the NOTES apk, two icons, hot.json and
 * duration.json; starts the server; registers the guard provider and service and 2 GB free
 * storage; resets the statics of MarketUtils and RemoteRepository that an earlier test may have set.
 * </pre>
 */
public final class MarketHarness {
    public static final String NOTES = "com.example.notes", CHESS = "com.example.chess", MAPS = "com.example.maps";
    public static final String WWW = "https://www.market.example/";
    /**
     * These bytes are written as the NOTES apk, and catalogue computes NOTES's md5 from that file,
     * so the listed checksum always matches the bytes the server sends.
     */
    public static final byte[] APK = "PK\3\4 stand-in apk of com.example.notes".getBytes(StandardCharsets.UTF_8);

    public final File root;
    /**
     * The Robolectric application is cast to MarketApplication, so this class requires
     * MarketApplication to be the configured application class.
     */
    public final MarketApplication app = (MarketApplication) RuntimeEnvironment.getApplication();
    public MarketServer server;
    public GuardService guard;
    private GuardProvider provider;

    private MarketHarness(File root) {
        this.root = root;
    }

    public static MarketHarness start(File root) throws Exception {
        MarketHarness h = new MarketHarness(root);
        // These statics are cleared before any file is written or any app code runs, so nothing
        // left over from an earlier test is read.
        MarketUtils.otaTag = null;
        MarketUtils.installDialog = null;
        MarketUtils.requestHandler = null;
        RemoteRepository.instance = null;
        // The apk has to be written before catalogue runs, because catalogue hashes this file for
        // NOTES's md5 entry.
        h.write("www.market.example/apk/" + NOTES + ".apk", APK);
        h.catalogue(17, NOTES, CHESS, MAPS);
        h.write("www.market.example/icons/notes.png", png());
        h.write("www.market.example/icons/chess.png", png());
        // hot.json lists com.example.paint, which is not in the catalogue, and CHESS, which is.
        // Both entries point at the notes and chess icons written above.
        h.write("stats.appvendor.example/hot.json", ("[{\"pkg\":\"com.example.paint\",\"title\":\"Paint\",\"icon\":\""
                + WWW + "icons/notes.png\",\"downloadUrl\":\"" + WWW + "apk/paint.apk\"},{\"pkg\":\"" + CHESS
                + "\",\"title\":\"Chess\",\"icon\":\"" + WWW + "icons/chess.png\",\"downloadUrl\":\"" + WWW
                + "apk/chess.apk\"}]").getBytes(StandardCharsets.UTF_8));
        h.write("stats.appvendor.example/duration.json", ("{\"" + NOTES + "\":5400000}").getBytes(StandardCharsets.UTF_8));
        h.server = MarketServer.start(root);
        // Registers GuardProvider under the authority com.sellevia.guard, and the GuardService is
        // given the app's content resolver.
        h.provider = Robolectric.setupContentProvider(GuardProvider.class, "com.sellevia.guard");
        h.guard = new GuardService(h.app.getContentResolver());
        // bindService calls made for this component name connect to guard, so no separate service
        // process is needed.
        shadowOf(h.app).setComponentNameAndServiceForBindService(
                new ComponentName("com.sellevia.remoteservice", "com.sellevia.remoteservice.LocalService"), h.guard);
        // Gives the data directory fixed StatFs figures, so free-space queries made in tests
        // return a set value.
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 500000, 500000, 500000);
        return h;
    }

    /**
     * Rewrites both catalogue files from scratch with only the given packages. Each title is the
     * last segment of the package name in upper case, so com.example.maps becomes MAPS with icon
     * icons/maps.png and category tools. Every other package gets category popular. No maps.png is
     * written, so MAPS's icon URL has no file behind it.
     */
    public void catalogue(int code, String... pkgs) throws Exception {
        write("www.market.example/f21pro/apps_code.xml", ("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<code>" + code
                + "</code>\n").getBytes(StandardCharsets.UTF_8));
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<apps>\n");
        for (String pkg : pkgs) {
            // For a name with no dot, lastIndexOf returns -1 and the whole name is used.
            String name = pkg.substring(pkg.lastIndexOf('.') + 1);
            xml.append("<app><apppackage>").append(pkg).append("</apppackage><title>").append(name.toUpperCase())
                    .append("</title><category>").append(MAPS.equals(pkg) ? "tools" : "popular")
                    .append("</category><subject>s</subject><details>About ").append(name)
                    .append("</details><provider>Example</provider><score>4.5</score><icon>").append(WWW)
                    .append("icons/").append(name).append(".png</icon><images></images><size>3.2 MB</size>")
                    .append("<update_time>2024-03-01</update_time><versionCode>12</versionCode><versionName>1.2")
                    .append("</versionName><url>").append(WWW).append("apk/").append(pkg).append(".apk</url><md5>")
                    .append(NOTES.equals(pkg) ? MarketUtils.computeMd5(root + "/www.market.example/apk/" + pkg + ".apk") : "")
                    .append("</md5><product></product></app>\n");
        }
        // Only NOTES carries an md5; the other packages list an empty md5 element.
        write("www.market.example/f21pro/apps_hot_v605.xml", xml.append("</apps>\n").toString().getBytes(StandardCharsets.UTF_8));
    }

    /**
     * Creates any missing parent folders and overwrites an existing file at the path.
     */
    public void write(String path, byte[] bytes) throws Exception {
        File f = new File(root, path);
        f.getParentFile().mkdirs();
        Files.write(f.toPath(), bytes);
    }

    /** Installs a package on the host and sends the system's broadcast for it. */
    public void install(String pkg, int versionCode, String action) {
        // The package is added to the shadow package manager before the broadcast goes out, so a
        // receiver that looks it up finds it.
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.versionCode = versionCode;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        shadowOf(app.getPackageManager()).installPackage(info);
        app.sendBroadcast(new Intent(action, Uri.parse("package:" + pkg)));
    }

    public void guardOn() {
        // Turns on all three switches together: the build property and the two global settings.
        ShadowSystemProperties.override("ro.sellevia.build.guard", "true");
        Settings.Global.putInt(app.getContentResolver(), "sellevia_guard_enabled", 1);
        Settings.Global.putInt(app.getContentResolver(), "sellevia_guard_app_install_permission_required", 1);
    }

    /**
     * Each turn advances the main looper's clock by 100 ms, running everything due, and then
     * checks the condition; a 10 ms real sleep follows so background threads can post their work.
     * The deadline is in real time, not looper time. The condition is only checked after an idle,
     * so waitFor with a condition that is always true returns after exactly one 100 ms idle, as
     * StartMarket relies on.
     */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
            if (condition.getAsBoolean())
                return;
            if (System.currentTimeMillis() > deadline)
                throw new AssertionError("condition not met in 10 s");
            Thread.sleep(10);
        }
    }

    private static byte[] png() {
        // A filled 16 by 16 bitmap, encoded as PNG, gives the served icons small but decodable
        // image files.
        Bitmap bitmap = Bitmap.createBitmap(16, 16, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0xff3366cc);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    public void close() throws Exception {
        // The workers are released first and the request handler's looper is then quit so that its
        // thread ends. The null checks let close run even after a start that failed part way.
        app.releaseDownloadWorker();
        app.releaseInstallWorker();
        if (MarketUtils.requestHandler != null)
            MarketUtils.requestHandler.getLooper().quit();
        if (server != null)
            server.close();
        if (provider != null)
            provider.shutdown();
    }
}
