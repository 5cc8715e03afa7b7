/*
 * Checks the tab strip and pager, the progress button's drawing, the popular, others and installed
 * tabs, the recommended dialog, the details screen and the keyboard inset. Each test starts the
 * harness and opens activities through open() or directly, recording every controller in opened so
 * that teardown destroys them all. waitFor lets background loading and binding finish before any
 * assertion, and row() finds a bound list row by package name.
 */
package com.sellevia.promarket;

import static com.sellevia.promarket.testing.MarketHarness.CHESS;
import static com.sellevia.promarket.testing.MarketHarness.NOTES;
import static com.sellevia.promarket.testing.MarketHarness.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.sellevia.promarket.testing.MarketHarness;
import com.sellevia.promarket.widget.BottomTabStrip;
import com.sellevia.promarket.widget.PillProgress;
import com.sellevia.promarket.widget.ProgressButton;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import unnamed.AppItem;
import unnamed.BaseTabFragment;
import unnamed.MarketUtils;
import unnamed.TabOthersFragment;

/** The market's screens, opened for real over the stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class MarketScreensTest {
    @Rule public TemporaryFolder tmp = new TemporaryFolder();
    MarketHarness h;
    MarketApplication app;
    /**
     * Every controller opened during a test, in opening order; destroyAll walks the list backwards
     * so the last activity opened goes down first.
     */
    final List<ActivityController<?>> opened = new ArrayList<>();
    MarketActivity market;

    @Before
    public void startStandIns() throws Exception {
        h = MarketHarness.start(tmp.getRoot());
        app = h.app;
    }

    @After
    public void close() throws Exception {
        destroyAll();
        h.close();
    }

    void destroyAll() {
        for (int i = opened.size() - 1; i >= 0; i--)
            opened.get(i).pause().stop().destroy();
        opened.clear();
    }

    /** Opens the market and waits for the catalogue (two popular apps). */
    MarketActivity open() throws Exception {
        ActivityController<MarketActivity> c = Robolectric.buildActivity(MarketActivity.class).setup();
        opened.add(c);
        market = c.get();
        waitFor(() -> tab(0).apps.size() == 2);
        return market;
    }

    BaseTabFragment tab(int i) {
        return market.pageFragments.get(i);
    }

    void clickTab(int i) {
        market.tabStrip.getChildAt(i).performClick();
    }

    /** The bound row of an app in a tab, after a layout pass. */
    BaseTabFragment.AppViewHolder row(BaseTabFragment f, String pkg) {
        List<String> pkgs = new ArrayList<>();
        for (AppItem item : f.apps)
            pkgs.add(item.getPackageName());
        // For a package that is not in the tab, indexOf gives -1, and no holder ever exists at
        // that position.
        int position = pkgs.indexOf(pkg);
        try {
            waitFor(() -> f.listView.findViewHolderForAdapterPosition(position) != null);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
        return (BaseTabFragment.AppViewHolder) f.listView.findViewHolderForAdapterPosition(position);
    }

    String text(int id, Object... args) {
        // Formats the string resource with args, the same way expected labels such as the
        // hours-and-minutes text are built.
        return app.getString(id, args);
    }

    int iconRes(ImageView view) {
        // Identifies a drawable by the resource id it was created from, which Robolectric's
        // drawable shadow records.
        return shadowOf(view.getDrawable()).getCreatedFromResId();
    }

    @Test
    public void threeTabsSwitchPagesAndThirdIconShowsDownloading() throws Exception {
        open();
        assertEquals(3, market.tabStrip.getChildCount());
        ImageView third = market.tabStrip.findViewById(R.id.tab_right);
        // The third tab starts with the installed icon. A download started from the first tab
        // changes it, while currentPage stays 0.
        assertEquals(R.drawable.ic_tab_installed, iconRes(third));
        clickTab(2);
        assertEquals(2, market.viewPager.getCurrentItem());
        // A tab click moves the pager and updates currentPage.
        assertEquals(2, market.currentPage);
        clickTab(0);
        row(tab(0), NOTES).installButton.performClick();
        waitFor(() -> iconRes(third) == R.drawable.ic_tab_downloading);
        assertEquals(0, market.currentPage);
    }

    /** Four pages, each with the others icon. */
    static class FourPages extends PagerAdapter implements BottomTabStrip.TabIconProvider {
        @Override public int getCount() { return 4; }
        @Override public boolean isViewFromObject(View view, Object object) { return view == object; }
        @Override public int getIconRes(int index) { return R.drawable.ic_tab_others; }
    }

    @Test
    public void tabStripChangesTheIconOfTheGivenMiddleTab() {
        ViewPager pager = new ViewPager(app);
        pager.setAdapter(new FourPages());
        BottomTabStrip strip = new BottomTabStrip(app);
        strip.setViewPager(pager);
        // Index 2 is the third of four tabs, not the last one. Only the child at that index
        // changes, and its neighbour keeps the others icon.
        strip.setTabIcon(2, R.drawable.ic_tab_downloading);
        assertEquals(R.drawable.ic_tab_others, iconRes((ImageView) ((ViewGroup) strip.getChildAt(1)).getChildAt(0)));
        assertEquals(R.drawable.ic_tab_downloading, iconRes((ImageView) ((ViewGroup) strip.getChildAt(2)).getChildAt(0)));
    }

    /**
     * Draws into a fresh 200 by 40 bitmap and samples the pixel at mid-height, y = 20.
     */
    int pixelAfterDraw(ProgressButton button, int x) {
        Bitmap bitmap = Bitmap.createBitmap(200, 40, Bitmap.Config.ARGB_8888);
        button.draw(new Canvas(bitmap));
        return bitmap.getPixel(x, 20);
    }

    @Test
    public void progressButtonFillsFromItsMinimumAndStaysFullOnceComplete() {
        ProgressButton button = new ProgressButton(app, null);
        button.measure(View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(40, View.MeasureSpec.EXACTLY));
        button.layout(0, 0, 200, 40);
        button.setMinProgress(10);
        button.setMaxProgress(110);
        // Progress 60 in the range 10 to 110 is half of the range, since (60 - 10) / (110 - 10) =
        // 0.5. On a 200-pixel width the fill therefore ends near x = 100: x = 90 is green and x =
        // 110 gray.
        button.setProgress(60);
        int fill = app.getColor(R.color.colorGreen), rest = app.getColor(R.color.colorGray);
        assertEquals(fill, pixelAfterDraw(button, 90));
        assertEquals(rest, pixelAfterDraw(button, 110));
        // At the maximum the whole width is filled, including x = 190.
        button.setProgress(110);
        assertEquals(fill, pixelAfterDraw(button, 190));
        assertEquals(fill, pixelAfterDraw(button, 190));
    }

    @Test
    public void popularTabListsPopularAppsAndRowOpensDetails() throws Exception {
        open();
        BaseTabFragment.AppViewHolder notes = row(tab(0), NOTES);
        assertEquals("NOTES", notes.titleView.getText().toString());
        assertEquals("CHESS", row(tab(0), CHESS).titleView.getText().toString());
        assertEquals(text(R.string.btn_download), notes.installButton.getText());
        // Clicking the row itself, not its button, opens the details screen and passes the package
        // in extra_pkg_name.
        notes.itemView.performClick();
        Intent started = shadowOf(market).getNextStartedActivity();
        assertEquals(AppDetailsActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(NOTES, started.getStringExtra("extra_pkg_name"));
    }

    @Test
    public void othersTabListsAllAppsAndSearchFiltersByTitle() throws Exception {
        open();
        clickTab(1);
        TabOthersFragment others = (TabOthersFragment) tab(1);
        // The others tab lists three apps, one more than the popular tab.
        assertEquals(3, others.apps.size());
        // Search ignores case, so "cH" keeps only CHESS and the empty view stays hidden; "chessx"
        // matches nothing and shows the empty view.
        others.searchView.setText("cH");
        assertEquals(1, others.apps.size());
        assertEquals(CHESS, others.apps.get(0).getPackageName());
        assertEquals(View.GONE, others.emptyView.getVisibility());
        others.searchView.setText("chessx");
        assertTrue(others.apps.isEmpty());
        assertEquals(View.VISIBLE, others.emptyView.getVisibility());
    }

    @Test
    public void recommendedDialogPreselectsMissingAppsAndInstallsAll() throws Exception {
        // CHESS is installed before opening. In the dialog it then shows as installed with a
        // disabled box, while Paint, which is not installed, is pre-checked.
        h.install(CHESS, 12, Intent.ACTION_PACKAGE_ADDED);
        open();
        clickTab(1);
        TabOthersFragment others = (TabOthersFragment) tab(1);
        assertEquals(View.VISIBLE, others.recommendButton.getVisibility());
        others.recommendButton.performClick();
        waitFor(() -> others.dialog != null && others.dialog.isShowing());
        RecyclerView grid = others.dialog.findViewById(R.id.recommended_apps_grid);
        // Waiting for position 1 ensures that both grid rows have been bound.
        waitFor(() -> grid.findViewHolderForAdapterPosition(1) != null);
        TabOthersFragment.AppViewHolder paint = (TabOthersFragment.AppViewHolder) grid.findViewHolderForAdapterPosition(0);
        TabOthersFragment.AppViewHolder chess = (TabOthersFragment.AppViewHolder) grid.findViewHolderForAdapterPosition(1);
        assertEquals("Paint", paint.titleView.getText().toString());
        assertTrue(paint.checkBox.isChecked());
        assertFalse(chess.checkBox.isEnabled());
        assertEquals(text(R.string.app_installed), chess.statusView.getText().toString());
        others.dialog.findViewById(R.id.btn_install_all).performClick();
        assertFalse(others.dialog.isShowing());
        assertTrue(app.downloadTaskMap.containsKey("com.example.paint"));
        assertFalse(app.downloadTaskMap.containsKey(CHESS));
        waitFor(() -> h.server.reportCount("com.example.paint") == 1);
    }

    @Test
    public void recommendedIconLoadedForAnEarlierBindingIsNotShown() throws Exception {
        open();
        TabOthersFragment others = (TabOthersFragment) tab(1);
        h.write("www.market.example/icons/paint.png", Files.readAllBytes(new File(h.root, "www.market.example/icons/notes.png").toPath()));
        AppItem paint = new AppItem(), kuwo = new AppItem();
        paint.setPackageName("com.example.paint");
        paint.setIconUrl(MarketHarness.WWW + "icons/paint.png");
        kuwo.setPackageName("cn.kuwo.player"); // has a bundled icon
        others.recommendedApps = new ArrayList<>(List.of(paint, kuwo));
        TabOthersFragment.AppGridAdapter adapter = others.new AppGridAdapter();
        TabOthersFragment.AppViewHolder holder = adapter.onCreateViewHolder(others.listView, 0);
        // The same holder is bound first to Paint, whose icon comes from the network, and at once
        // rebound to the kuwo item; the late network result must not replace the bundled drawable.
        adapter.bindViewHolder(holder, 0);
        adapter.bindViewHolder(holder, 1);
        Drawable bundled = holder.iconView.getDrawable();
        // A later load of the same icon is delivered after the first one.
        TabOthersFragment.AppViewHolder second = adapter.onCreateViewHolder(others.listView, 0);
        adapter.bindViewHolder(second, 0);
        // By the time the second holder shows its icon, the first holder's outdated load has also
        // been delivered.
        waitFor(() -> second.iconView.getDrawable() != null);
        assertSame(bundled, holder.iconView.getDrawable());
    }

    @Test
    public void installedTabListsRunningDownloadsThenInstalledApps() throws Exception {
        open();
        row(tab(0), NOTES).installButton.performClick();
        BaseTabFragment installed = tab(2);
        // Listed from the download's progress updates alone, before any package is installed.
        waitFor(() -> installed.apps.size() == 1);
        assertEquals(NOTES, installed.apps.get(0).getPackageName());
        clickTab(2);
        waitFor(() -> row(installed, NOTES).installButton.getStatus() == 2);
        // The newly installed package is appended after the downloading one, which keeps its first
        // position.
        h.install("com.example.calc", 3, Intent.ACTION_PACKAGE_ADDED);
        waitFor(() -> installed.apps.size() == 2);
        assertEquals(NOTES, installed.apps.get(0).getPackageName());
        assertEquals("com.example.calc", installed.apps.get(1).getPackageName());
        assertEquals(text(R.string.btn_open), row(installed, "com.example.calc").installButton.getText());
    }

    @Test
    public void detailsShowAppStatisticsAndButtonStates() throws Exception {
        open();
        // Opens the details screen straight from an intent carrying the package name, and records
        // it in opened so that teardown destroys it too.
        ActivityController<AppDetailsActivity> c = Robolectric.buildActivity(AppDetailsActivity.class,
                new Intent(app, AppDetailsActivity.class).putExtra("extra_pkg_name", NOTES)).setup();
        opened.add(c);
        AppDetailsActivity details = c.get();
        // The icon and the download count both arrive in the background, so the text views are
        // read only after both are set.
        waitFor(() -> details.iconView.getDrawable() != null && details.downloadAmountView.length() > 0);
        assertEquals("NOTES", details.titleView.getText().toString());
        assertEquals(text(R.string.prefix_size) + "3.2 MB", details.sizeView.getText().toString());
        assertEquals(text(R.string.prefix_introduction) + "About notes", details.contentView.getText().toString());
        assertEquals("2024-03-01", details.dateView.getText().toString());
        assertEquals("0", details.downloadAmountView.getText().toString());
        assertEquals(text(R.string.hours_minutes, "1", "30"), details.averageDurationView.getText().toString());
        PillProgress button = details.installButton;
        assertEquals(text(R.string.btn_download), button.getText());

        button.performClick();
        waitFor(() -> button.getStatus() == 2 && h.server.reportCount(NOTES) == 1);
        c.pause().resume();
        // After a pause and resume the count shows 1, matching the one report sent.
        waitFor(() -> "1".equals(details.downloadAmountView.getText().toString()));

        // Installing with 11 turns the button to update, and replacing the package with 12 turns
        // it to open, so the number passed decides between these two states.
        h.install(NOTES, 11, Intent.ACTION_PACKAGE_ADDED);
        waitFor(() -> text(R.string.btn_update).equals(button.getText()));
        h.install(NOTES, 12, Intent.ACTION_PACKAGE_REPLACED);
        waitFor(() -> text(R.string.btn_open).equals(button.getText()));

        destroyAll();
        // With every activity destroyed, no listener remains registered with the app, which means
        // the screens unregister as they go down.
        assertTrue(app.progressListeners.isEmpty() && app.packageListeners.isEmpty() && app.dataListeners.isEmpty());
    }

    @Test
    public void cancelDialogCancelsRunningDownload() throws Exception {
        open();
        PillProgress button = row(tab(0), NOTES).installButton;
        button.performClick();
        waitFor(() -> button.getStatus() == 2);
        // A second click on a running download asks for confirmation. OK cancels the download,
        // removes its task and resets the button to download.
        button.performClick();
        assertTrue(MarketUtils.installDialog.isShowing());
        MarketUtils.installDialog.findViewById(R.id.btn_ok).performClick();
        assertFalse(MarketUtils.installDialog.isShowing());
        assertFalse(app.downloadTaskMap.containsKey(NOTES));
        waitFor(() -> text(R.string.btn_download).equals(row(tab(0), NOTES).installButton.getText()));
        assertTrue(app.downloadTasks.isEmpty());
    }

    @Test
    public void keyboardHeightReachesCurrentTabAsBottomInset() throws Exception {
        open();
        clickTab(1);
        // market.popup appears only some time after opening, so the test waits for it before using
        // its anchor view.
        waitFor(() -> market.popup != null);
        TabOthersFragment others = (TabOthersFragment) tab(1);
        int padding = others.listView.getPaddingBottom();
        View window = market.popup.anchorView;
        window.layout(0, 0, 10, 5000);
        window.getViewTreeObserver().dispatchOnGlobalLayout();
        // A window height that drops from 5000 to 4600 reads as a 400-pixel keyboard. The current
        // tab's list gains that much bottom padding, less the tab strip's height.
        window.layout(0, 0, 10, 4600);
        window.getViewTreeObserver().dispatchOnGlobalLayout();
        assertEquals(padding + 400 - market.tabStrip.getHeight(), others.listView.getPaddingBottom());
        // Back at 5000, the padding returns to its starting value; the popular tab, which is not
        // current, never gained any.
        window.layout(0, 0, 10, 5000);
        window.getViewTreeObserver().dispatchOnGlobalLayout();
        assertEquals(padding, others.listView.getPaddingBottom());
        assertEquals(0, tab(0).listView.getPaddingBottom());
    }
}
