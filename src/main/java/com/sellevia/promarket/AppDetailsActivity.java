/*
 * Shows the details of one app whose package name arrives in the launching intent: title, size,
 * update date, description, icon, an install button with progress, and download statistics. Each
 * time the screen resumes, the app record is looked up again, first in the activity's view model
 * and then among installed packages. The views are then bound, and a statistics request is sent
 * whose answer fills the download count and average duration. The install button is redrawn from
 * the install-permission content observer and from the application's package, progress and data
 * listeners, which are added in onCreate and removed in onDestroy.
 */
package com.sellevia.promarket;

import android.content.Context;
import android.content.Intent;
import android.database.ContentObserver;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.sellevia.promarket.model.AppStatisticsData;
import com.sellevia.promarket.model.AppStatisticsRequest;
import com.sellevia.promarket.model.RemoteRepository;
import com.sellevia.promarket.viewmodel.PrepareDataViewModel;
import com.sellevia.promarket.widget.PillProgress;

import unnamed.AppItem;
import unnamed.BaseActivity;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import unnamed.MarketUtils;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;

public class AppDetailsActivity extends BaseActivity implements MarketApplication.ProgressListener,
        MarketApplication.PackageListener, MarketApplication.DataListener {

    public TextView titleView;
    public TextView sizeView;
    public TextView dateView;
    public TextView contentView;

    public ImageView iconView;

    /**
     * Read from the "extra_pkg_name" extra in onCreate, so it is null when the activity is started
     * without it. In that case bindAppInfo resolves nothing.
     */
    public String pkgName;
    /**
     * Stays null until bindAppInfo finds a record, and onResume sets it back to null before each
     * lookup. Every handler below returns early while it is null.
     */
    public AppItem appInfo;
    /**
     * Built by createStatisticsCallback in onCreate, which always runs before the first onResume
     * calls loadStatistics.
     */
    public Observer<AppStatisticsData> statisticsCallback;
    public PrepareDataViewModel viewModel = null;

    public PillProgress installButton;

    public TextView averageDurationView;
    public TextView downloadAmountView;

    /**
     * The extra key must match the one read in onCreate. Android requires FLAG_ACTIVITY_NEW_TASK
     * when startActivity is called from a non-activity context, and that flag is not added here.
     */
    public static void start(Context context, String pkgName) {
        Intent intent = new Intent(context, AppDetailsActivity.class);
        intent.putExtra("extra_pkg_name", pkgName);
        context.startActivity(intent);
    }

    public Handler handler = new Handler();
    /**
     * Registered in onCreate through the install-permission helper and unregistered in onDestroy.
     * Because it is built with the main-thread handler, onChange runs on the UI thread and can
     * touch the button directly.
     */
    public ContentObserver contentObserver = new ContentObserver(handler) {
        @Override
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);
            AppDetailsActivity.this.updateInstallButton();
        }
    };

    /**
     * Sends a request keyed by the resolved package name and observes the returned LiveData with
     * this activity as lifecycle owner, so the callback stops once the activity is destroyed.
     */
    public final void loadStatistics() {
        if (appInfo == null) {
            return;
        }
        AppStatisticsRequest request = new AppStatisticsRequest();
        request.setPkg(appInfo.getPackageName());
        RemoteRepository.getInstance().getAppStatistics(request).observe(this, statisticsCallback);
    }

    /**
     * Takes milliseconds, and integer division drops the seconds. For example, 90,061,000 ms gives
     * 1501 minutes, which is 25 hours and 1 minute, and since 25 > 24 that becomes 1 day, 1 hour,
     * 1 minute. Exactly 24 hours is not split, because the test is strictly greater.
     */
    public final String formatDuration(int duration) {
        int minutes = (duration / 1000) / 60;
        int hours = minutes / 60;
        minutes = minutes % 60;
        int days = 0;
        if (hours > 24) {
            days = hours / 24;
            hours = hours % 24;
        }
        String durationText = "";
        if (days > 0) {
            durationText = getResources().getString(R.string.days_hours_minutes, "" + days, "" + hours, "" + minutes);
        } else if (hours > 0) {
            durationText = getResources().getString(R.string.hours_minutes, "" + hours, "" + minutes);
        } else {
            durationText = getResources().getString(R.string.minutes, "" + minutes);
        }
        return durationText;
    }

    /**
     * Ignores null results and any result whose code is not 0, leaving the fields as they were.
     */
    public final void createStatisticsCallback() {
        statisticsCallback = new Observer<AppStatisticsData>() {
            @Override
            public void onChanged(AppStatisticsData data) {
                if (data != null && data.code == 0) {
                    String downloadTimes = "" + data.data.count;
                    // A count of exactly 10000 is still shown as a number; only larger counts
                    // switch to the fixed resource text.
                    if (data.data.count > 10000) {
                        downloadTimes = getResources().getString(R.string.app_downloads_amount_10000);
                    }
                    downloadAmountView.setText(downloadTimes);

                    averageDurationView.setText(formatDuration(data.data.duration));
                }
            }
        };
    }

    public final void updateInstallButton() {
        if (appInfo == null) {
            return;
        }
        MarketUtils.updateProgressForApp(installButton, appInfo, false);
    }

    /**
     * Looks the record up in the view model first and falls back to installed-package info. If
     * neither lookup finds it, every view keeps its previous content.
     */
    public final void bindAppInfo() {
        if (viewModel != null && !TextUtils.isEmpty(pkgName)) {
            appInfo = viewModel.findApp(pkgName);
        }
        if (appInfo == null && !TextUtils.isEmpty(pkgName)) {
            appInfo = MarketUtils.getInstalledAppInfo(this, pkgName);
        }
        if (appInfo == null) {
            return;
        }
        View averageDurationLayout = findViewById(R.id.average_duration_layout);
        // The average-duration row is visible only for the "popular" category.
        if ("popular".equals(appInfo.getCategory())) {
            averageDurationLayout.setVisibility(View.VISIBLE);
        } else {
            averageDurationLayout.setVisibility(View.GONE);
        }

        titleView.setText(appInfo.getTitle());
        String size = appInfo.getSize();
        if (TextUtils.isEmpty(size)) {
            size = sizeView.getResources().getString(R.string.app_size_unknown);
        }
        // The size and description fall back to resource text when empty, so the prefix is always
        // followed by something.
        sizeView.setText(sizeView.getResources().getString(R.string.prefix_size) + size);

        String content = appInfo.getDetails();
        if (TextUtils.isEmpty(content)) {
            content = contentView.getResources().getString(R.string.app_content_none);
        }
        contentView.setText(contentView.getResources().getString(R.string.prefix_introduction) + content);

        dateView.setText(appInfo.getUpdateTime());
        // Icon sources are tried in order: the locally installed icon, then the icon URL, then
        // getIcon. Only the Glide-loaded icons get the background from applyIconBackground.
        Drawable iconFromLocal = MarketUtils.getIconDrawable(MarketApplication.appContext, appInfo.getPackageName());
        if (iconFromLocal != null) {
            iconView.setImageDrawable(iconFromLocal);
        } else if (!TextUtils.isEmpty(appInfo.getIconUrl())) {
            // Glide.with(this) ties the load to this activity's lifecycle, so a load still pending
            // after destruction does not reach iconView.
            Glide.with(this)
                    .load(appInfo.getIconUrl())
                    .into(new SimpleTarget<Drawable>() {
                        @Override
                        public void onResourceReady(Drawable resource, Transition<? super Drawable> transition) {
                            iconView.setImageDrawable(MarketUtils.applyIconBackground(MarketApplication.appContext, resource));
                        }
                    });
        } else {
            Glide.with(this)
                    .load(appInfo.getIcon())
                    .into(new SimpleTarget<Drawable>() {
                        @Override
                        public void onResourceReady(Drawable resource, Transition<? super Drawable> transition) {
                            iconView.setImageDrawable(MarketUtils.applyIconBackground(MarketApplication.appContext, resource));
                        }
                    });
        }
        // Brings the button's state in line with the newly resolved record.
        MarketUtils.updateProgressForApp(installButton, appInfo, false);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_app_details);

        // This view model is scoped to this activity, not shared with the caller, so findApp only
        // sees what this instance holds.
        viewModel = new ViewModelProvider(this).get(PrepareDataViewModel.class);
        pkgName = getIntent().getStringExtra("extra_pkg_name");
        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        iconView = findViewById(R.id.icon);
        installButton = findViewById(R.id.btn_install);
        titleView = findViewById(R.id.title);
        dateView = findViewById(R.id.date);
        sizeView = findViewById(R.id.size_date);
        contentView = findViewById(R.id.content);

        installButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps are ignored until a record has been resolved.
                if (appInfo == null) {
                    return;
                }
                MarketUtils.onInstallButtonClick(AppDetailsActivity.this, appInfo, installButton);
            }
        });

        averageDurationView = findViewById(R.id.average_duration);
        downloadAmountView = findViewById(R.id.download_amount);
        if (MarketApplication.getInstance() != null) {
            // These are removed again in onDestroy; the same object is passed both times.
            MarketApplication.getInstance().addPackageListener(this);
            MarketApplication.getInstance().addProgressListener(this);
            MarketApplication.getInstance().addDataListener(this);
        }

        // Paired with the unregister in onDestroy, which must pass the same observer object.
        MarketUtils.registerInstallPermissionObserver(this, contentObserver);
        // Must run in onCreate so statisticsCallback is non-null when onResume calls
        // loadStatistics.
        createStatisticsCallback();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (MarketApplication.getInstance() != null) {
            MarketApplication.getInstance().removePackageListener(this);
            MarketApplication.getInstance().removeProgressListener(this);
            MarketApplication.getInstance().removeDataListener(this);
        }
        MarketUtils.unregisterInstallPermissionObserver(this, contentObserver);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Clearing it forces bindAppInfo to look the package up again, so an install or uninstall
        // made while the screen was hidden is picked up.
        appInfo = null;
        bindAppInfo();
        loadStatistics();
    }

    @Override
    public void onDataChanged() {
        if (appInfo == null) {
            return;
        }
        MarketUtils.updateProgressForApp(installButton, appInfo, false);
    }

    @Override
    public void onPackageChanged(String pkg, String action) {
        if (appInfo == null) {
            return;
        }
        // Expects pkg to be non-null; a null package name would throw here.
        if (pkg.equals(appInfo.getPackageName())) {
            MarketUtils.updateProgressForApp(installButton, appInfo, false);
        }
    }

    @Override
    public void onProgress(long downloadId, int progress, String pkg) {
        if (appInfo == null) {
            return;
        }
        if (pkg.equals(appInfo.getPackageName())) {
            MarketUtils.updateProgressForApp(installButton, appInfo, false);
        }
    }
}
