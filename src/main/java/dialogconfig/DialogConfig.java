/*
 * Holds plain flags and one style id for a dialog's look and closing behaviour, read through
 * getters by the code that builds the dialog. Each setter writes one field and returns the same
 * instance. Each alias (isTransparent, setSecondaryStyle, isShowAtBottom, setShowAtBottom,
 * setTheme) reads or delegates to the same field as its partner, so setting either name changes
 * both getters. No value is checked: any int is kept as the style.
 */
package dialogconfig;

/**
 * How a dialog built by uikit.DialogUtils.createBuilder looks and behaves. The setters return
 * this config, so calls can be chained. Some settings have two names because the screens of the
 * app came to use both; each pair sets one value.
 */
public class DialogConfig {

    private boolean transparentEnabled;
    private boolean imageBackground;
    private boolean darkStyle;
    private boolean bottomAligned;
    /**
     * Starts true, like canceledOnTouchOutside and dimBehind, so a fresh config closes on back or
     * an outside tap and dims the screen behind. Every other flag starts false.
     */
    private boolean cancelable = true;
    private boolean canceledOnTouchOutside = true;
    private boolean fullScreen;
    private boolean fullWidth;
    private boolean dimBehind = true;
    private boolean showIcon;
    /**
     * 0 until set, which getStyle reads as the default theme.
     */
    private int style;

    /**
     * Whether the dialog may drop its own background (see isImageBackground).
     */
    public boolean isTransparentEnabled() {
        return transparentEnabled;
    }

    public DialogConfig setTransparentEnabled(boolean transparentEnabled) {
        this.transparentEnabled = transparentEnabled;
        // Returning this lets calls chain, e.g. new
        // DialogConfig().setDarkStyle(true).setCancelable(false).
        return this;
    }

    /**
     * Same as isTransparentEnabled.
     */
    public boolean isTransparent() {
        // Reads the same field as isTransparentEnabled and has no setter of its own, so
        // setTransparentEnabled changes both.
        return transparentEnabled;
    }

    /**
     * Whether the current theme shows an image background, so a dialog that allows it
     * (isTransparentEnabled) is drawn without its own background.
     */
    public boolean isImageBackground() {
        return imageBackground;
    }

    public DialogConfig setImageBackground(boolean imageBackground) {
        this.imageBackground = imageBackground;
        return this;
    }

    /**
     * The dark look: light text on a dark panel.
     */
    public boolean isDarkStyle() {
        return darkStyle;
    }

    public DialogConfig setDarkStyle(boolean darkStyle) {
        this.darkStyle = darkStyle;
        return this;
    }

    /**
     * Same as setDarkStyle: the secondary style is the dark look.
     */
    public DialogConfig setSecondaryStyle(boolean secondaryStyle) {
        // Delegates instead of writing darkStyle directly, so both names always give the same
        // result.
        return setDarkStyle(secondaryStyle);
    }

    /**
     * Whether the dialog sits at the bottom edge of the screen instead of the centre.
     */
    public boolean isBottomAligned() {
        return bottomAligned;
    }

    public DialogConfig setBottomAligned(boolean bottomAligned) {
        this.bottomAligned = bottomAligned;
        return this;
    }

    /**
     * Same as isBottomAligned.
     */
    public boolean isShowAtBottom() {
        // Reads bottomAligned, so it always agrees with isBottomAligned.
        return bottomAligned;
    }

    /**
     * Same as setBottomAligned.
     */
    public DialogConfig setShowAtBottom(boolean showAtBottom) {
        return setBottomAligned(showAtBottom);
    }

    /**
     * Whether back closes the dialog.
     */
    public boolean isCancelable() {
        return cancelable;
    }

    public DialogConfig setCancelable(boolean cancelable) {
        this.cancelable = cancelable;
        return this;
    }

    /**
     * Whether a tap outside the dialog closes it.
     */
    public boolean isCanceledOnTouchOutside() {
        return canceledOnTouchOutside;
    }

    public DialogConfig setCanceledOnTouchOutside(boolean canceledOnTouchOutside) {
        this.canceledOnTouchOutside = canceledOnTouchOutside;
        return this;
    }

    /**
     * Whether the dialog window fills the whole screen.
     */
    public boolean isFullScreen() {
        return fullScreen;
    }

    public DialogConfig setFullScreen(boolean fullScreen) {
        this.fullScreen = fullScreen;
        return this;
    }

    /**
     * Whether the dialog window takes the full screen width.
     */
    public boolean isFullWidth() {
        return fullWidth;
    }

    public DialogConfig setFullWidth(boolean fullWidth) {
        this.fullWidth = fullWidth;
        return this;
    }

    /**
     * Whether the screen behind the dialog is dimmed.
     */
    public boolean isDimBehind() {
        return dimBehind;
    }

    public DialogConfig setDimBehind(boolean dimBehind) {
        this.dimBehind = dimBehind;
        return this;
    }

    /**
     * Whether the dialog shows an icon above its title (for builders that set one).
     */
    public boolean isShowIcon() {
        return showIcon;
    }

    public DialogConfig setShowIcon(boolean showIcon) {
        this.showIcon = showIcon;
        return this;
    }

    /**
     * The dialog's theme (a style resource), or 0 for the default one.
     */
    public int getStyle() {
        return style;
    }

    public DialogConfig setStyle(int style) {
        this.style = style;
        return this;
    }

    /**
     * Same as setStyle.
     */
    public DialogConfig setTheme(int theme) {
        // Writes the same field as setStyle, so whichever of the two is called last wins.
        return setStyle(theme);
    }
}
