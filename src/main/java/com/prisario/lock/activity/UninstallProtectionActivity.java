/*
 * Shows the explanation and an Enable action that hands the admin request to DeviceAdminManager.
 * The outcome comes back through onActivityResult, where the screen closes only if the
 * administrator is really active, so a refused request leaves it open for another try.
 */
package com.prisario.lock.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.prisario.lock.activity.base.BaseLockActivity;
import com.prisario.lock.view.ALCustomToolbarLayout;

import app.lock.DeviceAdminManager;
import toast.ToastUtils;

import locker.app.safe.applocker.R;

/**
 * Explains uninstall protection and asks the system to make the app a device administrator;
 * closes once the administrator is active.
 */
public class UninstallProtectionActivity extends BaseLockActivity {

    public static void startProtection(Activity activity) {
        activity.startActivity(new Intent(activity, UninstallProtectionActivity.class));
    }

    @Override
    protected int getLayoutId() {
        return R.layout.d4_activity_form;
    }

    @Override
    protected void initViews(View view, Bundle savedInstanceState) {
        super.initViews(view, savedInstanceState);
        ((ALCustomToolbarLayout) findViewById(R.id.custom_toolbar_layout)).setup(this, R.string.d4_uninstall_protection);
        ((TextView) findViewById(R.id.d4_message)).setText(R.string.d4_uninstall_protection_describe);
        TextView enable = findViewById(R.id.d4_action);
        enable.setText(R.string.d4_enable);
        enable.setOnClickListener(v -> DeviceAdminManager.getInstance().requestAdmin(this));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The result code is not read; the request code and the live admin state decide, and
        // listeners are told before the toast and close.
        if (requestCode == 30607 && DeviceAdminManager.getInstance().isAdminActive()) {
            DeviceAdminManager.getInstance().notifyListeners();
            ToastUtils.show(this, R.string.d4_uninstall_protection_on);
            finish();
        }
    }
}
