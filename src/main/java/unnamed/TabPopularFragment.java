/*
 * Shows the view model's popular apps in the first tab, using the shared app-list layout.
 * reloadApps does nothing until both the list view and the view model exist.
 */
package unnamed;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.sellevia.promarket.MarketApplication;
import com.sellevia.promarket.R;

/**
 * The first tab: the popular apps of the catalogue.
 */
public class TabPopularFragment extends BaseTabFragment {

    public static TabPopularFragment newInstance() {
        return new TabPopularFragment();
    }

    @Override
    public View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_tab_apps, container, false);
        listView = rootView.findViewById(R.id.app_list);
        return rootView;
    }

    @Override
    public void reloadApps() {
        if (listView == null || MarketApplication.getInstance().prepareDataViewModel == null) return;
        // The list is read from the view model on every reload, so a change appears only when
        // reloadApps runs again.
        showApps(MarketApplication.getInstance().prepareDataViewModel.getPopularApps());
    }

    @Override
    public int getTabIndex() {
        return 0;
    }
}
