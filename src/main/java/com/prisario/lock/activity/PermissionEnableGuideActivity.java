/*
 * Two entry points choose which string the second line shows and pass it as a resource id in
 * EXTRA_STEP. Both go through show, which waits before starting the guide so it opens after the
 * settings page. Both lines are formatted with the app's own label.
 */
package com.prisario.lock.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import util.DelayExecutor;

import locker.app.safe.applocker.R;

/**
 * A see-through guide shown over the system settings page just opened: how to find the app in
 * the list and turn the permission on. Got it closes it.
 */
public class PermissionEnableGuideActivity extends AppCompatActivity {

    /**
     * Carries a string resource id, not text; onCreate formats it with the app label.
     */
    private static final String EXTRA_STEP = "guide_step";

    /** Guide for the display-over-other-apps or the accessibility page. */
    public static void start(Activity activity) {
        show(activity, R.string.d4_guide_switch);
    }

    /** Guide for the accessibility page. */
    public static void showGuide(Activity activity) {
        show(activity, R.string.d4_guide_accessibility);
    }

    /** Started a moment later, so that it lands on top of the settings page. */
    private static void show(final Activity activity, final int step) {
        DelayExecutor.getInstance().postDelayed(() -> {
            // Skips the start if the calling activity is finishing by the time the delay ends.
            if (!activity.isFinishing()) {
                activity.startActivity(new Intent(activity, PermissionEnableGuideActivity.class).putExtra(EXTRA_STEP, step));
            }
        }, 300L);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_accessibility_settings_guide);
        // The label comes from the installed package, so it matches the name shown in the settings
        // list; without EXTRA_STEP the second line falls back to the switch guide.
        String appName = getApplicationInfo().loadLabel(getPackageManager()).toString();
        ((TextView) findViewById(R.id.title_1)).setText(getString(R.string.d4_guide_find_app, appName));
        ((TextView) findViewById(R.id.title_2)).setText(getString(getIntent().getIntExtra(EXTRA_STEP, R.string.d4_guide_switch), appName));
        findViewById(R.id.ok).setOnClickListener(v -> finish());
    }
}
