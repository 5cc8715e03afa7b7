/*
 * Runs the market screen end to end under Robolectric on a 360 by 640 dp xhdpi screen. It starts a
 * MarketHarness over target/start-market, builds MarketActivity through its full lifecycle, and
 * waits until the first tab's list has apps. It then clicks each tab in turn, prints every listed
 * app with its row's install-button label, and saves a PNG of the whole window for each tab.
 * Teardown sits in a finally block, so the activity, the app's workers and the server stop even
 * when a wait times out.
 */
package com.sellevia.promarket;

import static com.sellevia.promarket.testing.MarketHarness.waitFor;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.sellevia.promarket.testing.MarketHarness;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

import unnamed.AppItem;
import unnamed.BaseTabFragment;

/**
 * The README's start example, not a test: `mvn -B test -Dtest=StartMarket` (surefire skips it
 * otherwise). It starts the stand-ins (the market server over target/start-market, the guard),
 * opens MarketActivity through the app's own MarketApplication, lets the catalogue load, prints
 * what each tab lists and saves a screenshot of each tab as target/market-tab-N.png.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartMarket {
    @Test
    public void start() throws Exception {
        File root = new File("target/start-market");
        root.mkdirs();
        MarketHarness h = MarketHarness.start(root);
        ActivityController<MarketActivity> c = Robolectric.buildActivity(MarketActivity.class).setup();
        MarketActivity market = c.get();
        try {
            // waitFor idles the main looper in 100 ms steps for up to 10 s of real time. A
            // non-empty first tab is taken as the sign that the catalogue has loaded.
            waitFor(() -> !market.pageFragments.get(0).apps.isEmpty());
            // Labels for tab indices 0 to 2, used only in the printed header line.
            String[] names = {"popular", "others", "installed"};
            for (int i = 0; i < market.pageFragments.size(); i++) {
                // Clicking the tab strip's child selects that page, so its fragment's rows are
                // laid out before they are read and drawn below.
                market.tabStrip.getChildAt(i).performClick();
                BaseTabFragment tab = market.pageFragments.get(i);
                // Lets Glide load the icons the server has (a missing icon stays empty).
                for (int turn = 0; turn < 20; turn++) {
                    // Each turn runs one waitFor, which with a condition that is always true idles
                    // the looper once for 100 ms and returns, and then sleeps 50 ms of real time.
                    // Twenty turns advance the looper clock by 2 s and give background image loads
                    // about a second of wall time to post their results.
                    waitFor(() -> true);
                    Thread.sleep(50);
                }
                System.out.println("Tab " + i + " (" + names[i] + "): " + tab.apps.size() + " apps");
                for (int j = 0; j < tab.apps.size(); j++) {
                    AppItem item = tab.apps.get(j);
                    // findViewHolderForAdapterPosition returns null for a row that is not laid
                    // out, so such an app prints without a bracketed button label.
                    BaseTabFragment.AppViewHolder row = (BaseTabFragment.AppViewHolder) tab.listView.findViewHolderForAdapterPosition(j);
                    // When the button's status is 2 the label comes from getDrawText; for any
                    // other status it comes from getText.
                    System.out.println("  " + item.getTitle() + "  " + item.getPackageName()
                            + (row != null ? "  [" + (row.installButton.getStatus() == 2 ? row.installButton.getDrawText() : row.installButton.getText()) + "]" : ""));
                }
                File png = new File("target/market-tab-" + i + ".png");
                screenshot(market.getWindow().getDecorView(), png);
                System.out.println("  screenshot: " + png.getAbsolutePath());
            }
        } finally {
            // The activity is taken down before the harness, so close, which releases the app's
            // workers and stops the server, runs last. The finally block keeps this order after a
            // failed wait.
            c.pause().stop().destroy();
            h.close();
        }
    }

    static void screenshot(View view, File png) throws Exception {
        // The bitmap takes the decor view's laid-out size; a width or height of zero would make
        // createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        try (OutputStream out = new FileOutputStream(png)) {
            // PNG is lossless, so the quality argument of 100 does not change the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
