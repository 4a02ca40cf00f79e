/*
 * Stand-in for the maker's separate password UI library (com.android.passwordui), which no
 * registry serves: a lock screen's face, used to preview a lock style.
 */
package com.android.passwordui;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import lockview.NumberViewer;
import lockview.PatternViewer;

/**
 * A lock screen's face without its logic: the style buttons, the app icon, a title and the
 * number pad or pattern grid of the given viewers. Its background is left to the host.
 */
public class LockView extends LinearLayout {
    /** setup's type: show the pattern grid. */
    public static final int TYPE_PATTERN = 100;

    private final LinearLayout styleLayout;
    private final ImageView appIcon;
    private final TextView title;
    private final FrameLayout input;
    private PatternViewer patternViewer;
    private NumberViewer numberViewer;
    private int type;
    private boolean patternEnabled = true;
    private boolean numberEnabled = true;

    public LockView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER_HORIZONTAL);
        int dp = Math.round(getResources().getDisplayMetrics().density);
        styleLayout = new LinearLayout(context);
        styleLayout.setGravity(Gravity.END);
        for (int icon : new int[]{android.R.drawable.ic_menu_rotate, android.R.drawable.ic_menu_gallery}) {
            ImageView button = new ImageView(context);
            button.setImageResource(icon);
            styleLayout.addView(button, new LayoutParams(40 * dp, 40 * dp));
        }
        addView(styleLayout, new LayoutParams(LayoutParams.MATCH_PARENT, 56 * dp));
        appIcon = new ImageView(context);
        LayoutParams iconParams = new LayoutParams(64 * dp, 64 * dp);
        iconParams.topMargin = 24 * dp;
        addView(appIcon, iconParams);
        title = new TextView(context);
        title.setTextSize(16);
        addView(title, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        input = new FrameLayout(context);
        LayoutParams inputParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        inputParams.topMargin = 24 * dp;
        addView(input, inputParams);
    }

    /**
     * @param type  100 shows the pattern grid, anything else (200) the number pad
     * @param model the password model of the number pad: 3000 = 6 digits, otherwise 4
     */
    public void setup(String title, int type, int model, PatternViewer patternViewer, NumberViewer numberViewer) {
        this.title.setText(title);
        this.type = type;
        this.patternViewer = patternViewer;
        this.numberViewer = numberViewer;
        numberViewer.setLength(model == 3000 ? 6 : 4);
    }

    public void setAppIcon(Drawable icon) {
        appIcon.setImageDrawable(icon);
    }

    public void setStyleLayoutVisibility(int visibility) {
        styleLayout.setVisibility(visibility);
    }

    /** Whether the pattern grid takes touches. */
    public void setEnabledPro(boolean enabled) {
        patternEnabled = enabled;
    }

    public void setNumberEnableAndClickable(boolean enabled) {
        numberEnabled = enabled;
    }

    /** Shows the viewer of the type set up, with the current enabled states. */
    public void refresh() {
        input.removeAllViews();
        if (type == TYPE_PATTERN) {
            patternViewer.setEnabled(patternEnabled);
            input.addView(patternViewer);
        } else {
            numberViewer.setKeysEnabled(numberEnabled);
            input.addView(numberViewer);
        }
        title.setTextColor(isDarkStyle() ? 0xFFFFFFFF : 0xFF333333);
    }

    /** Whether the shown style is dark (light keys), so the host picks light controls over it. */
    public boolean isDarkStyle() {
        return type == TYPE_PATTERN ? patternViewer.isDark() : numberViewer.isDark();
    }
}
