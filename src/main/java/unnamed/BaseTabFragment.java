/*
 * A RecyclerView page whose rows come from the apps list. onCreateView has the subclass inflate
 * the layout and set listView, attaches the adapter, then asks the subclass to reload; data is
 * shown through showApps, which copies it into apps and redraws. Progress and package events from
 * the host redraw single rows or trigger a reload, and onResume redraws every row. Binding loads
 * icons asynchronously and uses a view tag to drop loads that finish after the holder was reused.
 */
package unnamed;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.sellevia.promarket.AppDetailsActivity;
import com.sellevia.promarket.MarketApplication;
import com.sellevia.promarket.R;
import com.sellevia.promarket.widget.PillProgress;

import java.util.ArrayList;
import java.util.List;

/**
 * One page of the market: a list of apps with an install button per row. MarketActivity calls the
 * hooks below on all three pages, possibly before the view exists, so each checks listView.
 */
public abstract class BaseTabFragment extends Fragment {
    public View rootView;
    public RecyclerView listView;
    /**
     * Bound to the main looper, so work posted from other threads runs on the UI thread.
     */
    public Handler handler = new Handler(Looper.getMainLooper());
    /**
     * The adapter reads this list directly, so change it only on the main thread and follow each
     * change with a notify call.
     */
    public ArrayList<AppItem> apps = new ArrayList<>();
    /**
     * Created with the fragment, so hooks can notify it before the view exists.
     */
    public AppListAdapter adapter = new AppListAdapter();

    /**
     * Inflates the page and sets rootView and listView.
     */
    public abstract View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState);

    /**
     * Called from onCreateView after the adapter is attached, and again through refresh.
     */
    public abstract void reloadApps();

    /**
     * 0 popular, 1 others, 2 installed.
     */
    public abstract int getTabIndex();

    /**
     * listView is used straight after onCreateContentView, so a subclass that leaves it null
     * causes a NullPointerException here.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = onCreateContentView(inflater, container, savedInstanceState);
        listView.setLayoutManager(new LinearLayoutManager(getContext()));
        listView.setAdapter(adapter);
        reloadApps();
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        onResumeRefresh();
    }

    public void onResumeRefresh() {
        // Redraws every row, so each install button is rebound against the current download state.
        adapter.notifyDataSetChanged();
    }

    /**
     * Copies the list, so a caller may go on changing its own; null shows an empty list.
     */
    public void showApps(List<AppItem> list) {
        apps.clear();
        if (list != null) {
            apps.addAll(list);
        }
        adapter.notifyDataSetChanged();
        // Reports emptiness after the notify; for example null or an empty list passes true.
        onVisibilityChanged(apps.isEmpty());
    }

    /**
     * Called with true when the shown list is empty.
     */
    public void onVisibilityChanged(boolean empty) {
    }

    /**
     * getContext is null once the fragment is detached, so call this only while attached.
     */
    public void showToast(int resId) {
        Toast.makeText(getContext(), resId, Toast.LENGTH_LONG).show();
    }

    /**
     * Only delegates to reloadApps; onPackageChanged and the task-end case of onProgress both come
     * through here.
     */
    public void refresh() {
        reloadApps();
    }

    public void onSelected() {
        // Only moves focus to the list; no data is reloaded.
        focusList();
    }

    public void focusList() {
        if (listView != null) {
            listView.requestFocus();
        }
    }

    public void setKeyboardHeight(int height) {
        applyBottomInset(height);
    }

    /**
     * Only the bottom padding changes; before the view exists the call is dropped and not replayed
     * later.
     */
    public void applyBottomInset(int bottomInset) {
        if (listView != null) {
            listView.setPadding(listView.getPaddingLeft(), listView.getPaddingTop(), listView.getPaddingRight(), bottomInset);
        }
    }

    /**
     * Skipped before the view exists, unlike onResumeRefresh, which has no such check.
     */
    public void onDataChanged() {
        if (listView != null) {
            adapter.notifyDataSetChanged();
        }
    }

    public void onPackageChanged(String pkg, String action) {
        // pkg and action are not inspected; any package event reloads the whole list.
        refresh();
    }

    /**
     * 2000 ends a task, which may change the list itself; any other value only redraws the rows of
     * that package.
     */
    public void onProgress(long downloadId, int progress, String pkg) {
        if (listView == null) {
            return;
        }
        if (progress == 2000) {
            refresh();
            return;
        }
        // Example: progress 50 for pkg a with apps [a, b, a] redraws rows 0 and 2; rows with a
        // null package never match.
        for (int i = 0; i < apps.size(); i++) {
            if (apps.get(i).getPackageName() != null && apps.get(i).getPackageName().equals(pkg)) {
                adapter.notifyItemChanged(i);
            }
        }
    }

    /**
     * Finds the three views once per inflated row, so later binds avoid repeated lookups.
     */
    public class AppViewHolder extends RecyclerView.ViewHolder {
        public ImageView iconView;
        public TextView titleView;
        public PillProgress installButton;

        public AppViewHolder(View itemView) {
            super(itemView);
            iconView = itemView.findViewById(R.id.app_icon);
            titleView = itemView.findViewById(R.id.app_title);
            installButton = itemView.findViewById(R.id.btn_install);
        }
    }

    public class AppListAdapter extends RecyclerView.Adapter<AppViewHolder> {

        @Override
        public AppViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // attachToRoot is false because the RecyclerView adds the row itself.
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.app_list_item, parent, false);
            return new AppViewHolder(view);
        }

        @Override
        public void onBindViewHolder(final AppViewHolder holder, int position) {
            // The click listeners and the icon target capture this item, so each acts on the app
            // bound at that moment.
            final AppItem appItem = apps.get(position);
            holder.titleView.setText(appItem.getTitle());
            // The installed tab holds local items, the other two server items.
            MarketUtils.updateProgressForApp(holder.installButton, appItem, getTabIndex() == 2);
            // Listeners are replaced on every bind, so a reused holder never acts on its previous
            // app.
            holder.installButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    MarketUtils.onInstallButtonClick(v.getContext(), appItem, holder.installButton);
                }
            });
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AppDetailsActivity.start(v.getContext(), appItem.getPackageName());
                }
            });

            // The same order as the details screen: the local icon, then the URL, then the icon
            // field. The tag lets a late load see whether the holder was bound to another app.
            holder.iconView.setTag(R.id.app_icon_id, appItem.getPackageName());
            // Clears the previous image so a reused row does not show another app's icon while the
            // new one loads.
            holder.iconView.setImageDrawable(null);
            Drawable iconFromLocal = MarketUtils.getIconDrawable(MarketApplication.appContext, appItem.getPackageName());
            SimpleTarget<Drawable> target = new SimpleTarget<Drawable>() {
                @Override
                public void onResourceReady(Drawable resource, Transition<? super Drawable> transition) {
                    // Example: a row rebound from app a to app b now carries tag b, so a's late
                    // icon is ignored.
                    if (TextUtils.equals(appItem.getPackageName(), (String) holder.iconView.getTag(R.id.app_icon_id))) {
                        holder.iconView.setImageDrawable(MarketUtils.applyIconBackground(MarketApplication.appContext, resource));
                    }
                }
            };
            if (iconFromLocal != null) {
                holder.iconView.setImageDrawable(iconFromLocal);
            } else if (!TextUtils.isEmpty(appItem.getIconUrl())) {
                Glide.with(holder.itemView.getContext()).load(appItem.getIconUrl()).into(target);
            } else {
                // With no local icon and no URL, the item's own Drawable is loaded, which is null
                // when it was never set.
                Glide.with(holder.itemView.getContext()).load(appItem.getIcon()).into(target);
            }
        }

        @Override
        public int getItemCount() {
            // Reads apps directly, so the count matches whatever showApps last copied in.
            return apps.size();
        }
    }
}
