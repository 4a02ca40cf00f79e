/*
 * Chainable holder of the bottom-button settings: each setter returns the same config, and
 * ButtonBinder reads the values through the getters.
 */
package app.dialog;

import locker.app.safe.applocker.R;

/**
 * What ButtonBinder puts at the bottom of a dialog: the button bar layout (layout_dialog_button_lr,
 * _tb or _single), whether the bar is shown, and the texts of the cancel (negative) and confirm
 * (positive) buttons. A text of 0 keeps the layout's own text.
 */
public class ButtonConfig {

    /**
     * The default when setLayout is never called. Setting 0 makes ButtonBinder bind the buttons
     * already in the dialog's root.
     */
    private int layout = R.layout.layout_dialog_button_lr;
    private boolean showButtons = true;
    /**
     * Both texts start at 0, so an unset text leaves the layout's own string.
     */
    private int negativeText;
    private int positiveText;

    public ButtonConfig setLayout(int layout) {
        this.layout = layout;
        return this;
    }

    public ButtonConfig setShowButtons(boolean showButtons) {
        this.showButtons = showButtons;
        return this;
    }

    public ButtonConfig setNegativeText(int negativeText) {
        this.negativeText = negativeText;
        return this;
    }

    public ButtonConfig setPositiveText(int positiveText) {
        this.positiveText = positiveText;
        return this;
    }

    public int getLayout() {
        return layout;
    }

    public boolean isShowButtons() {
        return showButtons;
    }

    public int getNegativeText() {
        return negativeText;
    }

    public int getPositiveText() {
        return positiveText;
    }
}
