/*
 * Static helper that turns a ButtonConfig into a bound bar within a dialog's view tree.
 */
package app.dialog;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import locker.app.safe.applocker.R;

/**
 * Puts the bottom button bar of a dialog in place. The bar layout of the config is inflated and
 * added to the view with id dialog_button_container inside root, or to root itself when it has no
 * such view; then the texts are set and both buttons (dialog_bottom_button_cancel and
 * dialog_bottom_button_confirm) get the click listener. With a layout of 0 the buttons already in
 * root are bound instead. When the config hides the buttons, nothing is added and the container is
 * hidden.
 */
public class ButtonBinder {

    /**
     * @return the button bar view, or null when nothing was added
     */
    public static View bind(Context context, View root, ButtonConfig config, View.OnClickListener listener) {
        if (root == null || config == null) {
            return null;
        }
        View containerView = root.findViewById(R.id.dialog_button_container);
        // Falls back to root only when root is itself a ViewGroup; a plain View root leaves no
        // place to add a bar.
        ViewGroup container = containerView instanceof ViewGroup ? (ViewGroup) containerView
                : root instanceof ViewGroup ? (ViewGroup) root : null;
        if (!config.isShowButtons()) {
            // Only the named container is hidden; without one, root keeps its visibility.
            if (containerView != null) {
                containerView.setVisibility(View.GONE);
            }
            return null;
        }
        View bar = root;
        if (config.getLayout() != 0) {
            // A layout to inflate but nowhere to add it ends the binding here, so no listener is
            // set.
            if (container == null) {
                return null;
            }
            // Inflated without attaching so the bar itself is returned, then added by hand. Each
            // call adds a new bar, so binding the same root twice leaves two.
            bar = LayoutInflater.from(context).inflate(config.getLayout(), container, false);
            container.addView(bar);
            container.setVisibility(View.VISIBLE);
        }
        TextView cancel = bar.findViewById(R.id.dialog_bottom_button_cancel);
        TextView confirm = bar.findViewById(R.id.dialog_bottom_button_confirm);
        if (cancel != null) {
            if (config.getNegativeText() != 0) {
                cancel.setText(config.getNegativeText());
            }
            cancel.setOnClickListener(listener);
        }
        if (confirm != null) {
            if (config.getPositiveText() != 0) {
                confirm.setText(config.getPositiveText());
            }
            confirm.setOnClickListener(listener);
        }
        // With a layout of 0 the bar is root, which the caller already owns, so null is returned.
        return bar == root ? null : bar;
    }
}
