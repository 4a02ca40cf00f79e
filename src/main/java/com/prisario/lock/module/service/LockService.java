/*
 * Started through start(), which asks for a foreground service; onCreate then posts the ongoing
 * notification, registers the screen and package receivers and starts LockManager's monitor, and
 * onDestroy undoes all three. The static running flag mirrors that lifetime for callers of
 * isRunning. restart relies on stop and start, so a fresh onCreate rebuilds everything.
 */
package com.prisario.lock.module.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;

import androidx.core.content.ContextCompat;

import com.prisario.lock.module.receiver.AdsReceiver;

import app.applock.LockIntentUtils;
import app.lock.LockManager;
import locker.app.safe.applocker.R;
import notification.NotificationFactory;
import util.ActivityStack;

/**
 * Foreground service that keeps the lock engine alive: it runs LockManager's front-app monitor,
 * forwards screen on/off to it and hears apps being installed or removed.
 */
public class LockService extends Service {
    private static final int NOTIFICATION_ID = 40121;
    /**
     * Set in onCreate and cleared in onDestroy; static, so it describes only this process.
     */
    private static boolean running;

    /**
     * Reuses AdsReceiver for package changes; its boot branch is not reached here, since the
     * filter holds only package actions.
     */
    private final BroadcastReceiver packageReceiver = new AdsReceiver();
    private final BroadcastReceiver screenReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Passes the raw action, SCREEN_ON or SCREEN_OFF.
            LockManager.getInstance().onScreenEvent(intent.getAction());
        }
    };

    public static void start() {
        Context context = ActivityStack.getInstance().getContext();
        try {
            // startForegroundService obliges the service to call startForeground soon after, which
            // onCreate does right after super.
            ContextCompat.startForegroundService(context, new Intent(context, LockService.class));
        } catch (RuntimeException e) {
            // Starting a foreground service from the background is refused on Android 12+.
        }
    }

    public static void stopService() {
        Context context = ActivityStack.getInstance().getContext();
        context.stopService(new Intent(context, LockService.class));
    }

    /** Stops and starts the service again, so its notification and monitor are rebuilt. */
    public static void restart() {
        // If the new start is refused, the service stays stopped.
        stopService();
        start();
    }

    public static boolean isRunning() {
        return running;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        running = true;
        startForeground(NOTIFICATION_ID, NotificationFactory.from(this).channelId("AppLockerServiceId")
                .channelName(getString(R.string.lock_service_channel)).create()
                .setSmallIcon(R.drawable.lock_ic_locked)
                .setContentTitle(getString(R.string.app_locker_name))
                .setContentText(getString(R.string.lock_service_running))
                .setContentIntent(LockIntentUtils.createLockNotificationIntent(this))
                .build());
        IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_OFF);
        filter.addAction(Intent.ACTION_SCREEN_ON);
        // Screen on and off broadcasts reach only receivers registered at runtime, so this one
        // lives exactly as long as the service.
        registerReceiver(screenReceiver, filter);
        // Package broadcasts no longer reach manifest receivers (Android 8+), so they are heard here.
        IntentFilter packageFilter = new IntentFilter(Intent.ACTION_PACKAGE_ADDED);
        packageFilter.addAction(Intent.ACTION_PACKAGE_REMOVED);
        // Package broadcasts carry a package: URI, so without this data scheme the filter would
        // match none of them.
        packageFilter.addDataScheme("package");
        registerReceiver(packageReceiver, packageFilter);
        LockManager.getInstance().startMonitor();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // START_STICKY asks the system to recreate the service after it is killed; the intent is
        // not used.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        running = false;
        // Every receiver registered in onCreate is unregistered here, before the monitor stops.
        unregisterReceiver(screenReceiver);
        unregisterReceiver(packageReceiver);
        LockManager.getInstance().stopMonitor();
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
