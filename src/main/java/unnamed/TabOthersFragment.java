/*
 * Shows a tab of other apps with a live title search, plus a dialog of recommended apps from a
 * remote service that the user can tick and download together. reloadApps takes the full list from
 * the shared prepare-data view model, and filterApps narrows it by the search text before showApps
 * displays it. Recommendations arrive through recommendCallback, which rebuilds recommendedApps
 * and opens the dialog. The dialog's grid cells and install button share selectionStates, which
 * maps each grid position to an install state. onCreateContentView runs initRecommendCallback
 * before returning, so the observer exists before loadRecommendApps can be reached by the delayed
 * auto-show or a click.
 */
package unnamed;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.provider.Settings;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckedTextView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.lifecycle.Observer;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;

import com.sellevia.promarket.MarketApplication;
import com.sellevia.promarket.R;
import com.sellevia.promarket.model.RecommendAppsData;
import com.sellevia.promarket.model.RecommendAppsRequest;
import com.sellevia.promarket.model.RemoteRepository;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class TabOthersFragment extends BaseTabFragment {
    /**
     * Full list from the view model. It is null until reloadApps runs, and while it is null
     * filterApps returns null.
     */
    public ArrayList<AppItem> allApps;
    /**
     * Reused buffer for search results, cleared and refilled on each non-empty query, so a list
     * returned earlier changes under its holder.
     */
    public ArrayList<AppItem> filteredApps;
    public EditText searchView;
    public Observer<RecommendAppsData> recommendCallback;
    public View recommendButton;
    /**
     * Recommended apps in server order; their indexes are the grid positions and the keys of
     * selectionStates.
     */
    public ArrayList<AppItem> recommendedApps;
    /**
     * Values are 0 for not installed (shown checked), 1 for installing and 2 for installed.
     * refreshInstallStatus fills one entry per app, checking a cell stores 0, and unchecking
     * removes the entry.
     */
    public HashMap<Integer, Integer> selectionStates = new HashMap<>();// <position, install state>
    /**
     * installAllButton belongs to the current dialog view and is replaced each time the dialog is
     * rebuilt.
     */
    public View emptyView, installAllButton;
    public AlertDialog dialog;
    /**
     * The list's own bottom padding, kept so applyBottomInset adds each inset to it instead of
     * stacking insets.
     */
    public int listPaddingBottom;

    public static TabOthersFragment newInstance() {
        Log.d("MARKET.TabOthers", "newInstance");
        return new TabOthersFragment();
    }

    public final ArrayList<AppItem> filterApps(String newText) {
        if (allApps == null) {
            return null;
        }
        // Empty text returns allApps itself, not a copy.
        if (TextUtils.isEmpty(newText)) {
            return allApps;
        } else {
            if (filteredApps == null) {
                filteredApps = new ArrayList<>();
            } else {
                filteredApps.clear();
            }
            for (int i = 0; i < allApps.size(); i++) {
                String title = allApps.get(i).getTitle();
                // Case-insensitive substring match on titles, skipping untitled apps. For example,
                // the query "Cam" matches "Camera" and "Webcam" because both sides are lowercased.
                if (!TextUtils.isEmpty(title) && title.toLowerCase().contains(newText.toLowerCase())) {
                    filteredApps.add(allApps.get(i));
                }
            }
            return filteredApps;
        }
    }

    /**
     * Grid cell for one recommended app; a click anywhere on the cell toggles its checkbox.
     */
    public class AppViewHolder extends RecyclerView.ViewHolder
                  implements View.OnClickListener {
        public ImageView iconView;
        public CheckedTextView checkBox;
        public TextView titleView;
        public TextView statusView;

        public AppViewHolder(View itemView) {
            super(itemView);
            iconView = itemView.findViewById(R.id.app_icon);
            checkBox = itemView.findViewById(R.id.checkbox);
            titleView = itemView.findViewById(R.id.app_title);
            statusView = itemView.findViewById(R.id.app_status);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            v.getId();
            // The layout position is the key into selectionStates, matching the position used when
            // the cell was bound.
            int position = getLayoutPosition();
            toggleSelection(position);
        }

        public final void toggleSelection(int position) {
            // Disabled checkboxes, used for installing or installed apps, ignore clicks.
            if (!checkBox.isEnabled()) {
                return;
            }
            if (checkBox.isChecked()) {
                checkBox.setChecked(false);
                // Removing the entry, rather than storing another value, makes a later rebind fall
                // back to the unchecked default.
                selectionStates.remove(position);
            } else {
                checkBox.setChecked(true);
                selectionStates.put(position, 0);// 0 means it is selected and not installed.
            }
            if (installAllButton != null) {
                // The install button stays enabled only while at least one app is checked and not
                // installed.
                installAllButton.setEnabled(countSelected() > 0);
            }
        }

    }

    /**
     * Counts entries equal to 0, meaning checked and not yet installed; 1 and 2 are excluded. For
     * example, {0:0, 1:2, 3:0} gives 2.
     */
    public final int countSelected() {
        int count = 0;
        for (Map.Entry<Integer, Integer> entry : selectionStates.entrySet()) {
            if (entry.getValue() == 0) {
                count++;
            }
        }
        return count;
    }

    /**
     * Binds recommendedApps into the dialog grid, deriving each cell's look and checkbox from
     * selectionStates.
     */
    public class AppGridAdapter extends RecyclerView.Adapter<AppViewHolder> {

        @Override
        public AppViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.app_grid_item,parent,false);

            return new AppViewHolder(view);
        }

        public boolean isValidPosition(int position) {
            return position >= 0 && position < getItemCount();
        }

        @Override
        public void onBindViewHolder(AppViewHolder holder, final int position) {
            if (!isValidPosition(position)) {
                return;
            }
            final AppItem appItem = recommendedApps.get(position);
            if (appItem == null) {
                return;
            }
            holder.titleView.setText(appItem.getTitle());
            Integer status = selectionStates.get(position);
            // A missing entry occurs when the user has unchecked the cell, since toggleSelection
            // removes it.
            if (status == null) {
                // no recorded state: shown as not installed and unchecked
                status = 34;
            }
            // 0 and 34 both show "not installed" with an enabled checkbox and differ only in being
            // checked. 1 and 2 disable the checkbox so the app cannot be queued again. Any other
            // value leaves the recycled views unchanged.
            switch (status) {
                case 0:
                case 34:
                    holder.statusView.setEnabled(true);
                    holder.statusView.setText(R.string.app_not_installed);
                    holder.checkBox.setEnabled(true);
                    holder.checkBox.setChecked(status == 0);
                    break;
                case 1:
                    holder.statusView.setEnabled(false);
                    holder.statusView.setText(R.string.app_installing);
                    holder.checkBox.setEnabled(false);
                    break;
                case 2:
                    holder.statusView.setEnabled(false);
                    holder.statusView.setText(R.string.app_installed);
                    holder.checkBox.setEnabled(false);
                    break;
            }

            // The position tag lets the asynchronous icon load detect that this holder was rebound
            // before the image arrived.
            holder.iconView.setTag(R.id.app_icon_id, position);
            // An icon found for the package locally takes priority. Otherwise the icon URL is
            // loaded with Glide and wrapped with the icon background.
            Drawable icon = MarketUtils.getIconDrawable(MarketApplication.appContext, appItem.getPackageName());
            if (icon != null) {
                holder.iconView.setImageDrawable(icon);
            } else if (!TextUtils.isEmpty(appItem.getIconUrl())){
                Glide.with(holder.itemView.getContext())
                        .load(appItem.getIconUrl())
                        .into(new SimpleTarget<Drawable>() {
                            @Override
                            public void onResourceReady(Drawable resource, Transition<? super Drawable> transition) {
                                // skip when the holder has been bound to another position meanwhile
                                if (position == (int) holder.iconView.getTag(R.id.app_icon_id)) {
                                    Drawable styledIcon = MarketUtils.applyIconBackground(MarketApplication.appContext, resource);
                                    holder.iconView.setImageDrawable(styledIcon);
                                }
                            }
                        });
            }
        }

        @Override
        public int getItemCount() {
            return (recommendedApps != null) ? recommendedApps.size() : 0;
        }

    }

    @Override
    public View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_tab_others, null);
        listView = rootView.findViewById(R.id.app_list);
        // Captured before any inset is applied, so applyBottomInset works from the layout's own
        // padding.
        listPaddingBottom = listView.getPaddingBottom();
        searchView = rootView.findViewById(R.id.search_view);
        emptyView = rootView.findViewById(R.id.layout_empty);
        // Start to search
        searchView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s == null || s == "") {
                    return;
                }
                // Each text change refilters the full list and redisplays the result.
                showApps(filterApps(s.toString()));
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        searchView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the search box forces the soft keyboard open.
                MarketApplication.getInstance().inputMethodManager.showSoftInput(searchView, InputMethodManager.SHOW_FORCED);
            }
        });

        View feedback = rootView.findViewById(R.id.feedback);
        // The feedback view is optional in the layout. Its click starts an external activity by
        // explicit component in a new task, and a failure to start only prints the stack trace.
        if (feedback != null) {
            feedback.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent();
                    ComponentName cn = new ComponentName("com.sellevia.feedback", "com.sellevia.feedback.ui.FeedbackMain");
                    intent.setComponent(cn);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    try {
                        getActivity().startActivity(intent);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }

        recommendButton = rootView.findViewById(R.id.btn_recommend);
        recommendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                loadRecommendApps(true);
            }
        });
        // Auto-show happens at most once per install: it runs after 2 seconds, only while the
        // button is visible and the preference flag is unset.
        boolean recommendButtonVisible = updateRecommendVisibility();
        boolean showedAtStartup = PrefStore.getInstance().getBoolean("sp_auto_show_recommend_apps", false);
        if (recommendButtonVisible && !showedAtStartup) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // start auto showing recommended apps
                    if (recommendButton.getVisibility() == View.VISIBLE) {
                        boolean loaded = loadRecommendApps(false);
                        // The flag is set only when a dialog was shown or a request was sent, so
                        // an offline start retries on a later creation.
                        if (loaded) {
                            PrefStore.getInstance().putBoolean("sp_auto_show_recommend_apps", true);
                        }
                    }
                }
            }, 2000);
        }

        // Must run before loadRecommendApps can observe a request, since that call passes
        // recommendCallback as the observer.
        initRecommendCallback();
        return rootView;
    }

    /**
     * Shows the button only when no install permission is required and the device is neither an
     * F22 nor an F22 partner device. Returns whether it is now visible.
     */
    public final boolean updateRecommendVisibility() {
        boolean visible = false;
        // Show "Recommended Apps" button
        if (!MarketUtils.isInstallPermissionRequired(getContext()) &&
                !MarketUtils.isF22(getContext()) &&
                !MarketUtils.isF22Partner(getContext())) {
            recommendButton.setVisibility(View.VISIBLE);
            visible = true;
        } else {
            recommendButton.setVisibility(View.GONE);
        }
        return visible;
    }

    /**
     * A null payload is ignored. A null datalist empties recommendedApps and shows nothing.
     * Otherwise each server item becomes an AppItem, and the dialog opens unless one is already
     * showing.
     */
    public final void initRecommendCallback() {
        recommendCallback = new Observer<RecommendAppsData>() {
            @Override
            public void onChanged(RecommendAppsData recommendAppsData) {
                if (recommendAppsData == null) {
                    return;
                }
                // The list object is reused, so the adapter and other holders see the new
                // contents.
                if (recommendedApps == null) {
                    recommendedApps = new ArrayList<>();
                } else {
                    recommendedApps.clear();
                }
                if (recommendAppsData.datalist == null) {
                    return;
                }
                for (int i = 0; i < recommendAppsData.datalist.size(); i++) {
                    AppItem appItem = new AppItem();
                    RecommendAppsData.DataItem item = recommendAppsData.datalist.get(i);
                    appItem.setIconUrl(item.icon);
                    appItem.setPackageName(item.pkg);
                    appItem.setTitle(item.title);
                    appItem.setUrl(item.downloadUrl);
                    recommendedApps.add(appItem);
                }
                if (dialog == null || !dialog.isShowing()) {
                    showRecommendDialog();
                }
            }
        };
    }

    /**
     * Rebuilds the dialog from scratch on each call: install states are re-read, any showing
     * dialog is dismissed, and new views, adapter and listeners are created.
     */
    public final void showRecommendDialog() {
        if (getContext() == null) {
            return;
        }
        // Must come before countSelected below, which reads the refreshed map to set the install
        // button's initial state.
        refreshInstallStatus();
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        LayoutInflater inflater = getLayoutInflater();
        AppGridAdapter gridAdapter = new AppGridAdapter();
        View view = inflater.inflate(R.layout.layout_alert_recommend_apps, null);
        installAllButton = view.findViewById(R.id.btn_install_all);
        installAllButton.setEnabled(countSelected() > 0);
        installAllButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Installing is skipped silently while install permission is required, and with a
                // toast when offline.
                if (getContext() == null || MarketUtils.isInstallPermissionRequired(getContext())) {
                    return;
                }
                if (!MarketUtils.isNetworkConnected(getContext())) {
                    Toast.makeText(getContext(), R.string.toast_network_not_connected, Toast.LENGTH_LONG).show();
                    return;
                }
                ArrayList<AppItem> appItems = new ArrayList<>();
                for (Map.Entry<Integer, Integer> entry : selectionStates.entrySet()) {
                    if (entry.getValue() == 0) {
                        // Checked entries map back to recommendedApps by position, and each one is
                        // downloaded through the shared prepare-data view model.
                        appItems.add(recommendedApps.get(entry.getKey()));
                    }
                }
                if (!appItems.isEmpty()) {
                    for (int i = 0; i < appItems.size(); i++) {
                        MarketUtils.startDownload(getContext(), MarketApplication.getInstance().prepareDataViewModel, appItems.get(i));
                    }
                }
                dialog.dismiss();
            }
        });
        view.findViewById(R.id.btn_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        RecyclerView appsGrid = view.findViewById(R.id.recommended_apps_grid);
        // The column count comes from resources, and the spacing decoration uses the same span
        // count so gaps line up with the columns.
        int spanCount = getResources().getInteger(R.integer.recommend_app_grid_columns);
        appsGrid.setLayoutManager(new GridLayoutManager(getContext(), spanCount));
        int spacing = getResources().getDimensionPixelSize(R.dimen.grid_spacing);
        appsGrid.addItemDecoration(new GridSpacingItemDecoration(getContext(), spanCount,
                spacing, spacing, false, gridAdapter));
        appsGrid.setAdapter(gridAdapter);

        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setView(view);
        dialog = builder.create();
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
                // Focus starts on the install button once the dialog is on screen, so key
                // navigation begins there.
                installAllButton.requestFocus();
            }
        });
        dialog.show();
    }

    public final void refreshInstallStatus() {
        // Replaces every entry with the current install state. Earlier unchecks are lost, and
        // every not-installed app starts checked as 0. This requires recommendedApps to be
        // non-null; both callers reach this only after it has been built or found non-empty.
        selectionStates.clear();
        for (int i = 0; i < recommendedApps.size(); i++) {
            int status = MarketUtils.getAppInstallState(recommendedApps.get(i));
            selectionStates.put(i, status);// 0 means not installed, 1 means installing, 2 means installed.
        }
    }

    /**
     * Returns true when the cached list was shown or a request was sent, and false only when
     * offline with nothing cached. The server is asked only while recommendedApps is null or
     * empty.
     */
    public final boolean loadRecommendApps(boolean showToast) {
        if (recommendedApps != null && !recommendedApps.isEmpty()) {
            showRecommendDialog();
            return true;
        }

        if (!MarketUtils.isNetworkConnected(getContext())) {
            if (showToast) {
                showToast(R.string.toast_network_not_connected);
            }
            return false;
        }

        // The device identifier is cached in preferences. On first use it is read from a global
        // setting and stored for later requests.
        String imei = PrefStore.getInstance().getString("shared_pref_imei","");
        if(TextUtils.isEmpty(imei)){
            imei = Settings.Global.getString(
                    getContext().getContentResolver(), "SELLEVIA_IMEI");
            PrefStore.getInstance().putString("shared_pref_imei", imei);
        }
        RecommendAppsRequest request = new RecommendAppsRequest();
        request.imei = imei;
        request.model = SystemPropertyReader.get(getContext(), "ro.product.model");
        request.title = "";
        // Requests the first page of up to 16 apps with no title filter.
        request.pageNum = 1;
        request.pageSize = 16;
        // With this fragment as lifecycle owner, LiveData delivers to recommendCallback only while
        // the fragment is started, and removes the observer when the fragment is destroyed.
        RemoteRepository.getInstance().getRecommendApps(request).observe(TabOthersFragment.this, recommendCallback);
        return true;
    }

    @Override
    public void onVisibilityChanged(boolean empty) {
        super.onVisibilityChanged(empty);
        // The empty-state view appears only when the list is empty because of a non-empty search;
        // an empty list with no query shows nothing extra.
        if (empty && searchView != null && !TextUtils.isEmpty(searchView.getText().toString())) {
            emptyView.setVisibility(View.VISIBLE);
        } else {
            emptyView.setVisibility(View.GONE);
        }
    }

    @Override
    public void focusList() {
        if (listView != null) {
            listView.requestFocus();
        }
    }

    @Override
    public void reloadApps() {
        // Skipped until the list view exists and the view model is ready.
        if (listView == null || MarketApplication.getInstance().prepareDataViewModel == null) return;

        allApps = (ArrayList<AppItem>) MarketApplication.getInstance().prepareDataViewModel.getAllApps();
        // The current search text is reapplied, so a reload keeps the user's filter.
        String constraint = searchView != null ? searchView.getText().toString() : "";
        showApps(filterApps(constraint));
    }

    @Override
    public void onResumeRefresh() {
        super.onResumeRefresh();
        // Visibility is re-evaluated on each resume, so install-permission and device checks take
        // effect without recreating the view.
        updateRecommendVisibility();
    }

    @Override
    public int getTabIndex() {
        return 1;
    }

    @Override
    public void applyBottomInset(int bottomInset) {
        if (listView != null) {
            // Bottom padding becomes the saved padding plus the inset. For example, 16 px saved
            // and a 48 px inset give 64, and a later inset of 0 restores 16.
            listView.setPadding(listView.getPaddingLeft(), listView.getPaddingTop(), listView.getPaddingRight(), listPaddingBottom + bottomInset);
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        // Hides the soft keyboard opened from the search box when the fragment pauses.
        if (MarketApplication.getInstance().inputMethodManager.isActive()) {
            MarketApplication.getInstance().inputMethodManager.hideSoftInputFromWindow(searchView.getWindowToken(), 0);
        }
    }
}
