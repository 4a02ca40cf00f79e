/*
 * Builds one radio button per entry in STYLES and stores the picked position under
 * KEY_UNLOCK_ANIMATION_STYLE_INDEX. The switch stores KEY_UNLOCK_ANIMATION_STYLE_ENABLE and hides
 * or shows the options together with the preview. The stored index, the array order and the cases
 * in animationOf share one numbering: 0 fade, 1 slide, 2 zoom.
 */
package com.prisario.lock.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.ScaleAnimation;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import com.prisario.lock.activity.base.BaseLockActivity;
import com.prisario.lock.view.ALCustomToolbarLayout;

import app.applock.AppLockPreferences;

import locker.app.safe.applocker.R;

/**
 * Turns the unlock animation on or off and picks its style (fade, slide or zoom), previewing a
 * style when it is picked.
 */
public class UnlockAnimationActivity extends BaseLockActivity {

    /**
     * Order matters: a position here is the index stored in preferences and read by animationOf.
     */
    private static final int[] STYLES = {R.string.d4_animation_fade, R.string.d4_animation_slide, R.string.d4_animation_zoom};

    public static void start(Activity activity) {
        activity.startActivity(new Intent(activity, UnlockAnimationActivity.class));
    }

    @Override
    protected int getLayoutId() {
        return R.layout.d4_activity_form;
    }

    @Override
    protected void initViews(View view, Bundle savedInstanceState) {
        super.initViews(view, savedInstanceState);
        ((ALCustomToolbarLayout) findViewById(R.id.custom_toolbar_layout)).setup(this, R.string.d4_unlock_animation);
        final AppLockPreferences prefs = AppLockPreferences.getInstance();
        ((TextView) findViewById(R.id.d4_message)).setText(R.string.d4_unlock_animation_describe);
        final View preview = findViewById(R.id.d4_preview);
        final RadioGroup options = findViewById(R.id.d4_options);
        for (int i = 0; i < STYLES.length; i++) {
            RadioButton button = new RadioButton(this);
            // Ids are position plus one, so 0 is never an id; the listener subtracts one to get
            // the index back, e.g. the third button has id 3 and stores 2 (zoom).
            button.setId(i + 1);
            button.setText(STYLES[i]);
            options.addView(button);
        }
        // Checked before the listener is attached, so restoring the stored style neither writes it
        // again nor plays a preview; with nothing stored, index 0 checks the fade button.
        options.check(prefs.getInt(AppLockPreferences.KEY_UNLOCK_ANIMATION_STYLE_INDEX, 0) + 1);
        options.setOnCheckedChangeListener((group, id) -> {
            prefs.putInt(AppLockPreferences.KEY_UNLOCK_ANIMATION_STYLE_INDEX, id - 1);
            preview.startAnimation(animationOf(id - 1));
        });
        // This form has no action button.
        findViewById(R.id.d4_action).setVisibility(View.GONE);
        SwitchCompat toggle = findViewById(R.id.d4_switch);
        toggle.setVisibility(View.VISIBLE);
        toggle.setText(R.string.d4_unlock_animation);
        toggle.setChecked(prefs.getBoolean(AppLockPreferences.KEY_UNLOCK_ANIMATION_STYLE_ENABLE, false));
        toggle.setOnCheckedChangeListener((button, checked) -> {
            prefs.putBoolean(AppLockPreferences.KEY_UNLOCK_ANIMATION_STYLE_ENABLE, checked);
            showOptions(checked);
        });
        // Applies the stored switch state once, since setChecked above ran before the listener
        // existed.
        showOptions(toggle.isChecked());
    }

    private void showOptions(boolean shown) {
        int visibility = shown ? View.VISIBLE : View.GONE;
        findViewById(R.id.d4_options).setVisibility(visibility);
        findViewById(R.id.d4_preview).setVisibility(visibility);
    }

    private Animation animationOf(int style) {
        // Zoom is built in code: it grows from 30% to full size around the view's centre over 400
        // ms.
        if (style == 2) {
            Animation zoom = new ScaleAnimation(0.3f, 1f, 0.3f, 1f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
            zoom.setDuration(400);
            return zoom;
        }
        // Index 1 slides in from the left; every other value fades in.
        return AnimationUtils.loadAnimation(this, style == 1 ? android.R.anim.slide_in_left : android.R.anim.fade_in);
    }
}
