/*
 * Runs the market's main screen: three tab fragments (popular, others, installed) in a pager with
 * swiping turned off. Data, package and progress events from the application are passed to every
 * fragment. It starts the application's download and install workers and registers the
 * application's observers, receivers and listeners. Download tasks are loaded through the shared
 * view model into maps held on the application singleton. When install permission is required, it
 * binds to an external guard service and keeps a stored guard flag in step with the real state. It
 * also attaches a soft-keyboard watcher whose height reports go to the current tab. onDestroy
 * undoes what onCreate and onResume set up.
 */
package com.sellevia.promarket;

import android.Manifest;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Parcelable;
import android.os.RemoteException;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import com.sellevia.promarket.viewmodel.PrepareDataViewModel;
import com.sellevia.promarket.widget.AppViewPager;
import com.sellevia.promarket.widget.BottomTabStrip;

import java.util.ArrayList;

import unnamed.BaseFragmentActivity;
import androidx.fragment.app.FragmentPagerAdapter;
import unnamed.BaseTabFragment;
import unnamed.DownloadTask;
import unnamed.GuardCallback;
import unnamed.IGuardService;
import unnamed.MarketUtils;
import unnamed.PrefStore;
import unnamed.SoftKeyboardWatcher;
import unnamed.TabInstalledFragment;
import unnamed.TabOthersFragment;
import unnamed.TabPopularFragment;
import androidx.lifecycle.ViewModelProvider;

public class MarketActivity extends BaseFragmentActivity implements ViewPager.OnPageChangeListener,
        MarketApplication.ProgressListener, MarketApplication.PackageListener, MarketApplication.DataListener, SoftKeyboardWatcher.KeyboardListener {
    public AppViewPager viewPager;
    public BottomTabStrip tabStrip;
    /**
     * The selected tab index, used for keyboard reports and restored by initView when the pager is
     * rebuilt.
     */
    public int currentPage = 0;
    /**
     * Set in onCreate so the first onResume skips the reload and guard check that onCreate has
     * just done with force.
     */
    public boolean skipNextResume = false;

    /**
     * Every entry is -1, which getPageTitle turns into an empty title.
     */
    public ArrayList<Integer> tabTitleIds = new ArrayList<>();
    /**
     * Kept parallel to pageFragments and rebuilt by refreshTabIcons. Only the last entry changes,
     * depending on whether downloads exist.
     */
    public ArrayList<Integer> tabIconIds = new ArrayList<>();
    public ArrayList<BaseTabFragment> pageFragments = new ArrayList<>();
    public TabPagerAdapter pagerAdapter;

    /**
     * The constructor clears and refills the activity's shared lists, so each new adapter (one per
     * initView call) brings new fragment instances.
     */
    public class TabPagerAdapter extends FragmentPagerAdapter implements BottomTabStrip.TabIconProvider {


        public TabPagerAdapter(FragmentManager fm) {
            super(fm);
            tabTitleIds.clear();
            pageFragments.clear();
            tabTitleIds.add(-1);
            pageFragments.add(TabPopularFragment.newInstance());
            tabTitleIds.add(-1);
            pageFragments.add(TabOthersFragment.newInstance());
            tabTitleIds.add(-1);
            pageFragments.add(TabInstalledFragment.newInstance());
            // Reads the application's downloadTasks, which must already be non-null when the
            // adapter is built.
            refreshTabIcons();
        }



        @Override
        public int getIconRes(int position) {
            return tabIconIds.get(position);
        }

        @Override
        public int getCount() {
            return pageFragments.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            if (tabTitleIds.get(position) != -1) {
                return getResources().getString(tabTitleIds.get(position));
            }
            return "";
        }

        @Override
        public Fragment getItem(int position) {
            // Out-of-range positions return null instead of throwing.
            if (position < 0 || position >= pageFragments.size()) {
                return null;
            }
            return pageFragments.get(position);
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE makes the ViewPager treat every page as changed whenever the adapter
            // is notified.
            return POSITION_NONE;
        }

        @Override
        public Parcelable saveState() {
            // SaveState is not used!
            return null;
        }
    }

    public SoftKeyboardWatcher popup;
    public Handler handler = new Handler();

    /**
     * Posts itself again on every pass until the anchor is attached to a window, because the
     * watcher's popup needs a window token. onDestroy removes it if it is still pending.
     */
    public Runnable attachPopupRunnable = new Runnable() {
        @Override
        public void run() {
            final View anchor = findViewById(R.id.anchor);
            if (anchor == null || anchor.getWindowToken() == null) {
                handler.post(this);
            } else {
                popup = new SoftKeyboardWatcher(new LinearLayout(MarketActivity.this), MarketActivity.this);
                popup.enableCallbacks();
                popup.showKeyboardWindow(anchor);
            }
        }
    };

    public Runnable networkCheckRunnable = new Runnable() {
        @Override
        public void run() {
            if (!MarketUtils.isNetworkConnected(MarketActivity.this)) {
                Toast.makeText(getApplicationContext(), R.string.toast_network_not_connected, Toast.LENGTH_LONG).show();
            }
        }
    };

    /**
     * Passes the keyboard height minus the tab strip's height to the current tab. For example, an
     * 800 px keyboard over a 120 px strip gives 680. Sizes of zero or below are ignored.
     */
    @Override
    public void onKeyboardShown(int keyboardSize) {
        if (keyboardSize <= 0) {
            return;
        }
        int tabStripHeight = tabStrip.getHeight();
        if (pageFragments != null && currentPage >= 0 && currentPage < pageFragments.size()) {
            BaseTabFragment fragment = pageFragments.get(currentPage);
            if (fragment != null) {
                fragment.setKeyboardHeight(keyboardSize - tabStripHeight);
            }
        }
    }

    @Override
    public void onKeyboardHidden() {
        if (pageFragments != null && currentPage >= 0 && currentPage < pageFragments.size()) {
            BaseTabFragment fragment = pageFragments.get(currentPage);
            if (fragment != null) {
                fragment.setKeyboardHeight(0);
            }
        }
    }

    @Override
    public void onKeyboardOpening(int keyboardSize) {

    }

    /**
     * Names a service in a separate package by explicit component, bound only through
     * bindGuardService.
     */
    public final ComponentName guardService = new ComponentName("com.sellevia.remoteservice", "com.sellevia.remoteservice.LocalService");
    public final GuardServiceConnection guardConnection = new GuardServiceConnection();

    /**
     * Stores the binder proxy on the application singleton and then registers guardCallback with
     * it.
     */
    public class GuardServiceConnection implements ServiceConnection {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            if (service == null) {
                return;
            }
            // The lock is taken only when an existing service is being replaced; the first
            // assignment happens without it.
            if (MarketApplication.getInstance().guardService != null) {
                synchronized (lock) {
                    MarketApplication.getInstance().guardService = IGuardService.Stub.asInterface(service);
                }
            } else {
                MarketApplication.getInstance().guardService = IGuardService.Stub.asInterface(service);
            }
            try {
                // The callback is registered after the application's guardService is assigned, so
                // any early callback finds the field already set.
                MarketApplication.getInstance().guardService.registerGuardCallback(guardCallback);
            } catch (RemoteException e) {
                Log.e(TAG, "registerGuardCallback failed");
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            Log.i(TAG, "onServiceDisconnected");
            // Clearing the field lets the next bindGuardService call bind again.
            if (MarketApplication.getInstance().guardService != null) {
                synchronized (lock) {
                    MarketApplication.getInstance().guardService = null;
                }
            }
        }
    }

    /**
     * Matches the result in onRequestPermissionsResult to the storage request.
     */
    private static final int REQUEST_STORAGE_PERMISSION = 127;

    /**
     * Handles message 0 only. While a guard service is held, it queues message 1 after 30,000 ms.
     * guardCallback.setEnabled removes everything queued on this handler.
     */
    public Handler guardHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            final int MESSAGE_STOP_SERVICE = 0;
            final int MESSAGE_RELOAD_APPS = 1;
            if (msg.what == MESSAGE_STOP_SERVICE) {
                if (MarketApplication.getInstance().guardService != null) {
                    sendEmptyMessageDelayed(MESSAGE_RELOAD_APPS, 30 * 1000L);
                }
            }
        }
    };

    /**
     * Posted by onResume 100 ms after it sees the guard state change.
     */
    public Runnable refreshRunnable = new Runnable() {
        @Override
        public void run() {
            onDataChanged();
        }
    };

    /**
     * Used by the service connection when it replaces or clears the application's guardService.
     */
    public final Object lock = new Object();
    /**
     * Binder stub handed to the guard service; its methods are called on a binder thread, not the
     * UI thread.
     */
    public GuardCallback guardCallback = new GuardCallback.Stub() {

        @Override
        public void setEnabled(boolean enabled) {
            Log.d(TAG, "installRequestSendResult = " + enabled);
            guardHandler.removeCallbacksAndMessages(null);
        }

        @Override
        public void setVisible(boolean visible) {

        }


    };

    private static final String TAG = "MARKET.MarketActivity";

    /**
     * Asks only for the storage permissions not yet granted and sends no request when both are
     * held.
     */
    public final void requestStoragePermissions() {
        ArrayList<String> permissions = new ArrayList<>();
        if (checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            permissions.add(Manifest.permission.READ_EXTERNAL_STORAGE);
        }
        if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            permissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
        if (permissions.size() > 0) {
            requestPermissions(permissions.toArray(new String[permissions.size()]), REQUEST_STORAGE_PERMISSION);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == REQUEST_STORAGE_PERMISSION) {
            // Only the first result decides the message. When both permissions were requested,
            // that first result is the read permission.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                Log.i(TAG, "onRequestPermissionsResult: permission granted");
            } else {
                Toast.makeText(this, R.string.toast_permission_denied, Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Does nothing while a service is held. BIND_AUTO_CREATE starts the service if needed, and a
     * failure to bind is only logged.
     */
    public final void bindGuardService(Context context) {
        if (MarketApplication.getInstance().guardService != null) {
            return;
        }
        try {
            context.bindService(
                    new Intent().setComponent(guardService), guardConnection,
                    Context.BIND_AUTO_CREATE);

        } catch (Exception exc) {
            Log.i(TAG, "failed to bind to Service");
        }
    }

    /**
     * Expects a non-null list. The task map is keyed by app package, so a later task for the same
     * package replaces an earlier one. The package map is then replaced by the view model's map
     * before installed packages are reloaded and the pages refreshed.
     */
    public final void onDataReady(ArrayList<DownloadTask> tasks) {
        Log.i(TAG, "dataReady");
        MarketApplication.getInstance().downloadTasks = new ArrayList<>(tasks);
        MarketApplication.getInstance().downloadTaskMap.clear();
        for (DownloadTask task : MarketApplication.getInstance().downloadTasks) {
            MarketApplication.getInstance().downloadTaskMap.put(task.downloadInfo.getAppPackage(), task);
        }
        MarketApplication.getInstance().packageInfoMap.clear();
        MarketApplication.getInstance().packageInfoMap = MarketApplication.getInstance().prepareDataViewModel.getOtherAppsMap();
        MarketApplication.getInstance().reloadInstalledPackages();
        refreshPages();
    }

    /**
     * Each call builds a new adapter and so new fragments. An offscreen limit of count minus one
     * (2 for three tabs) keeps every page alive, so refreshPages reaches each one.
     */
    public final void initView() {
        Log.i(TAG, "initView");
        ViewGroup root = findViewById(R.id.root);
        viewPager = findViewById(R.id.pager);
        viewPager.setSwipeEnabled(false);
        pagerAdapter = new TabPagerAdapter(getSupportFragmentManager());
        viewPager.setOffscreenPageLimit(pagerAdapter.getCount() - 1);
        viewPager.setOverScrollMode(View.OVER_SCROLL_NEVER);
        viewPager.setAdapter(pagerAdapter);
        tabStrip = findViewById(R.id.bottom_tabs);
        tabStrip.setOnPageChangeListener(this);
        tabStrip.setViewPager(viewPager);
        viewPager.setCurrentItem(currentPage);
    }

    public final void refreshTabIcons() {
        tabIconIds.clear();
        tabIconIds.add(R.drawable.ic_tab_populars);
        tabIconIds.add(R.drawable.ic_tab_others);
        // The third tab shows a downloading icon while any download task exists, and the installed
        // icon otherwise.
        if (MarketApplication.getInstance().downloadTasks.size() > 0) {
            tabIconIds.add(R.drawable.ic_tab_downloading);
        } else {
            tabIconIds.add(R.drawable.ic_tab_installed);
        }
    }

    /**
     * Reloads when forced or when the package map is empty. Each call observes the view model's
     * download list with this activity as owner, then starts loading, and the result arrives in
     * onDataReady.
     */
    public final void loadAppData(boolean force) {
        if (force || MarketApplication.getInstance().packageInfoMap.isEmpty()) {
            MarketApplication.getInstance().packageInfoMap.clear();
            MarketApplication.getInstance().prepareDataViewModel.getDownloadList().observe(this, this::onDataReady);
            MarketApplication.getInstance().prepareDataViewModel.loadData();
        }
    }

    public final void refreshPages() {
        // Builds the pager afresh if it has no adapter or another one. Otherwise it updates the
        // strip icon and asks each fragment to refresh.
        if (viewPager == null || viewPager.getAdapter() == null || viewPager.getAdapter() != pagerAdapter) {
            initView();
        } else {
            if (pageFragments == null || pageFragments.isEmpty()) {
                return;
            }
            updateTabStrip();
            for (int i = 0; i < pageFragments.size(); i++) {
                BaseTabFragment fragment = pageFragments.get(i);
                if (fragment != null) {
                    fragment.refresh();
                }
            }
        }
    }

    /**
     * Each registration here has a matching removal in onDestroy.
     */
    public final void registerAppListeners() {
        MarketApplication.getInstance().registerObserver();
        MarketApplication.getInstance().addDataListener(this);
        MarketApplication.getInstance().registerPackageReceiver();
        MarketApplication.getInstance().addPackageListener(this);
        MarketApplication.getInstance().reloadInstalledPackages();
        MarketApplication.getInstance().registerDownloadReceiver();
        MarketApplication.getInstance().addProgressListener(this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Assigned before loadAppData and onDataReady, which read it from the application.
        MarketApplication.getInstance().prepareDataViewModel = new ViewModelProvider(this).get(PrepareDataViewModel.class);
        Log.i(TAG, "on create: " + getIntent());
        setContentView(R.layout.activity_market);
        requestStoragePermissions();
        MarketApplication.getInstance().initDownloadWorker(this);
        MarketApplication.getInstance().initInstallWorker(this);
        registerAppListeners();

        pageFragments.clear();

        // The pager is built before loading starts. onDataReady would still build it through
        // refreshPages if it were missing.
        initView();
        loadAppData(true);

        // Records the guard state at start so onResume can tell when it changes.
        PrefStore.getInstance().putBoolean("sp_sellevia_guard_enabled", MarketUtils.isGuardEnabled(this));

        skipNextResume = true;
        // Posted rather than run now because the anchor has no window token during onCreate.
        handler.post(attachPopupRunnable);
    }

    public final void updateTabStrip() {
        refreshTabIcons();
        if (tabStrip != null) {
            // Only the last tab's icon is pushed, since that is the only one refreshTabIcons
            // varies.
            tabStrip.setTabIcon(tabIconIds.size() - 1, tabIconIds.get(tabIconIds.size() - 1));
        }
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Log.i(TAG, "onNewIntent: " + intent);
    }

    @Override
    public void onBackPressed() {
        // With false, the task moves back only if this activity is its root; otherwise the call
        // does nothing. The activity is not finished, so the teardown in onDestroy does not run on
        // back.
        moveTaskToBack(false);

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.d(TAG, "onDestroy");
        pageFragments.clear();
        MarketApplication.getInstance().removeDataListener(this);
        MarketApplication.getInstance().unregisterObserver();
        MarketApplication.getInstance().removePackageListener(this);
        MarketApplication.getInstance().unregisterPackageReceiver();
        MarketApplication.getInstance().removeProgressListener(this);
        MarketApplication.getInstance().unregisterDownloadReceiver();

        // Unbinds also a binding not connected yet or disconnected, then clears the stored service
        // so a later bind can start fresh.
        try {
            unbindService(guardConnection);
        } catch (Exception e) {
            e.printStackTrace();
        }
        MarketApplication.getInstance().guardService = null;
        // Pending runnables (popup attach, network check, refresh) no longer run, and the popup
        // window leaves with the activity.
        handler.removeCallbacksAndMessages(null);
        if (popup != null) {
            popup.windowManager.removeViewImmediate(popup.anchorView);
        }

        // Stops view-model work started by loadAppData before the workers are released.
        MarketApplication.getInstance().prepareDataViewModel.cancelPending();

        MarketApplication.getInstance().releaseDownloadWorker();
        MarketApplication.getInstance().releaseInstallWorker();
    }

    @Override
    public void onResume() {
        super.onResume();
        // After the first resume, this reloads only if the package map is empty. If the stored
        // guard flag differs from the real state, the flag is flipped to match and a refresh is
        // posted. For example, stored false and current true stores true.
        if (!skipNextResume) {
            loadAppData(false);
            boolean guardEnabledSetting = PrefStore.getInstance().getBoolean("sp_sellevia_guard_enabled", false);
            boolean currentState = MarketUtils.isGuardEnabled(this);
            if (guardEnabledSetting != currentState) {
                PrefStore.getInstance().putBoolean("sp_sellevia_guard_enabled", !guardEnabledSetting);
                handler.postDelayed(refreshRunnable, 100L);
            }
        }

        skipNextResume = false;

        // Binds to the guard service only while install permission is required.
        if (MarketUtils.isInstallPermissionRequired(this)) {
            bindGuardService(this);
        }

        // A check is queued on every resume and shows a toast one second later if there is no
        // network.
        handler.postDelayed(networkCheckRunnable, 1000);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // Ignores positions outside the fragment list, so currentPage always stays a valid index.
        if (pageFragments == null || position < 0 || position >= pageFragments.size()) {
            return;
        }
        currentPage = position;
        BaseTabFragment fragment = pageFragments.get(currentPage);
        if (fragment != null) {
            fragment.onSelected();
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onDataChanged() {
        // Checked again here so that a data change can also trigger the guard binding.
        if (MarketUtils.isInstallPermissionRequired(this)) {
            bindGuardService(this);
        }
        if (pageFragments == null || pageFragments.isEmpty()) {
            return;
        }
        for (BaseTabFragment fragment : pageFragments) {
            if (fragment != null) {
                fragment.onDataChanged();
            }
        }
    }

    @Override
    public void onPackageChanged(String pkg, String action) {
        if (pageFragments == null || pageFragments.isEmpty()) {
            return;
        }
        // The strip icon is refreshed before the fragments hear about the change.
        updateTabStrip();
        for (BaseTabFragment fragment : pageFragments) {
            if (fragment != null) {
                fragment.onPackageChanged(pkg, action);
            }
        }
    }

    @Override
    public void onProgress(long downloadId, int progress, String pkg) {
        if (pageFragments == null || pageFragments.isEmpty()) {
            return;
        }
        // The strip is refreshed on every progress report, so the third icon follows whether
        // downloads exist.
        updateTabStrip();
        for (int i = 0; i < pageFragments.size(); i++) {
            BaseTabFragment fragment = pageFragments.get(i);
            if (fragment != null) {
                fragment.onProgress(downloadId, progress, pkg);
            }
        }
    }
}
