/*
 * Static helpers for an app-market client that decide what an app's action button shows and does,
 * start or cancel downloads, gate installs behind a permission setting, and compose app icons. The
 * click handler reads the shared maps on the application singleton (downloadTaskMap,
 * installedPackageMap, packageInfoMap). It then calls startDownload, launchApp,
 * showInstallRequestDialog or cancelDownload. The update methods read the same maps to set a
 * PillProgress's status and label. Install-permission state comes from global settings plus a
 * per-package record, and install requests go to a guard service on a lazily created background
 * thread. Device checks share the cached otaTag field, and the current AlertDialog is kept in
 * installDialog, which each newly built dialog replaces.
 */
package unnamed;

import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.ContentObserver;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.Xfermode;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.RemoteException;
import android.os.StatFs;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.sellevia.promarket.MarketApplication;
import com.sellevia.promarket.R;
import com.sellevia.promarket.model.RemoteRepository;
import com.sellevia.promarket.model.ReportDownloadRequest;
import com.sellevia.promarket.widget.PillProgress;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashSet;
import java.util.List;

/**
 * Holds no instance state; the static fields below are shared by every caller in the process.
 */
public class MarketUtils {
    /**
     * Exact OTA tag values that checkQinFlag treats like tags starting with its lowercase prefix.
     */
    public static final HashSet<String> qinDevices = new HashSet<String>() {{
        add("qin_c23");
        add("f22mini");
    }};
    /**
     * Set by both dialog builders. Each dismisses a showing dialog before replacing it, and the
     * buttons dismiss through getDialog, so they close whichever dialog is current when pressed.
     */
    public static AlertDialog installDialog;
    /**
     * Created on the first sendInstallRequestAsync call that finds a guard service, on its own
     * HandlerThread, and reused after that. Posted requests run one at a time in posting order.
     */
    public static Handler requestHandler;
    /**
     * Cache of the OTA tag system property, filled by the device checks. It is read again from the
     * property only while it is null or empty.
     */
    public static String otaTag;

    /**
     * Prefix test on the cached tag as stored, without lowercasing; a property that cannot be read
     * leaves the tag empty and gives false.
     */
    public static boolean isQin3Device(Context context) {
        if (TextUtils.isEmpty(otaTag))
            otaTag = SystemPropertyReader.get(context, "ro.sellevia.ota.tag");
        return !TextUtils.isEmpty(otaTag) && otaTag.startsWith("qin3");
    }

    /**
     * Adds the non-system package count to the active download count; for example 4 apps and 2
     * downloads give 6, which reaches the limit. A null downloadTasks counts as zero downloads.
     */
    public static boolean isInstallLimitReached(Context context) {
        int userAppCount = countUserApps(context);
        int downloadingCount = MarketApplication.getInstance().downloadTasks != null ? MarketApplication.getInstance().downloadTasks.size() : 0;
        return userAppCount + downloadingCount >= 6;
    }

    /**
     * Same limit of six, but queued or running downloads are not counted.
     */
    public static boolean isAppCountOverLimit(Context context) {
        int appCount = countUserApps(context);
        return appCount >= 6;
    }

    /**
     * Server choice kept in preferences with default 0; only the value 1 changes
     * resolveDownloadUrl.
     */
    public static int getServerIndex() {
        return PrefStore.getInstance().getInt("shard_pref_server_index", 0);
    }

    public static void saveServerIndex(int index) {
        PrefStore.getInstance().putInt("shard_pref_server_index", index);
    }

    /**
     * A null or empty URL gives an empty string, which startDownload treats as nothing to queue.
     * With server index 1, only the text after the last slash is kept and put on a fixed host, so
     * ".../files/app.apk" becomes that host plus "app.apk". A URL without a slash, or ending in
     * one, is returned unchanged.
     */
    public static String resolveDownloadUrl(String url) {
        if (TextUtils.isEmpty(url))
            return "";
        if (getServerIndex() == 1) {
            int i = url.lastIndexOf("/");
            if (i >= 0 && i < url.length() - 1) {
                url = "https://download.market.example/" + url.substring(i + 1);
            }
        }
        Log.d("MARKET.Utils", url + "");
        return url;
    }

    /**
     * Handles a press of an app's action button. For a tracked download, only progress 0..100
     * opens a cancel confirmation; other tracked states such as installing do nothing more. For an
     * untracked app, an installed one is updated when the server versionCode is higher and
     * launched otherwise. An app that is not installed is checked against the install limit when
     * isF22 holds, and then against its install permission state.
     */
    public static void onInstallButtonClick(final Context context, final AppItem appItem, final PillProgress progressView) {
        // The animation starts before the null checks, so it also runs when the click is then
        // ignored.
        progressView.startAnimation();
        if (context == null || appItem == null)
            return;
        if (isDownloading(appItem)) {
            if (isDownloadInProgress(appItem)) {
                // cancel the download
                final AlertDialog dialog = getDialog();
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                LayoutInflater inflater = LayoutInflater.from(context);
                View view = inflater.inflate(R.layout.layout_alert, null);
                ((TextView) view.findViewById(R.id.alert_msg)).setText(R.string.message_cancel_download);
                view.findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (getDialog() != null)
                            getDialog().dismiss();
                    }
                });
                view.findViewById(R.id.btn_ok).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Progress is checked again on confirm because the task may have moved to
                        // installing or been removed while the dialog was open.
                        if (isDownloadInProgress(appItem)) {
                            cancelDownload(progressView, appItem);
                        }
                        if (getDialog() != null)
                            getDialog().dismiss();
                    }
                });
                builder.setView(view);
                installDialog = builder.create();
                installDialog.show();
            }
        } else {
            // For an update the server record serverPkg is passed to startDownload, not the
            // clicked item, so the server's URL and versionCode are used.
            AppItem installed = MarketApplication.getInstance().installedPackageMap.get(appItem.getPackageName());
            if (installed != null) { // installed
                AppItem serverPkg = MarketApplication.getInstance().packageInfoMap.get(appItem.getPackageName());
                if (serverPkg != null) {
                    if (installed.getVersionCode() < serverPkg.getVersionCode()) { // update
                        startDownload(context, MarketApplication.getInstance().prepareDataViewModel, serverPkg);
                    } else { // START APP
                        launchApp(context, appItem);
                    }
                } else {
                    launchApp(context, appItem);
                }
            } else if (isF22(context) && isInstallLimitReached(context)) {
                Toast.makeText(context, R.string.exceed_limitation_dialog_msg, Toast.LENGTH_SHORT).show();
            } else {
                // The cases are the values from getInstallPermissionState; any other value falls
                // through and does nothing.
                int permission = getInstallPermissionState(context, appItem.getPackageName());
                switch (permission) {
                    case 0: // no permission required
                    case 3: // allowed
                        startDownload(context, MarketApplication.getInstance().prepareDataViewModel, appItem);
                        break;
                    case 1: // not applied yet
                    case 4: // not allowed
                        showInstallRequestDialog(context, appItem);
                        break;
                    case 2: // requested
                        Toast.makeText(context, R.string.toast_install_apply_sent, Toast.LENGTH_SHORT).show();
                        break;
                }
            }
        }
    }

    /**
     * Observes only the install-permission-required global setting that
     * isInstallPermissionRequired reads, without descendant URIs; callers must pair it with
     * unregisterInstallPermissionObserver.
     */
    public static void registerInstallPermissionObserver(Context context, ContentObserver observer) {
        if (context == null || observer == null)
            return;
        Uri uri = Settings.Global.getUriFor("sellevia_guard_app_install_permission_required");
        context.getContentResolver().registerContentObserver(uri, false, observer);
    }

    public static void unregisterInstallPermissionObserver(Context context, ContentObserver observer) {
        if (context == null || observer == null)
            return;
        context.getContentResolver().unregisterContentObserver(observer);
    }

    /**
     * A tracked task's progress value drives the view; without a task, the installed and server
     * versionCodes decide the label.
     */
    public static void updateProgressForApp(PillProgress progressView, AppItem appItem, boolean isLocalItem) {
        final DownloadTask task = MarketApplication.getInstance().downloadTaskMap.get(appItem.getPackageName());
        if (task != null) {
            updateProgressByState(progressView, task.downloadInfo.getAppPackage(), task.progress);
        } else {
            updateStatusForApp(progressView, appItem, isLocalItem);
        }
    }

    /**
     * 0..100 is shown as a progress percentage and 101 as installing. 2000 resets the label from
     * the permission state, and any other value leaves the view unchanged.
     */
    public static void updateProgressByState(PillProgress progressView, String packageName, int state) {
        if (state >= 0 && state <= 100) { // downloading
            progressView.setStatus(2);
            progressView.setProgress(state);
        } else if (state == 101) { // installing
            progressView.setStatus(0);
            progressView.setText(R.string.btn_installing);
        } else if (state == 2000) {
            updateDefaultStatus(progressView, packageName);
        }
    }

    /**
     * When the flag is true, appItem is the local item and the server record comes from
     * packageInfoMap. When it is false, appItem is the server item and the local record comes from
     * installedPackageMap. Either way, "update" shows when the local versionCode is lower than the
     * server one.
     */
    public static void updateStatusForApp(PillProgress v, AppItem appItem, boolean isLocalItem) {
        AppItem localApp = null;
        AppItem serverApp = null;
        if (isLocalItem) {
            serverApp = MarketApplication.getInstance().packageInfoMap.get(appItem.getPackageName());
            localApp = appItem;
        } else {
            localApp = MarketApplication.getInstance().installedPackageMap.get(appItem.getPackageName());
            serverApp = appItem;
        }
        // An installed app gets status 0 whatever its permission state; only apps that are not
        // installed go through updateDefaultStatus.
        if (localApp != null) {
            v.setStatus(0);
            if (serverApp != null) {
                if (localApp.getVersionCode() < serverApp.getVersionCode()) {
                    v.setText(R.string.btn_update); // 更新
                } else {
                    v.setText(R.string.btn_open); // 打开
                }
            } else {
                v.setText(R.string.btn_open);
            }
        } else { // app not installed
            if (appItem != null)
                updateDefaultStatus(v, appItem.getPackageName());
        }
    }

    /**
     * Label by permission state: 0 gives download and 3 authorized, both with status 0. 2 gives
     * applied, and 1, 4 or any other value gives apply, these with status 1. A null view returns
     * without doing anything.
     */
    public static void updateDefaultStatus(PillProgress v, String packageName) {
        if (v == null) return;
        int permission = getInstallPermissionState(v.getContext(), packageName);
        if (permission == 0) {
            v.setStatus(0);
            v.setText(R.string.btn_download); // 下载
        } else if (permission == 3) {
            v.setStatus(0);
            v.setText(R.string.btn_authorized);
        } else if (permission == 2) {
            v.setStatus(1);
            v.setText(R.string.btn_applied); // 申请中
        } else {
            v.setStatus(1);
            v.setText(R.string.btn_apply); // 申请安装权限
        }
    }

    public static AlertDialog getDialog() {
        return installDialog;
    }

    /**
     * The button is reset only when removeDownload reports success; otherwise the view keeps its
     * last state.
     */
    public static void cancelDownload(PillProgress progressView, AppItem appItem) {
        Log.i("MARKET.Utils", "cancelDownload begin");
        final DownloadTask downloadTask = MarketApplication.getInstance().downloadTaskMap.get(appItem.getPackageName());
        if (downloadTask != null) {
            Log.i("MARKET.Utils", "to cancelDownload");
            boolean isOK = MarketApplication.getInstance().prepareDataViewModel.removeDownload(downloadTask);
            if (isOK) {
                Log.i("MARKET.Utils", "cancelDownload successfully");
                updateDefaultStatus(progressView, appItem.getPackageName());
            }
        }
    }

    /**
     * Returns -1 when the package lookup throws NameNotFoundException; any other result is the
     * versionCode of this app.
     */
    public static int getVersionCode(Context context) {
        int versionCode = -1;
        try {
            PackageInfo packageInfo = context.getApplicationContext()
                    .getPackageManager()
                    .getPackageInfo(context.getPackageName(), 0);
            versionCode = packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e1) {
            Log.e("", e1.getMessage());
        }
        return versionCode;
    }

    /**
     * Free bytes on the data partition, computed in long; 4096-byte blocks times 600,000 blocks
     * gives 2,457,600,000, which would overflow an int.
     */
    public static long getAvailableStorage() {
        StatFs fileSTATFs = new StatFs(Environment.getDataDirectory().getPath());
        long blockSizeL = fileSTATFs.getBlockSize();
        long availableBlocksL = fileSTATFs.getAvailableBlocks();
        return blockSizeL * availableBlocksL;
    }

    /**
     * Streams the file in 1 MiB chunks into an MD5 digest and returns 32 lowercase hex characters.
     * Returns null when the file is missing, a read fails or MD5 is unavailable.
     */
    public static String computeMd5(String path) {
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            FileInputStream inputStream = new FileInputStream(path);
            byte[] buffer = new byte[1 << 20];
            int read = 0;
            if (digest == null)
                return null;
            try {
                while ((read = inputStream.read(buffer)) != -1) {
                    digest.update(buffer, 0, read);
                }
            } finally {
                inputStream.close();
            }
            byte byteArrayData[] = digest.digest();
            if (byteArrayData == null)
                return null;
            StringBuffer md5 = new StringBuffer();
            String stmp = "";
            for (int i = 0; i < byteArrayData.length; i++) {
                // Masking with 0xFF turns a negative byte such as -1 into 255, giving "ff"; a byte
                // of 10 gives "a" and gets a leading zero below, so every byte becomes two
                // characters.
                stmp = Integer.toHexString(byteArrayData[i] & 0XFF);
                if (stmp == null)
                    return null;
                if (stmp.length() == 1) {
                    md5.append("0");
                }
                md5.append(stmp);
            }
            return md5.toString();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return null;
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            return null;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Exact, case-sensitive match on the cached tag.
     */
    public static boolean isE6810Device(Context context) {
        if (TextUtils.isEmpty(otaTag))
            otaTag = SystemPropertyReader.get(context, "ro.sellevia.ota.tag");
        return "e6810".equals(otaTag);
    }

    /**
     * Returns -1 for null and 1 when a download task exists. The task is checked first, so an
     * installed app that is being updated also reports 1. It returns 2 when installed and 0
     * otherwise.
     */
    public static int getAppInstallState(AppItem item) {
        if (item == null)
            return -1;
        if (MarketApplication.getInstance().downloadTaskMap.get(item.getPackageName()) != null) {
            return 1; // downloading
        } else if (MarketApplication.getInstance().installedPackageMap.get(item.getPackageName()) != null) {
            return 2; // installed
        }
        return 0;
    }

    /**
     * Only packages with a bundled icon resource in iconMap get a drawable, composed onto the
     * device background without the mask test; other packages give null.
     */
    public static Drawable getIconDrawable(Context context, String pkg) {
        Drawable icon = null;
        if (MarketApplication.iconMap.containsKey(pkg)) {
            icon = MarketApplication.getInstance().getResources().getDrawable(MarketApplication.iconMap.get(pkg));
            icon = composeIcon(context, icon, false);
        }
        return icon;
    }

    /**
     * Builds items for non-system packages other than the market itself. The server record's icon
     * URL is preferred, with the package's own icon as fallback. The update time is a year-month
     * text only for packages first installed after the market's startTime, and empty otherwise.
     */
    public static List<AppItem> getUserInstalledApps(Context context) {
        List<PackageInfo> packages = context.getPackageManager().getInstalledPackages(PackageManager.GET_DISABLED_COMPONENTS);
        List<AppItem> result = new ArrayList<>();
        AppItem appItem = null;
        Calendar c = Calendar.getInstance();
        for (int i = 0; i < packages.size(); i++) {
            PackageInfo packageInfo = packages.get(i);
            if ((packageInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) > 0) { // system app
                continue;
            } else {
                if (context.getPackageName().equals(packageInfo.packageName)) {
                    continue;
                } else {
                    appItem = new AppItem();
                    appItem.setTitle(packageInfo.applicationInfo.loadLabel(context.getPackageManager()).toString());
                    appItem.setPackageName(packageInfo.packageName);
                    appItem.setVersionName(packageInfo.versionName);
                    appItem.setVersionCode(packageInfo.versionCode);
                    // res 中有icon的[优先from Server]，
                    AppItem temp = MarketApplication.getInstance().packageInfoMap.get(packageInfo.packageName);
                    if (temp != null && !TextUtils.isEmpty(temp.getIconUrl())) {
                        appItem.setIconUrl(temp.getIconUrl());
                    } else { // 或使用系统原icon，
                        appItem.setIcon(packageInfo.applicationInfo.loadIcon(context.getPackageManager()));
                    }
                    // One Calendar is reused across iterations by resetting its time for each
                    // package.
                    c.setTimeInMillis(packageInfo.firstInstallTime);
                    if (packageInfo.firstInstallTime > MarketApplication.getInstance().startTime) { // 应用市场启动之后安装的
                        // Calendar months are zero-based, so March has MONTH 2 and the text shows
                        // 3.
                        appItem.setUpdateTime(c.get(Calendar.YEAR) + "年" + (c.get(Calendar.MONTH) + 1) + "月");
                    } else { // 应用市场启动之前安装的
                        appItem.setUpdateTime("");
                    }
                    appItem.setVendor(1);
                    result.add(appItem);
                }
            }
        }
        return result;
    }

    /**
     * Counts non-system packages; the market itself is included unless it is a system app. Both
     * limit checks rely on this count.
     */
    public static int countUserApps(Context context) {
        List<PackageInfo> packages = context.getPackageManager().getInstalledPackages(PackageManager.GET_DISABLED_COMPONENTS);
        int count = 0;
        for (int i = 0; i < packages.size(); i++) {
            PackageInfo packageInfo = packages.get(i);
            if ((packageInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) > 0) { // system app
                continue;
            } else {
                count++;
            }
        }
        return count;
    }

    /**
     * Linear search over installed packages that returns null for an empty name or no match.
     * Unlike getUserInstalledApps, it does not skip system apps, and a match gets the year-month
     * time whatever its install time.
     */
    public static AppItem getInstalledAppInfo(Context context, String pkgName) {
        if (TextUtils.isEmpty(pkgName)) {
            return null;
        }
        AppItem appItem = null;
        List<PackageInfo> packages = context.getPackageManager().getInstalledPackages(PackageManager.GET_DISABLED_COMPONENTS);
        for (int i = 0; i < packages.size(); i++) {
            if (pkgName.equals(packages.get(i).packageName)) {
                appItem = new AppItem();
                appItem.setTitle(packages.get(i).applicationInfo.loadLabel(context.getPackageManager()).toString());
                appItem.setPackageName(packages.get(i).packageName);
                appItem.setVersionName(packages.get(i).versionName);
                appItem.setVersionCode(packages.get(i).versionCode);
                // res 中有icon的[优先from Server]，
                AppItem temp = MarketApplication.getInstance().packageInfoMap.get(packages.get(i).packageName);
                if (temp != null && !TextUtils.isEmpty(temp.getIconUrl()))
                    appItem.setIconUrl(temp.getIconUrl());
                else // 或使用系统原icon，
                    appItem.setIcon(packages.get(i).applicationInfo.loadIcon(context.getPackageManager()));
                Calendar c = Calendar.getInstance();
                c.setTimeInMillis(packages.get(i).firstInstallTime);
                appItem.setUpdateTime(c.get(Calendar.YEAR) + "年" + (c.get(Calendar.MONTH) + 1) + "月");
                appItem.setVendor(1);
                break;
            }
        }
        return appItem;
    }

    /**
     * Resizes origBitmap to finalWidth by finalHeight. With isWithMatrixLimit set, or when the
     * image is at least that large on both sides, it scales so one side fits and crops the other
     * from the centre. Otherwise it copies a centred region at the original scale onto a blank
     * canvas, leaving transparent margins. isToCleanOrigBitmap lets the method recycle the input.
     */
    public static Bitmap scaleAndCropBitmap(Matrix matrix, Bitmap origBitmap,
                                            int finalWidth, int finalHeight,
                                            boolean isWithMatrixLimit, boolean isToCleanOrigBitmap) {
        Bitmap scaledBitmap = origBitmap;
        int originalWidth = origBitmap.getWidth();
        int originalHeight = origBitmap.getHeight();
        int widthExcess = originalWidth - finalWidth;
        int heightExcess = originalHeight - finalHeight;

        if (isWithMatrixLimit || (widthExcess >= 0 && heightExcess >= 0)) {
            // For cropping, try to fit as much of the image as possible

            float originalRatio = ((float) originalWidth) / originalHeight;
            float finalRatio = ((float) finalWidth) / finalHeight;
            // Example: 200x100 into 50x50 has ratio 2 > 1, so it scales by 50/100 = 0.5 to 100x50,
            // and the crop below takes x from 25 to 75.
            if (originalRatio > finalRatio) { // must reduce the width
                float r = ((float) finalHeight) / originalHeight;
                matrix.setScale(r, r);
            } else {
                float r = ((float) finalWidth) / originalWidth;
                matrix.setScale(r, r);
            }

            if (matrix != null) {
                // (1) scale to fit crop size
                scaledBitmap = Bitmap.createBitmap(scaledBitmap, 0, 0,
                        scaledBitmap.getWidth(), scaledBitmap.getHeight(),
                        matrix, true);
            }
            // createBitmap can hand back its source, so the original is recycled only when a new
            // bitmap was produced.
            if (isToCleanOrigBitmap && scaledBitmap != origBitmap) {
                origBitmap.recycle();
            }

            // (2) Crop off the excess
            int widthExcessX = Math.max(0, scaledBitmap.getWidth() - finalWidth);
            int heightExcessY = Math.max(0, scaledBitmap.getHeight()- finalHeight);
            Bitmap tempBitmap = Bitmap.createBitmap(scaledBitmap, widthExcessX / 2,
                    heightExcessY / 2, finalWidth, finalHeight);
            // An intermediate scaled bitmap is recycled, but a scaledBitmap that is still the
            // original is recycled only when the caller allowed it.
            if (tempBitmap != scaledBitmap && (isToCleanOrigBitmap || scaledBitmap != origBitmap)) {
                scaledBitmap.recycle();
            }
            scaledBitmap = tempBitmap;
        } else {
            // For expanding an image, retain the aspect ratio.
            scaledBitmap = Bitmap.createBitmap(finalWidth, finalHeight,
                    Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(scaledBitmap);

            // (1) inscribe original bitmap into minimum sized canvas
            int adjustX = Math.max(0, widthExcess / 2);
            int adjustY = Math.max(0, heightExcess / 2);
            Rect src = new Rect(adjustX, adjustY, adjustX
                    + Math.min(finalWidth, origBitmap.getWidth()), adjustY
                    + Math.min(finalHeight, origBitmap.getHeight()));
            int left = (finalWidth - src.width()) / 2;
            int top = (finalHeight - src.height()) / 2;
            Rect dst = new Rect(left, top, finalWidth - left, finalHeight
                    - top);
            canvas.drawBitmap(origBitmap, src, dst, null);

            // (2) Recycle the original bitmap if requested
            if (isToCleanOrigBitmap) {
                origBitmap.recycle();
            }
        }
        return scaledBitmap;
    }

    /**
     * Same composition with the mask transparency test turned on.
     */
    public static Drawable applyIconBackground(Context context, Drawable originalDrawable) {
        return composeIcon(context, originalDrawable, true);
    }

    /**
     * Draws the icon onto a device-specific background and uses the background's width as the
     * square size for the result. The icon is painted with SRC_ATOP, so it shows only where the
     * background has alpha and takes the background's shape. With addBackground set, if a second
     * mask finds a fully transparent icon pixel inside its opaque area, the original drawable is
     * returned unchanged. A null drawable gives null.
     */
    public static Drawable composeIcon(Context context, Drawable iconDrawable, boolean addBackground) {
        if (iconDrawable == null)
            return null;

        int defaultIconRes = R.drawable.app_icon_bg;
        if (isQin3Device(context)) {
            defaultIconRes = R.drawable.app_icon_bg_qin3;
        }
        Bitmap appIconBg = BitmapFactory.decodeResource(context.getResources(), defaultIconRes); // 底图
        int iconSize = appIconBg.getWidth();
        Bitmap src = drawableToBitmap(iconDrawable);
        // The recycled input here is the intermediate bitmap from drawableToBitmap, never the
        // caller's drawable.
        if (src.getWidth() != iconSize || src.getHeight() != iconSize)
            src = scaleAndCropBitmap(new Matrix(), src, iconSize, iconSize, true, true);

        // Keep the original drawable if the icon is transparent where the mask is opaque
        if (addBackground) {
            int plusIconRes = R.drawable.app_icon_bg_plus;
            if (isQin3Device(context))
                plusIconRes = R.drawable.app_icon_bg_plus_qin3;
            Bitmap addIconBg = BitmapFactory.decodeResource(context.getResources(), plusIconRes); // 底图
            int area = addIconBg.getWidth() * addIconBg.getHeight();
            int[] maskPixels = new int[area];
            addIconBg.getPixels(maskPixels, 0, addIconBg.getWidth(), 0, 0, addIconBg.getWidth(), addIconBg.getHeight());
            int[] srcPixels = new int[src.getWidth() * src.getHeight()];
            src.getPixels(srcPixels, 0, src.getWidth(), 0, 0, src.getWidth(), src.getHeight());

            // Look for a transparent icon pixel under an opaque mask pixel.
            int i = 0;
            boolean transparent = false;
            for (; i < area; ++i) {
                // Only a pixel value of exactly 0 counts as transparent; a pixel with alpha 0 but
                // non-zero colour bits does not.
                if (maskPixels[i] != 0 && srcPixels[i] == 0) {
                    transparent = true;
                    break;
                }
            }
            addIconBg.recycle();
            // An icon with a see-through spot inside the mask area is kept as it is rather than
            // forced into the background shape.
            if (transparent) {
                src.recycle();
                return iconDrawable;
            }
        }

        Rect rect = new Rect(0, 0, iconSize, iconSize);

        Bitmap result = Bitmap.createBitmap(iconSize, iconSize, Bitmap.Config.ARGB_8888);//绘制后的图片
        Canvas canvas = new Canvas(result);
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        // setFlags replaces the flag set, so both anti-aliasing and bitmap filtering end up on.
        paint.setFlags(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        canvas.drawBitmap(appIconBg, rect, rect, paint);//画入底图

        Xfermode xfermode = new PorterDuffXfermode(PorterDuff.Mode.SRC_ATOP);
        paint.setXfermode(xfermode);    // draw the icon only where the background is opaque
        canvas.drawBitmap(src, rect, rect, paint);//画入原图
        src.recycle();
        appIconBg.recycle();
        return new BitmapDrawable(result);
    }

    /**
     * Renders the drawable at its intrinsic size onto a new ARGB_8888 bitmap, setting its bounds
     * to match first.
     */
    public static Bitmap drawableToBitmap(Drawable drawable) {
        int intrinsicWidth = drawable.getIntrinsicWidth();
        int intrinsicHeight = drawable.getIntrinsicHeight();
        Bitmap bitmap = Bitmap.createBitmap(intrinsicWidth, intrinsicHeight,
                Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, intrinsicWidth, intrinsicHeight);
        drawable.draw(canvas);
        return bitmap;
    }

    /**
     * Matches a required flag against this device. An empty flag matches any device. "1" matches
     * devices whose lowercased tag starts with the prefix or is listed in qinDevices, "0" matches
     * the others, and any other value never matches. The property is read fresh each call into a
     * local that shadows the cached field.
     */
    public static boolean checkQinFlag(String qinFlag) {
        if (TextUtils.isEmpty(qinFlag))
            return true;
        String otaTag = SystemPropertyReader.get(MarketApplication.appContext, "ro.sellevia.ota.tag");
        return qinFlag.equals((!TextUtils.isEmpty(otaTag) && (otaTag.toLowerCase().startsWith("qin3") || qinDevices.contains(otaTag))) ? "1" : "0");
    }

    /**
     * False when the service is missing, there is no active network, or the active one is not
     * connected.
     */
    public static boolean isNetworkConnected(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) return false;
        NetworkInfo ni = cm.getActiveNetworkInfo();
        return ni != null && ni.isConnected();
    }

    public static boolean isDownloading(AppItem appItem) {
        if (appItem == null)
            return false;
        return MarketApplication.getInstance().downloadTaskMap.containsKey(appItem.getPackageName());
    }

    /**
     * Only progress 0..100 counts; 101 for installing and any other value do not.
     */
    public static boolean isDownloadInProgress(AppItem appItem) {
        final DownloadTask downloadTask = MarketApplication.getInstance().downloadTaskMap.get(appItem.getPackageName());
        if (downloadTask != null && downloadTask.progress >= 0 && downloadTask.progress <= 100) {
            return true;
        }
        return false;
    }

    /**
     * Returns false for null arguments, no network, a task already pending or running, or free
     * storage at or below 1 GiB. It returns true even when the resolved URL is empty and nothing
     * was queued.
     */
    public static boolean startDownload(Context context, DownloadViewModel downloadManager, AppItem item) {
        if (context == null || downloadManager == null || item == null)
            return false;
        if (!isNetworkConnected(context)) {
            Toast.makeText(context, R.string.toast_network_not_connected, Toast.LENGTH_LONG).show();
            return false;
        }

        int taskState = downloadManager.getStatus(item.getPackageName());
        Log.d("MARKET.Utils", "onClick: download status = " + taskState);
        // A second start for a package whose task is pending or running is refused, so repeated
        // taps do not queue duplicates.
        if (taskState == DownloadManager.STATUS_PENDING || taskState == DownloadManager.STATUS_RUNNING)
            return false;

        // Needs strictly more than 1,073,741,824 bytes (2^30); exactly that much free fails with
        // the low-memory toast.
        if (MarketUtils.getAvailableStorage() > 1073741824) { // 1 GB
            String url = MarketUtils.resolveDownloadUrl(item.getUrl());
            if (!TextUtils.isEmpty(url)) {
                // The download is reported to the remote repository right after queuing, without
                // waiting for any outcome.
                downloadManager.startDownload(url, item.getPackageName(), item.getVersionCode());
                ReportDownloadRequest request = new ReportDownloadRequest();
                request.setPkg(item.getPackageName());
                RemoteRepository.getInstance().reportDownload(request);
            }
        } else {
            Toast.makeText(context, R.string.toast_low_memory, Toast.LENGTH_LONG).show();
            return false;
        }
        return true;
    }

    /**
     * Shows a confirmation that sends an install-permission request; it needs a network first and
     * picks its message resource with isE6810Device.
     */
    public static void showInstallRequestDialog(final Context context, final AppItem appItem) {
        if (context == null || appItem == null)
            return;
        if (!isNetworkConnected(context)) {
            Toast.makeText(context, R.string.toast_network_not_connected, Toast.LENGTH_LONG).show();
            return;
        }
        final AlertDialog dialog = getDialog();
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.layout_alert, null);
        ((TextView) view.findViewById(R.id.alert_msg)).setText(!isE6810Device(context) ? R.string.message_send_install_request : R.string.message_send_install_request_philips);
        view.findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getDialog() != null)
                    getDialog().dismiss();
            }
        });
        view.findViewById(R.id.btn_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The item's URL is passed as the apk file argument with an empty extra. The toast
                // reports only whether the request was queued, not the guard service's answer.
                boolean isOK = sendInstallRequestAsync(appItem.getPackageName(), appItem.getUrl(), "");
                Toast.makeText(context, isOK ? R.string.toast_install_apply_sent : R.string.toast_install_apply_sent_falied,
                        Toast.LENGTH_SHORT).show();
                if (getDialog() != null)
                    getDialog().dismiss();
            }
        });
        builder.setView(view);
        installDialog = builder.create();
        installDialog.show();
    }

    /**
     * Returns true once the request is posted to requestHandler and false only when no guard
     * service exists. A RemoteException inside the posted task is logged and not passed back.
     */
    public static boolean sendInstallRequestAsync(String packageName, String apkFile, String extra) {
        boolean isOK = true;
        if (MarketApplication.getInstance().guardService != null) {
            if (requestHandler == null) {
                HandlerThread ht = new HandlerThread("request-install-apps");
                ht.start();
                //init requestHandler
                requestHandler = new Handler(ht.getLooper());
            }
            requestHandler.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        MarketApplication.getInstance().guardService.requestInstall(packageName, apkFile, extra);
                    } catch (RemoteException e) {
                        Log.e("MARKET.Utils", "event RemoteException");
                    }
                }
            });
        } else {
            isOK = false;
            Log.i("MARKET.Utils", "mService is null");
        }
        return isOK;
    }

    /**
     * Mapping: 0 when no permission is required and 1 when there is no record for the package. A
     * record with state -1 gives 2, state 1 gives 3, and any other state gives 4. The record
     * lookup runs only when isInstallPermissionRequired holds.
     */
    public static int getInstallPermissionState(Context context, String pkgName) {
        int res = 0; // no permission required
        boolean isRequired = isInstallPermissionRequired(context);
        if (isRequired) {
            InstallPermissionRecord rec = AppPermissionDao.queryByPackage(context.getContentResolver(), pkgName);
            if (rec != null) {
                if (rec.getPermissionState() == -1) {
                    res = 2; // requested
                } else if (rec.getPermissionState() == 1) {
                    res = 3; // allowed
                } else {
                    res = 4; // not allowed
                }
            } else {
                res = 1; // not applied yet
            }
        }
        return res;
    }

    /**
     * Needs the guard build property, the guard enabled setting equal to 1 and the
     * install-permission setting equal to 1; a missing setting reads as 0.
     */
    public static boolean isInstallPermissionRequired(Context context) {
        return isGuardEnabled(context) && 1 == Settings.Global.getInt(context.getContentResolver(), "sellevia_guard_app_install_permission_required", 0);
    }

    public static boolean isGuardEnabled(Context context) {
        return isGuardBuild(context) && 1 == Settings.Global.getInt(context.getContentResolver(), "sellevia_guard_enabled", 0);
    }

    public static boolean isGuardBuild(Context context) {
        return SystemPropertyReader.getBoolean(context, "ro.sellevia.build.guard", false);
    }

    /**
     * This and the next three checks are exact, case-sensitive comparisons against the cached tag,
     * which they load on first use.
     */
    public static boolean isF22(Context context) {
        if (TextUtils.isEmpty(otaTag))
            otaTag = SystemPropertyReader.get(context, "ro.sellevia.ota.tag");
        return "f22".equals(otaTag);
    }

    /**
     * True for one exact tag or for either tag that isF22Pro accepts.
     */
    public static boolean isF21ProOrF22Pro(Context context) {
        if (TextUtils.isEmpty(otaTag))
            otaTag = SystemPropertyReader.get(context, "ro.sellevia.ota.tag");
        return "f21_pro_oemco".equals(otaTag) || isF22Pro(context);
    }

    public static boolean isF22Pro(Context context) {
        if (TextUtils.isEmpty(otaTag))
            otaTag = SystemPropertyReader.get(context, "ro.sellevia.ota.tag");
        return "f22pro_g80_oemco".equals(otaTag) || "f22pro_g80_student_oemco".equals(otaTag);
    }

    public static boolean isF22Partner(Context context) {
        if (TextUtils.isEmpty(otaTag))
            otaTag = SystemPropertyReader.get(context, "ro.sellevia.ota.tag");
        return "f22_oemco".equals(otaTag);
    }

    /**
     * Starts the first activity that resolves for MAIN with LAUNCHER in the package.
     * FLAG_ACTIVITY_NEW_TASK lets a non-activity context start it, and a package with no launcher
     * activity does nothing.
     */
    public static void launchApp(Context context, AppItem item) {
        PackageManager packageManager = context.getPackageManager();
        Intent mainIntent = new Intent(Intent.ACTION_MAIN);
        mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        mainIntent.setPackage(item.getPackageName());
        List<ResolveInfo> result = packageManager.queryIntentActivities(mainIntent, 0);
        if (result.size() > 0) {
            ActivityInfo info = result.get(0).activityInfo;
            mainIntent.setComponent(new ComponentName(info.packageName, info.name));
            mainIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(mainIntent);
        }
    }

}
