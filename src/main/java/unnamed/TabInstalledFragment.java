/*
 * Fills the installed-apps tab on top of the shared tab base class. reloadApps builds its list
 * from application-wide state: first the download tasks matched against packageInfoMap, then the
 * installed packages. It hands that list to showApps. onProgress watches downloads so that a new
 * one shows up without waiting for another reload.
 */
package unnamed;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.sellevia.promarket.MarketApplication;
import com.sellevia.promarket.R;

import java.util.ArrayList;

/**
 * The third tab: the apps being downloaded that are not installed yet, then the installed apps.
 */
public class TabInstalledFragment extends BaseTabFragment {

    public static TabInstalledFragment newInstance() {
        return new TabInstalledFragment();
    }

    @Override
    public View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_tab_apps, container, false);
        listView = rootView.findViewById(R.id.app_list);
        return rootView;
    }

    @Override
    public void reloadApps() {
        MarketApplication app = MarketApplication.getInstance();
        // Returns before the list view is inflated or while the view model is unset, so an early
        // call shows nothing.
        if (listView == null || app.prepareDataViewModel == null) return;
        ArrayList<AppItem> list = new ArrayList<>();
        // A task is listed only if its package has an entry in packageInfoMap and none in
        // installedPackageMap, which keeps an installed app out of the download part.
        for (DownloadTask task : app.downloadTasks) {
            AppItem item = app.packageInfoMap.get(task.downloadInfo.getAppPackage());
            if (item != null && !app.installedPackageMap.containsKey(item.getPackageName())) {
                list.add(item);
            }
        }
        if (app.installedPackages != null) {
            list.addAll(app.installedPackages);
        }
        showApps(list);
    }

    /**
     * A download that is not listed yet reloads the list, so it shows from its first progress update.
     */
    @Override
    public void onProgress(long downloadId, int progress, String pkg) {
        // apps is the list last shown; a match lets the base class update that row's progress.
        for (AppItem item : apps) {
            if (TextUtils.equals(item.getPackageName(), pkg)) {
                super.onProgress(downloadId, progress, pkg);
                return;
            }
        }
        refresh();
    }

    @Override
    public int getTabIndex() {
        return 2;
    }
}
