/*
 * Stand-in for the maker's separate file library: its page that asks for the all-files-access
 * permission (Android 11+ "manage all files") before a file operation goes on.
 */
package com.prisario.file.dialog;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.Settings;
import android.view.View;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;

import com.prisario.file.entity.OperationParam;

import m7.ScopeAccreditListener;

/**
 * Shows the view the registered ScopeAccreditListener builds. Confirm opens the system page that
 * grants this app all-files access (or the generic list of apps when that page is missing);
 * cancel closes the page. Back from the settings page, the listener gets onAccreditDone() with
 * the operation param, marked granted or not, and the page closes.
 */
public class ActivityScopeAccredit extends AppCompatActivity {

    private static final String EXTRA_LIGHT_BARS = "light_bars";
    private static final String STATE_WAITING = "waiting_for_settings";

    private static ScopeAccreditListener listener;

    private OperationParam operationParam;
    /** True while the settings page is open. */
    private boolean waitingForSettings;

    /** The listener every request page uses; the app sets it once at start. */
    public static void setScopeAccreditListener(ScopeAccreditListener scopeAccreditListener) {
        listener = scopeAccreditListener;
    }

    public static ScopeAccreditListener getScopeAccreditListener() {
        return listener;
    }

    /**
     * Opens the request page over activity, which gets requestCode's result when the page closes;
     * lightBars gives the page light system bars (dark icons).
     */
    public static void start(Activity activity, int requestCode, boolean lightBars) {
        activity.startActivityForResult(new Intent(activity, ActivityScopeAccredit.class)
                .putExtra(EXTRA_LIGHT_BARS, lightBars), requestCode);
    }

    /** True when the app may manage all files (always true before Android 11). */
    public static boolean hasAllFilesAccess() {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.R || Environment.isExternalStorageManager();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        operationParam = new OperationParam();
        waitingForSettings = savedInstanceState != null && savedInstanceState.getBoolean(STATE_WAITING);
        if (listener == null) {
            finish();
            return;
        }
        // The page is a dimmed overlay over the app until access is settled.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        View contentView = listener.createContentView(this, this::openSettings, this::finish);
        setContentView(contentView);
        if (getIntent().getBooleanExtra(EXTRA_LIGHT_BARS, false)) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
                    | View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR);
        }
    }

    private void openSettings() {
        Intent intent = new Intent(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION,
                Uri.parse("package:" + getPackageName()));
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            try {
                startActivity(new Intent(Settings.ACTION_MANAGE_ALL_FILES_ACCESS_PERMISSION));
            } catch (ActivityNotFoundException e2) {
                // No settings page at all: report the current state right away.
                reportDone();
                return;
            }
        }
        waitingForSettings = true;
        if (listener != null) {
            listener.onStateChanged(this, true);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (waitingForSettings) {
            waitingForSettings = false;
            if (listener != null) {
                listener.onStateChanged(this, false);
            }
            reportDone();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean(STATE_WAITING, waitingForSettings);
    }

    private void reportDone() {
        operationParam.setGranted(hasAllFilesAccess());
        if (listener != null) {
            listener.onAccreditDone(this, operationParam);
        }
        finish();
    }
}
