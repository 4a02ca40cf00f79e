/*
 * Handles two kinds of broadcast: a completed boot starts LockService and ends there, while any
 * other action reloads the lock settings first and, for a fresh install, may show NewAppLockDialog
 * over other apps. The offer is skipped when the setting is off, the overlay permission is
 * missing, the app is already locked or it has no launch intent.
 */
package com.prisario.lock.module.receiver;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.view.ContextThemeWrapper;

import com.prisario.lock.activity.FingerprintTransparentActivity;
import com.prisario.lock.module.service.LockService;

import app.applock.AppLockPreferences;
import app.applock.VipManager;
import app.lock.LockManager;
import app.lock.LockSettingsManager;
import app.lock.dialog.NewAppLockDialog;
import entity.AppInfo2;
import locker.app.safe.applocker.R;

/**
 * The app's receiver: starts the lock service after boot, reloads the app lists when apps come
 * and go, and offers to lock a newly installed app ("save_new_app_lock").
 */
public class AdsReceiver extends BroadcastReceiver {

    /**
     * Opens the fingerprint lock screen again through a PendingIntent, for ROMs (MIUI) that drop a
     * plain activity start made from the background.
     */
    public static void showFingerprintScreen(Context context) {
        Intent intent = new Intent(context, FingerprintTransparentActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            // FLAG_IMMUTABLE is required for PendingIntents on newer Android targets; if the
            // PendingIntent was cancelled, a plain start is tried instead.
            PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE).send();
        } catch (PendingIntent.CanceledException e) {
            context.startActivity(intent);
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (Intent.ACTION_BOOT_COMPLETED.equals(action)) {
            LockService.start();
            return;
        }
        // Reloaded for every non-boot action, removals included.
        LockSettingsManager.getInstance().load();
        // EXTRA_REPLACING is true for an update, so only first installs get the offer; the data is
        // a package: URI whose scheme-specific part is the package name.
        if (Intent.ACTION_PACKAGE_ADDED.equals(action) && intent.getData() != null
                && !intent.getBooleanExtra(Intent.EXTRA_REPLACING, false)) {
            offerLock(context, intent.getData().getSchemeSpecificPart());
        }
    }

    private static void offerLock(Context context, String packageName) {
        if (!AppLockPreferences.getInstance().getBoolean("save_new_app_lock", true)
                || !VipManager.hasOverlayPermission() || LockManager.getInstance().isLocked(packageName)) {
            return;
        }
        PackageManager pm = context.getPackageManager();
        // Apps with no launcher entry are not offered.
        if (pm.getLaunchIntentForPackage(packageName) == null) {
            return;
        }
        try {
            ApplicationInfo info = pm.getApplicationInfo(packageName, 0);
            // A receiver has no activity, so the dialog gets the application context wrapped in
            // the app theme; applyWindowStyle is called before show.
            NewAppLockDialog dialog = new NewAppLockDialog(new ContextThemeWrapper(context.getApplicationContext(), R.style.AppTheme));
            dialog.bindAppInfo(new AppInfo2(pm.getApplicationLabel(info).toString(), packageName, pm.getApplicationIcon(info)));
            dialog.applyWindowStyle();
            dialog.show();
        } catch (PackageManager.NameNotFoundException e) {
            // Removed again before the offer.
        }
    }
}
