/*
 * A full-width dialog fragment that reaches into the display cutout on Android P and later, rounds
 * only its top corners and fills its background with a light or dark colour chosen from the
 * current theme. It adds itself to the hosting BaseActivity's custom dialog list each time its
 * view is created and removes itself in onDestroy; both steps are skipped when activity is null.
 */
package ui;

import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.prisario.base.activity.BActivity;
import com.prisario.gallery.base.BaseActivity;

import app.util.DensityUtil;

import fragment.BaseDialogFragment;

import config.DialogConstants;
import theme.ThemeManager;

public abstract class BaseThemedDialog extends BaseDialogFragment<BActivity> {

    @Override
    protected boolean isFullWidth() {
        return true;
    }

    @Override
    protected void onInitWindowParams(WindowManager.LayoutParams params) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            // Set before delegating, so the base class's own window settings are applied after
            // this one.
            params.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
        }
        super.onInitWindowParams(params);
    }

    // Only the top corners are rounded.
    @Override
    protected float[] getCornerRadii() {
        // The radius is converted from dp to pixels for the activity's display density.
        float dp = DensityUtil.dp2px(activity, DialogConstants.cornerRadius);
        // The eight values form x/y pairs clockwise from top-left, so only the first four,
        // covering top-left and top-right, are non-zero.
        return new float[]{dp, dp, dp, dp, 0f, 0f, 0f, 0f};
    }

    @Override
    protected Drawable getBackgroundDrawable() {
        return new ColorDrawable(getBackgroundColor());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (activity != null) {
            ((BaseActivity) activity).addCustomDialog(this);
        }
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onDestroy() {
        if (activity != null) {
            ((BaseActivity) activity).removeCustomDialog(this);
        }
        super.onDestroy();
    }

    @Override
    public int getBackgroundColor() {
        // The theme is read on each call, so the colour follows the theme active at that moment.
        return ThemeManager.getInstance().getTheme().isDarkMode() ? DialogConstants.darkBackground : DialogConstants.lightBackground;
    }

    @Override
    public boolean isCanceledOnTouchOutside() {
        return true;
    }
}
