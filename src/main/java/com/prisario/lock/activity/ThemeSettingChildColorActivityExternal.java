/*
 * Variant of the child color screen that leaves initAdView empty and marks each existing row
 * adapter as external. It keeps only the sections matching the current password model value and
 * calls hideLock 150 ms after each resume. Its more buttons open
 * ThemeSettingMoreColorActivityExternal, so the following screen is also an external variant.
 */
package com.prisario.lock.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import locker.app.safe.applocker.R;

import app.applock.LockThemeManager;
import app.lock.LockScreenController;

import task.DelayedTaskScheduler;

import ui.adapters.StylePreviewAdapter;

public class ThemeSettingChildColorActivityExternal extends ThemeSettingChildColorActivity {

    /**
     * Must be used instead of the parent's start, which would open the parent class.
     */
    public static void start(Context context, String type) {
        Intent intent = new Intent(context, ThemeSettingChildColorActivityExternal.class);
        intent.putExtra("ThemeType", type);
        context.startActivity(intent);
    }

    @Override
    public void initAdView() {
    }

    /**
     * Same flow as the parent's onClick, but every target is the external grid screen.
     */
    @Override
    public void onClick(View view) {
        StylePreviewAdapter adapter = null;
        int id = view.getId();
        if (id == R.id.pin_more) {
            adapter = pinAdapter;
        } else if (id == R.id.pin2_more) {
            adapter = pin2Adapter;
        } else {
            if (id == R.id.pattern_more && patternAdapter != null) {
                ThemeSettingMoreColorActivityExternal.start(this, patternAdapter.getTheme(), themeType);
            }
            return;
        }
        if (adapter != null) {
            ThemeSettingMoreColorActivityExternal.start(this, adapter.getTheme(), themeType);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Scheduled under the tag "HideOverlayView" after every resume, including the first.
        DelayedTaskScheduler.postDelayed("HideOverlayView", new Runnable() {
            @Override
            public void run() {
                LockScreenController.getInstance().hideLock();
            }
        }, 150L);
    }

    @Override
    protected void initViews(View rootView, Bundle savedInstanceState) {
        // The adapters exist only after super.initViews has run the setup methods, so the flag is
        // set after this call.
        super.initViews(rootView, savedInstanceState);
        // A row whose resource is not listed yet has no adapter.
        if (pinAdapter != null) {
            pinAdapter.setExternal(true);
        }
        if (pin2Adapter != null) {
            pin2Adapter.setExternal(true);
        }
        if (patternAdapter != null) {
            patternAdapter.setExternal(true);
        }
        // Only show the sections matching the current password type
        int type = LockThemeManager.getPasswordModelValue();
        // 2000 shows only the pattern section, and 1000 and 3000 show both number sections; any
        // other value leaves visibility as the layout and setupPin2List left it.
        switch (type) {
            case 2000:
                pinLayout.setVisibility(View.GONE);
                pin2Layout.setVisibility(View.GONE);
                patternLayout.setVisibility(View.VISIBLE);
                break;
            case 3000:
            case 1000:
                pinLayout.setVisibility(View.VISIBLE);
                pin2Layout.setVisibility(View.VISIBLE);
                patternLayout.setVisibility(View.GONE);
                break;
        }
    }
}
