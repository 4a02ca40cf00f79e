/*
 * Static helpers for the private browser's screens. saveBitmap writes a JPEG either to the shared
 * Pictures/Browser folder and the media repository, or to the app's external cache, and shareImage
 * can pass such a cached file to other apps through the FileProvider. download gives a url to the
 * system's DownloadManager, then watches the completion broadcast for that one download id. It
 * turns the start and the successful end into EventBus events. The status bar colour follows
 * TabManager's secret mode through ThemeUtils.
 */
package helper;

import android.Manifest;
import android.app.Activity;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.webkit.URLUtil;

import androidx.core.content.FileProvider;

import org.greenrobot.eventbus.EventBus;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import browser.TabManager;
import customdialog.CustomDialog;
import data.MediaRepository;
import dialogconfig.DefaultDialogOptions;
import locker.app.safe.applocker.R;
import message.DownloadCompleteEvent;
import message.DownloadStartEvent;
import permission.Bus;
import permission.PermissionHelper;
import theme.ThemeSettings;
import toast.ToastUtils;
import uikit.DialogUtils;
import util.AccreditUtils;
import util.ActivityStack;
import util.Logger;

/** The private browser's helpers: status bar, screenshots, downloads and dialogs. */
public class AppHelper {

    /** Folder of Pictures that saved screenshots go to. */
    private static final String SCREENSHOT_FOLDER = "Browser";

    /** The status bar takes the colour of the bar under it: the secret colour or the theme's. */
    public static void updateStatusBar(Activity activity) {
        boolean secret = TabManager.getInstance().isSecretMode();
        // The third argument is true only in day mode outside secret mode; secret mode and night
        // mode both pass false.
        AccreditUtils.setStatusBarColor(activity, ThemeUtils.getBackgroundColor(secret),
                !secret && !ThemeSettings.getInstance().isNightMode());
    }

    /**
     * Writes bitmap as a JPEG named name: into Pictures/Browser and the gallery (MediaStore) when
     * toGallery, else into the app's external cache (for sharing). Null when it cannot be written.
     * Runs off the main thread.
     */
    public static File saveBitmap(Bitmap bitmap, String name, boolean toGallery) {
        Context context = ActivityStack.getInstance().getContext();
        // Gallery copies go to the shared Pictures/Browser folder, others to the app's own
        // external cache, for which getExternalCacheDir returns null when shared storage is
        // unavailable.
        File dir = toGallery ? new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                SCREENSHOT_FOLDER) : context.getExternalCacheDir();
        // A missing folder is created. The method returns null when there is no folder or it
        // cannot be made, so callers must handle a null file.
        if (dir == null || (!dir.isDirectory() && !dir.mkdirs())) {
            return null;
        }
        // An existing file of the same name is overwritten.
        File file = new File(dir, name);
        // try-with-resources closes the stream before the file is registered with the media
        // repository below.
        try (OutputStream out = new FileOutputStream(file)) {
            // JPEG at quality 90 out of 100.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        } catch (IOException e) {
            Logger.logException("AppHelper", e);
            return null;
        }
        // Only gallery saves are registered and announced by a toast; a cache file made for
        // sharing stays silent.
        if (toGallery) {
            MediaRepository.getInstance().insert(MediaRepository.fromFile(file));
            ToastUtils.show(context, R.string.b4_screenshot_saved);
        }
        return file;
    }

    /** Offers the image at path to the apps that take images, through the app's FileProvider. */
    public static void shareImage(Activity activity, String path) {
        // The authority is the package name plus .fileprovider, which must match the manifest's
        // provider. path must lie inside the provider's configured folders, or getUriForFile
        // throws IllegalArgumentException.
        Uri uri = FileProvider.getUriForFile(activity, activity.getPackageName() + ".fileprovider", new File(path));
        Intent intent = new Intent(Intent.ACTION_SEND).setType("image/jpeg").putExtra(Intent.EXTRA_STREAM, uri)
                .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        // The read grant lets the chosen app open the content URI without any storage permission
        // of its own.
        activity.startActivity(Intent.createChooser(intent, activity.getString(R.string.b4_share)));
    }

    /** A dialog builder in the app's look (dark at night), not yet shown. */
    public static CustomDialog.Builder createDialogBuilder(Activity activity) {
        return DialogUtils.createBuilder(activity, new DefaultDialogOptions(activity));
    }

    /**
     * Downloads url into Downloads with the system's download manager, posting DownloadStartEvent
     * and, once the file is there, DownloadCompleteEvent. Below Android 10 without storage access,
     * access is asked for through permission.Bus instead.
     */
    public static void download(Activity activity, String url, String name) {
        // Before Android 10, writing to the public Downloads folder needs WRITE_EXTERNAL_STORAGE.
        // Without it nothing is enqueued: the request goes to permission.Bus and this call ends
        // without downloading.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q
                && !PermissionHelper.hasPermissions(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            Bus.getInstance().request();
            return;
        }
        // A null name is guessed from the url alone, for example a url ending in /files/report.pdf
        // gives report.pdf.
        final String fileName = name != null ? name : URLUtil.guessFileName(url, null, null);
        final DownloadManager manager = (DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE);
        final long id;
        try {
            // id is final so that the receiver below can compare each broadcast against it.
            id = manager.enqueue(new DownloadManager.Request(Uri.parse(url))
                    .setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED)
                    .setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, fileName));
        } catch (RuntimeException e) {
            // Not an http(s) address (blob:, data:), or no shared storage.
            ToastUtils.show(activity, R.string.b4_download_failed);
            return;
        }
        // Posted only after the enqueue succeeded, so a failed request never announces a start.
        EventBus.getDefault().post(new DownloadStartEvent());
        BroadcastReceiver receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // The system sends the completion broadcast for every download, so broadcasts for
                // other ids are ignored; -1 is the fallback when the extra is missing.
                if (intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1) != id) {
                    return;
                }
                // The receiver unregisters on its own download's broadcast, so it acts once. The
                // same broadcast also comes for a failed download, hence the status check below.
                context.unregisterReceiver(this);
                try (Cursor c = manager.query(new DownloadManager.Query().setFilterById(id))) {
                    if (c != null && c.moveToFirst() && c.getInt(c.getColumnIndexOrThrow(DownloadManager.COLUMN_STATUS))
                            == DownloadManager.STATUS_SUCCESSFUL) {
                        String local = c.getString(c.getColumnIndexOrThrow(DownloadManager.COLUMN_LOCAL_URI));
                        // getPath takes the path part of the local URI for DownloadCompleteEvent;
                        // only a successful status gets this far.
                        EventBus.getDefault().post(new DownloadCompleteEvent(fileName, Uri.parse(local).getPath()));
                    }
                }
            }
        };
        IntentFilter filter = new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
        // Registered on the application context, so it keeps listening after this activity is
        // gone.
        Context app = activity.getApplicationContext();
        // From Android 13 the register call takes an export flag; this broadcast is sent by the
        // system's download manager, from outside the app.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            app.registerReceiver(receiver, filter, Context.RECEIVER_EXPORTED);
        } else {
            app.registerReceiver(receiver, filter);
        }
    }
}
