/*
 * Gives dialog fragments a shared setup spread over the fragment lifecycle. onAttach caches the
 * typed host, onCreateView builds and styles the content, onCreateDialog removes the title, and
 * onStart sizes, places and dims the window once it exists. Subclasses change behaviour only by
 * overriding small hook methods. The window hooks are read again on every onStart, so a changed
 * answer takes effect the next time the dialog starts.
 */
package fragment;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;

import config.DialogConstants;

/**
 * Base of the app's dialog fragments, bound to a host activity of type A ({@link #activity}, set
 * when the fragment attaches).
 * <p>
 * The content comes from one of three hooks with the same arguments, whichever the subclass
 * overrides: {@link #createContentView}, {@link #createDialogView} or
 * {@link #onCreateContentView}. Unless the dialog is full screen or draws its own panel
 * ({@link #isCustomStyle()}), the content gets {@link #getBackgroundDrawable()}: a panel in
 * {@link #getBackgroundColor()} with the corners of {@link #getCornerRadii()}.
 * <p>
 * The window: transparent ({@link #getWindowBackground()}); full screen ({@link #isFullScreen()},
 * laid out under the status bar, so content pads itself), at the bottom across the full width
 * ({@link #isFullWidth()}) or centred; dimmed behind ({@link #isDimEnabled()}); animated with
 * {@link #getWindowAnimations()}; navigation bar in {@link #getThemeColor()} when set; and last
 * {@link #onInitWindowParams} may change the parameters. A full-screen dialog closes on a tap
 * outside its panel (a tap on the root view) when it is cancelable and
 * {@link #isCanceledOnTouchOutside()}.
 */
public abstract class BaseDialogFragment<A extends AppCompatActivity> extends DialogFragment {

    /** The host activity; null before the fragment attaches. */
    protected A activity;

    /**
     * Holds a single listener: a second call replaces the first, and null removes it.
     */
    private DialogInterface.OnDismissListener dismissListener;

    @SuppressWarnings("unchecked")
    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // The cast to A is unchecked under erasure, so a host of another type is not caught here
        // but later, where activity is used as A.
        activity = (A) getActivity();
    }

    // ---- content ----

    /** The dialog's content; defaults to createDialogView(). */
    protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The three hooks chain by default, so a subclass overrides just one of them. If a
        // subclass overrides two, the outer one wins unless it calls super.
        return createDialogView(inflater, container, savedInstanceState);
    }

    /** The content under its second name; defaults to onCreateContentView(). */
    protected View createDialogView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return onCreateContentView(inflater, container, savedInstanceState);
    }

    /** The content under its third name; null (no content) by default. */
    protected View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return null;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = createContentView(inflater, container, savedInstanceState);
        if (view == null) {
            // With null content, neither the outside-tap handler nor the panel background nor the
            // cancelable flag is applied. The default hooks give exactly this result.
            return null;
        }
        // Full screen takes precedence: the panel background is skipped even when isCustomStyle is
        // false.
        if (isFullScreen()) {
            bindOutsideTaps(view);
        } else if (!isCustomStyle()) {
            view.setBackground(getBackgroundDrawable());
        }
        // Set while the view is built, before the dialog shows, so back follows isDialogCancelable
        // from the start.
        setCancelable(isDialogCancelable());
        return view;
    }

    /**
     * In a full-screen dialog the root fills the window: a tap on the root itself (not on a
     * child, which absorbs its taps) counts as a tap outside the dialog.
     */
    private void bindOutsideTaps(View root) {
        if (root instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) root;
            // Each direct child is made clickable so it consumes its own taps, and only taps on
            // the bare root reach the listener. Deeper views are not changed, and their taps are
            // taken by the clickable child above them.
            for (int i = 0; i < group.getChildCount(); i++) {
                group.getChildAt(i).setClickable(true);
            }
        }
        root.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checked at tap time, so the hooks may change their answer while the dialog is
                // open.
                if (isDialogCancelable() && isCanceledOnTouchOutside()) {
                    dismiss();
                }
            }
        });
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // A window feature must be requested before content is added. The dialog here is freshly
        // created, so the title bar can still be removed.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        return dialog;
    }

    @Override
    public void onStart() {
        // The dialog window is ready only once the dialog has started, so all window settings are
        // applied here, again on each start.
        super.onStart();
        Dialog dialog = getDialog();
        Window window = dialog == null ? null : dialog.getWindow();
        // A fragment shown without a dialog, or a dialog without a window, leaves every setting
        // below untouched.
        if (window == null) {
            return;
        }
        // Handed to the dialog so the platform handles outside taps for smaller windows. A
        // full-screen window has no outside area, which is why bindOutsideTaps exists.
        dialog.setCanceledOnTouchOutside(isCanceledOnTouchOutside());
        window.setBackgroundDrawable(getWindowBackground());
        WindowManager.LayoutParams params = window.getAttributes();
        if (isFullScreen()) {
            params.width = ViewGroup.LayoutParams.MATCH_PARENT;
            params.height = ViewGroup.LayoutParams.MATCH_PARENT;
            params.gravity = Gravity.CENTER;
            // Drawing the system bar backgrounds lets the transparent status-bar colour take
            // effect. The layout flags below let content run under the status bar.
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.TRANSPARENT);
            View decor = window.getDecorView();
            // ORed into the current flags, so other system UI settings on the decor view are kept.
            decor.setSystemUiVisibility(decor.getSystemUiVisibility()
                    | View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        } else if (isFullWidth()) {
            params.width = ViewGroup.LayoutParams.MATCH_PARENT;
            params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            // A full-width dialog is always placed at the bottom: as wide as the screen and as
            // tall as its content.
            params.gravity = Gravity.BOTTOM;
        } else {
            params.width = ViewGroup.LayoutParams.WRAP_CONTENT;
            params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            params.gravity = Gravity.CENTER;
        }
        if (isDimEnabled()) {
            window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            // Dims the screen behind by half. The else branch also clears the flag and sets 0, so
            // a dim coming from the theme is removed too.
            params.dimAmount = 0.5f;
        } else {
            window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            params.dimAmount = 0f;
        }
        if (getWindowAnimations() != 0) {
            // Only a nonzero style is written, so the theme's animation stays when the hook
            // returns 0.
            params.windowAnimations = getWindowAnimations();
        }
        int themeColor = getThemeColor();
        // 0 means leave the bar alone, so fully transparent black, which is also 0, cannot be
        // chosen through this hook.
        if (themeColor != 0) {
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setNavigationBarColor(themeColor);
        }
        // Runs after all defaults, so a subclass's changes override them. It runs before
        // setAttributes, which makes every change take effect.
        onInitWindowParams(params);
        window.setAttributes(params);
    }

    // ---- look ----

    /** Fills the screen; the content then pads itself (for instance by the status bar height). */
    public boolean isFullScreen() {
        return false;
    }

    /** Spans the screen width at the bottom (ignored when full screen). */
    protected boolean isFullWidth() {
        return false;
    }

    /** The content draws its own panel: no background drawable is set on it. */
    protected boolean isCustomStyle() {
        return false;
    }

    protected boolean isDimEnabled() {
        return true;
    }

    /** Window animation style; 0 keeps the theme's. */
    protected int getWindowAnimations() {
        return 0;
    }

    /** The window's own background; transparent, so only the content panel shows. */
    protected Drawable getWindowBackground() {
        return new ColorDrawable(Color.TRANSPARENT);
    }

    /** Colour of the navigation bar while the dialog shows; 0 leaves it. */
    public int getThemeColor() {
        return 0;
    }

    /** Last look at the window parameters before they are applied. */
    protected void onInitWindowParams(WindowManager.LayoutParams params) {
    }

    /**
     * The panel's corner radii, four x/y pairs from the top-left corner clockwise; by default
     * every corner is rounded by DialogConstants.cornerRadius.
     */
    protected float[] getCornerRadii() {
        // Falls back from the cached host to getContext, and to density 1 when both are null. E.g.
        // with cornerRadius 12 and density 3, each radius is 36 px.
        Context context = activity != null ? activity : getContext();
        float density = context == null ? 1f : context.getResources().getDisplayMetrics().density;
        float r = DialogConstants.cornerRadius * density;
        // Eight values because GradientDrawable takes an x and a y radius for each corner.
        return new float[]{r, r, r, r, r, r, r, r};
    }

    /** The panel behind the content: getBackgroundColor() with getCornerRadii(). */
    protected Drawable getBackgroundDrawable() {
        // A new drawable on each call, so views never share one, and a changed colour or radius
        // shows the next time the view is built.
        GradientDrawable drawable = new GradientDrawable();
        drawable.setShape(GradientDrawable.RECTANGLE);
        drawable.setCornerRadii(getCornerRadii());
        drawable.setColor(getBackgroundColor());
        return drawable;
    }

    public int getBackgroundColor() {
        // The light panel colour by default; a subclass returns another colour for a dark look.
        return DialogConstants.lightBackground;
    }

    // ---- closing ----

    /** Back closes the dialog. */
    protected boolean isDialogCancelable() {
        return true;
    }

    /** A tap outside the dialog closes it (when it is cancelable). */
    protected boolean isCanceledOnTouchOutside() {
        return true;
    }

    /** Told when the dialog closes, however it closes. */
    public void setDismissListener(DialogInterface.OnDismissListener listener) {
        dismissListener = listener;
    }

    /** Same as setDismissListener(). */
    public void setOnDismissListener(DialogInterface.OnDismissListener listener) {
        setDismissListener(listener);
    }

    @Override
    public void onDismiss(@NonNull DialogInterface dialog) {
        // The fragment's own teardown runs first, then the listener gets the same DialogInterface.
        super.onDismiss(dialog);
        if (dismissListener != null) {
            dismissListener.onDismiss(dialog);
        }
    }

    /** Closes the dialog, also after the host saved its state (the close is then not recorded). */
    @Override
    public void dismiss() {
        // After the host has saved its state, a normal dismiss would throw. The state-losing
        // dismiss is not recorded, so a restored host may show the dialog again.
        if (isStateSaved()) {
            dismissAllowingStateLoss();
        } else {
            super.dismiss();
        }
    }
}
