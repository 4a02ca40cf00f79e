/*
 * Shows a guide screen with two numbered steps for finding this app in the installed-apps list and
 * turning it on. showGuide queues two delayed launches from the given activity, at 200 ms and 500
 * ms. The second launch is skipped if the guide already appears among the running activities. The
 * activity wraps its base context and forwards its lifecycle events to LocaleHelper, so its
 * strings follow the app's chosen locale.
 */
package com.prisario.lock.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import app.applock.AppLockHelper;

import locale.LocaleHelper;

import locker.app.safe.applocker.R;

import runnable.ActivityTask;

import util.DelayExecutor;
import app.util.ScreenUtils;
import util.Logger;

public class AccessibilitySettingsGuideActivity extends AppCompatActivity {

    public static void showGuide(final Activity activity) {
        // ActivityTask carries the activity into execute when the delay ends.
        DelayExecutor.getInstance().postDelayed(new ActivityTask<Activity, String>(activity, "") {
            @Override
            public void execute(@NonNull Activity activity, String s) {
                Logger.log("ZhangSanLog", "显示引到界面");
                Intent intent = new Intent(activity, AccessibilitySettingsGuideActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                activity.startActivityForResult(intent, 20250625);
            }
        }, 200L);

        DelayExecutor.getInstance().postDelayed(new ActivityTask<Activity, String>(activity, "") {
            @Override
            public void execute(@NonNull Activity activity, String s) {
                // Running activities are matched by simple class name, so the later launch does
                // not stack a second guide on top of one that is already open.
                if (AppLockHelper.getRunningActivityNames(activity).contains(AccessibilitySettingsGuideActivity.class.getSimpleName())) {
                    Logger.log("ZhangSanLog", "引到界面已存在");
                    return;
                }
                Logger.log("ZhangSanLog", "显示引到界面");
                Intent intent = new Intent(activity, AccessibilitySettingsGuideActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                activity.startActivityForResult(intent, 20250625);
            }
        }, 500L);
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // The context is wrapped here because attachBaseContext runs before onCreate and before
        // any resources are loaded.
        super.attachBaseContext(LocaleHelper.wrapContext(newBase));
    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        LocaleHelper.updateActivityConfiguration(this, newConfig);
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LocaleHelper.onActivityCreate(this, savedInstanceState);
        setContentView(R.layout.activity_accessibility_settings_guide);
        View content = findViewById(R.id.content);
        ViewGroup.LayoutParams layoutParams = content.getLayoutParams();
        // Both sides use the screen width, so the content area is a square.
        layoutParams.width = ScreenUtils.getScreenWidth(this);
        layoutParams.height = ScreenUtils.getScreenWidth(this);
        content.setLayoutParams(layoutParams);
        ((TextView) findViewById(R.id.title_1)).setText("1." + getResources().getString(R.string.find_and_click_installed_apps));
        ((TextView) findViewById(R.id.title_2)).setText("2." + getResources().getString(R.string.find_and_open_it, getResources().getString(R.string.app_locker_name)));
        findViewById(R.id.ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The OK button behaves exactly like Back.
                onBackPressed();
            }
        });
    }

    @Override
    protected void onDestroy() {
        LocaleHelper.onActivityDestroy(this);
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        LocaleHelper.onActivityResume(this);
    }

}
