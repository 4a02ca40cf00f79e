// Stands in for the maker's separate base library (com.lb.library): its LinearLayout that reports
// configuration changes (rotation, screen size, night mode) to a listener.
package com.lb.library.configuration;

import android.content.Context;
import android.content.res.Configuration;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * A LinearLayout that passes each configuration change it receives to its listener, so that a
 * dialog holding it can re-lay itself out.
 */
public class ConfigurationLinearLayout extends LinearLayout {

    /** Told of each configuration change the layout receives. */
    public interface OnConfigurationChangeListener {
        void onConfigurationChanged(Configuration newConfig);
    }

    private OnConfigurationChangeListener configurationChangeListener;

    public ConfigurationLinearLayout(Context context) {
        super(context);
    }

    public ConfigurationLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ConfigurationLinearLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setOnConfigurationChangeListener(OnConfigurationChangeListener listener) {
        this.configurationChangeListener = listener;
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (configurationChangeListener != null) {
            configurationChangeListener.onConfigurationChanged(newConfig);
        }
    }
}
