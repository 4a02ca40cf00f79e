/*
 * Loads the stored hint from AppLockPreferences into the input field and writes it back on Save,
 * then shows a toast and closes. Leaving with back stores nothing.
 */
package com.prisario.lock.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.prisario.lock.activity.base.BaseLockActivity;
import com.prisario.lock.view.ALCustomToolbarLayout;

import app.applock.AppLockPreferences;
import toast.ToastUtils;

import locker.app.safe.applocker.R;

/**
 * Sets or edits the password hint, a reminder of the password for the user; an empty hint
 * removes it.
 */
public class PasswordHintActivity extends BaseLockActivity {

    public static void start(Context context) {
        context.startActivity(new Intent(context, PasswordHintActivity.class));
    }

    @Override
    protected int getLayoutId() {
        return R.layout.d4_activity_form;
    }

    @Override
    protected void initViews(View view, Bundle savedInstanceState) {
        super.initViews(view, savedInstanceState);
        ((ALCustomToolbarLayout) findViewById(R.id.custom_toolbar_layout)).setup(this, R.string.d4_password_hint);
        ((TextView) findViewById(R.id.d4_message)).setText(R.string.d4_password_hint_describe);
        final EditText input = findViewById(R.id.d4_input);
        input.setVisibility(View.VISIBLE);
        // Prefilled, so editing starts from the current hint.
        input.setText(AppLockPreferences.getInstance().getPasswordHint());
        TextView save = findViewById(R.id.d4_action);
        save.setText(R.string.d4_save);
        save.setOnClickListener(v -> {
            // Trimmed first, so a hint of only spaces is saved as an empty string, the value that
            // removes it.
            AppLockPreferences.getInstance().setPasswordHint(input.getText().toString().trim());
            ToastUtils.show(this, R.string.d4_saved);
            finish();
        });
    }
}
