/*
 * Opens the privacy lock again when the screen comes back after being stopped, when the password
 * or fingerprint lock is on. onStop records the time, and onRestart compares it with the current
 * time so very short stops do not trigger the lock. The lock opens only if this screen, or one of
 * three album screens, is on top and privacy is enabled.
 */
package com.prisario.gallery.base;

import android.app.Activity;
import android.os.SystemClock;

import com.prisario.gallery.activity.AddressAlbumActivity;
import com.prisario.gallery.activity.AlbumImageActivity;
import com.prisario.gallery.activity.VideoAlbumActivity;

import lock.PrivacyLauncher;

import privacy.PrivacyManager;
import util.Settings;

import util.ActivityStack;

public abstract class BasePrivacyActivity extends BasePreviewActivity {

    /**
     * Stays 0 until a stop happens while a lock is enabled; 0 means no lock on restart.
     */
    private long stoppedAtMillis;

    @Override
    protected void onRestart() {
        super.onRestart();
        if (!Settings.getInstance().isPasswordLockEnabled() && !Settings.getInstance().isFingerprintLockEnabled()) {
            return;
        }
        long now = SystemClock.elapsedRealtime();
        // Example: stopped at 10,000 ms and restarted at 10,400 ms is a 400 ms gap, so no lock;
        // restarted at 10,600 ms, it goes on.
        if (this.stoppedAtMillis <= 0 || now - this.stoppedAtMillis <= 500) {
            return;
        }
        Activity top = ActivityStack.getInstance().getTopActivity();
        // Besides this screen, matches are found by class-name substring for the three album
        // activities.
        if (
                top == this
                        || (top.getClass().toString().contains(AlbumImageActivity.class.toString()))
                        || (top.getClass().toString().contains(AddressAlbumActivity.class.toString()))
                        || (top.getClass().toString().contains(VideoAlbumActivity.class.toString()))) {
            if (PrivacyManager.isPrivacyEnabled()) {
                PrivacyLauncher.launch(this);
            }
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (Settings.getInstance().isPasswordLockEnabled() || Settings.getInstance().isFingerprintLockEnabled()) {
            this.stoppedAtMillis = SystemClock.elapsedRealtime();
        }
    }
}
