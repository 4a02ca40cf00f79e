/*
 * Sets up process-wide state when the application starts: it initialises the activity stack,
 * registers task and config listeners, turns image caching off, loads theme colors and installs a
 * locale provider that activities can query for the user's language. Last, it schedules the boot
 * task. When RemoteConfig reports itself enabled, the fingerprint setting is switched off on every
 * start.
 */
package com.prisario.lock;

import android.content.res.Configuration;

import cache.CacheStrategy;

import callback.ConfigCallback;

import com.prisario.base.activity.BApplication;
import com.lb.library.AndroidUtil;

import config.AppConfig;

import app.applock.AppLockPreferences;
import app.applock.BootTaskHelper;

import cache.ImageCacheManager;

import java.util.Locale;

import locale.LocaleCompat;
import locale.LocaleHelper;

import app.lock.LockSettingsManager;

import config.RemoteConfig;

import task.TaskListener;
import task.TaskManager;

import util.ActivityStack;
import util.Logger;

public class App extends BApplication {


    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // The new configuration goes to LocaleHelper before the superclass handles it.
        LocaleHelper.updateActivityConfiguration(this, newConfig);
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Logger.DEBUG = false;
        ActivityStack.getInstance().init(this);
        AndroidUtil.a(this, -1338235850);
        TaskManager.getInstance().addListener(new TaskListener());
        AppConfig.getInstance().setCallback(new ConfigCallback());
        // ImageCacheManager takes the application from ActivityStack, so this call must stay after
        // the ActivityStack init above.
        ImageCacheManager.init(ActivityStack.getInstance().getApplication());
        ImageCacheManager.setCacheStrategy(CacheStrategy.NO_CACHE);
        app.applock.AppConfig.initThemeColors(this);
        LocaleHelper.setLocaleProvider(new LocaleHelper.LocaleProvider() {
            @Override
            public Locale getLocale() {
                return LocaleCompat.getLocale();
            }

            @Override
            public boolean isUseEnglish() {
                // English is forced only when the "save_use_english" preference is set; if it was
                // never stored, it reads as false.
                return AppLockPreferences.getInstance().getBoolean("save_use_english", false);
            }
        });
        if (RemoteConfig.getInstance().isEnabled()) {
            LockSettingsManager.getInstance().setFingerprintEnabled(false);
        }

        BootTaskHelper.scheduleBootTask();
    }
}
