/*
 * Builds a themed dialog entirely from a Builder. The constructor inflates the layout, binds
 * texts, buttons and the content view, and sizes the window, so nothing is added at show time. The
 * Builder stays referenced and is read again when the dialog is dismissed. show and dismiss keep
 * DialogManager's static registry current, and the internal dismiss listener also unregisters. The
 * listener order on dismissal is: unregister, the builder's listeners, then the one set through
 * setOnDismissListener. Static helpers create a DialogManager handle, and show one only when the
 * activity can still host a window.
 */
package customdialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.TextView;

import app.util.DensityUtil;
import app.util.ScreenUtils;
import locker.app.safe.applocker.R;

/**
 * The app's common dialog: an optional title, message and secondary line, an optional content
 * view, and a negative and a positive button, all described by a Builder. The views are built in
 * the constructor, so findViewById works before show(). Shown dialogs are tracked by
 * DialogManager until they are dismissed.
 */
public class CustomDialog extends Dialog {

    /**
     * What the dialog shows. Fields left null or 0 are not shown or keep their defaults. A few
     * fields have a second name that some screens use; the first name wins when both are set.
     */
    public static class Builder {
        public CharSequence title;
        public CharSequence message;
        /**
         * A smaller line under the message, in secondaryTextColor.
         */
        public CharSequence secondaryText;
        /**
         * Shown under the texts, full width.
         */
        public View contentView;
        /**
         * Same as contentView.
         */
        public View customView;

        /**
         * Button texts; a button without text is hidden.
         */
        public CharSequence positiveText;
        public CharSequence negativeText;
        /**
         * Same as positiveText.
         */
        public CharSequence confirmText;
        /**
         * Same as negativeText.
         */
        public CharSequence cancelText;

        /**
         * Called with BUTTON_POSITIVE / BUTTON_NEGATIVE. A button with a listener leaves closing the
         * dialog to it; a button without one closes the dialog.
         */
        public DialogInterface.OnClickListener positiveListener;
        public DialogInterface.OnClickListener negativeListener;
        /**
         * Same as positiveListener.
         */
        public DialogInterface.OnClickListener confirmListener;

        /**
         * Read when the dialog is dismissed, so it may still be set after the dialog is created.
         */
        public DialogInterface.OnDismissListener onDismissListener;
        /**
         * Same as onDismissListener; when both are set, both are called.
         */
        public DialogInterface.OnDismissListener dismissListener;
        public DialogInterface.OnKeyListener keyListener;

        /**
         * Both default to true, so back and outside taps close the dialog unless the caller turns
         * them off.
         */
        public boolean cancelable = true;
        public boolean canceledOnTouchOutside = true;

        /**
         * The panel's background; null leaves the panel bare.
         */
        public Drawable background;
        /**
         * Title (unless titleTextColor is set), message and positive button.
         */
        public int primaryTextColor = 0xDE000000;
        /**
         * Secondary line and negative button.
         */
        public int secondaryTextColor = 0x8A000000;
        /**
         * The title's colour; 0 uses primaryTextColor.
         */
        public int titleTextColor;
        /**
         * Same as titleTextColor.
         */
        public int titleColor;

        /**
         * The dialog theme (a style resource); 0 for the platform's light dialog theme.
         */
        public int style;
        /**
         * Window animations (a style with windowEnterAnimation/windowExitAnimation); 0 for the
         * theme's own.
         */
        public int animationStyle;
        /**
         * Where the window sits on the screen (Gravity constants).
         */
        public int gravity = Gravity.CENTER;
        /**
         * Only read when fullScreen is false.
         */
        public boolean fullWidth;
        /**
         * Takes precedence over fullWidth and the default width.
         */
        public boolean fullScreen;
        public boolean dimBehind = true;

        /**
         * The panel's padding in px: padding for every side whose own value is below 0.
         */
        public int padding;
        /**
         * -1 means fall back to padding. For example, padding = 16 with paddingTop = 0 gives a top
         * of 0 and 16 on the other three sides.
         */
        public int paddingLeft = -1;
        public int paddingTop = -1;
        public int paddingRight = -1;
        public int paddingBottom = -1;

        /**
         * The padding around the content view in px, by the same rule as padding.
         */
        public int contentPadding;
        public int contentPaddingLeft = -1;
        public int contentPaddingTop = -1;
        public int contentPaddingRight = -1;
        public int contentPaddingBottom = -1;
    }

    /**
     * Kept because dismissal reads its listener fields later, and DialogManager matches dialogs by
     * this exact Builder instance.
     */
    private final Builder builder;
    /**
     * A single slot: each setOnDismissListener call replaces the previous listener.
     */
    private DialogInterface.OnDismissListener extraDismissListener;

    public CustomDialog(Context context, Builder builder) {
        super(context, builder.style != 0 ? builder.style : android.R.style.Theme_DeviceDefault_Light_Dialog);
        this.builder = builder;
        if (context instanceof Activity) {
            // DialogManager.dismissAndNotify compares this owner when it looks for a builder's
            // dialogs; a non-Activity context leaves the owner null.
            setOwnerActivity((Activity) context);
        }
        // Must come before setContentView, because the platform rejects window features requested
        // after content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(createView());
        setCancelable(builder.cancelable);
        setCanceledOnTouchOutside(builder.canceledOnTouchOutside);
        if (builder.keyListener != null) {
            setOnKeyListener(builder.keyListener);
        }
        // Goes through super, because the overridden setOnDismissListener would only fill
        // extraDismissListener. This internal listener must be the one the platform calls.
        super.setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                DialogManager.unregister(CustomDialog.this);
                notifyDismissed(CustomDialog.this.builder, dialog);
                if (extraDismissListener != null) {
                    extraDismissListener.onDismiss(dialog);
                }
            }
        });
        setupWindow();
    }

    /**
     * A handle on a new dialog for builder; nothing is shown yet.
     */
    public static DialogManager create(Context context, Builder builder) {
        // The constructor does all view setup, so the returned handle's dialog is complete, but
        // not registered until shown.
        return new DialogManager(new CustomDialog(context, builder));
    }

    /**
     * Builds and shows a dialog in activity; null (and nothing shown) when the activity is
     * missing, finishing or destroyed.
     */
    public static DialogManager show(Activity activity, Builder builder) {
        if (!canShowIn(activity)) {
            // Callers must check for null before using the handle.
            return null;
        }
        DialogManager dialog = create(activity, builder);
        dialog.show();
        return dialog;
    }

    /**
     * Same as show(Activity, Builder).
     */
    public static DialogManager showInActivity(Activity activity, Builder builder) {
        return show(activity, builder);
    }

    /**
     * Same as show(Activity, Builder).
     */
    public static DialogManager showDialog(Activity activity, Builder builder) {
        return show(activity, builder);
    }

    /**
     * Whether a dialog window can be added for activity now.
     */
    public static boolean canShowIn(Activity activity) {
        return activity != null && !activity.isFinishing() && !activity.isDestroyed();
    }

    public Builder getBuilder() {
        return builder;
    }

    /**
     * Adds listener after the builder's dismiss listeners (it does not replace them).
     */
    @Override
    public void setOnDismissListener(OnDismissListener listener) {
        // The platform listener stays the internal one installed in the constructor, which calls
        // this one last.
        extraDismissListener = listener;
    }

    @Override
    public void show() {
        super.show();
        // Registered only after super.show returns, so a show that throws leaves the registry
        // unchanged.
        DialogManager.register(this);
    }

    @Override
    public void dismiss() {
        // Unregistering first keeps the registry correct even when super.dismiss throws. The
        // dismiss listener's second removal finds nothing and does nothing.
        DialogManager.unregister(this);
        try {
            super.dismiss();
        } catch (IllegalArgumentException e) {
            // The window was already removed with its activity.
        }
    }

    /**
     * Calls the builder's dismiss listeners (each distinct one once).
     */
    static void notifyDismissed(Builder builder, DialogInterface dialog) {
        if (builder.onDismissListener != null) {
            builder.onDismissListener.onDismiss(dialog);
        }
        // Compared by identity, so one listener put in both fields runs once.
        if (builder.dismissListener != null && builder.dismissListener != builder.onDismissListener) {
            builder.dismissListener.onDismiss(dialog);
        }
    }

    private View createView() {
        Context context = getContext();
        View root = LayoutInflater.from(context).inflate(R.layout.common_dialog_custom, null);
        View panel = root.findViewById(R.id.common_dialog_panel);
        // The panel's params are assumed to be FrameLayout params. When the layout gives none, a
        // full-width, wrap-height set is made so gravity can be applied.
        FrameLayout.LayoutParams panelParams = (FrameLayout.LayoutParams) panel.getLayoutParams();
        if (panelParams == null) {
            panelParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        // The same gravity is also given to the window in setupWindow, so the panel sits the same
        // way inside a window larger than itself.
        panelParams.gravity = builder.gravity;
        panel.setLayoutParams(panelParams);
        panel.setBackground(builder.background);
        panel.setPadding(side(builder.paddingLeft, builder.padding), side(builder.paddingTop, builder.padding),
                side(builder.paddingRight, builder.padding), side(builder.paddingBottom, builder.padding));

        // 0 means unset at each step: titleTextColor wins, then titleColor, then primaryTextColor.
        // A colour value of 0 can therefore never be chosen for the title.
        int titleColor = builder.titleTextColor != 0 ? builder.titleTextColor
                : builder.titleColor != 0 ? builder.titleColor : builder.primaryTextColor;
        bindText(root.findViewById(R.id.common_dialog_title), builder.title, titleColor);
        bindText(root.findViewById(R.id.common_dialog_message), builder.message, builder.primaryTextColor);
        bindText(root.findViewById(R.id.common_dialog_secondary), builder.secondaryText, builder.secondaryTextColor);

        ViewGroup content = root.findViewById(R.id.common_dialog_content);
        View contentView = builder.contentView != null ? builder.contentView : builder.customView;
        if (contentView != null) {
            // addView throws for a view that already has a parent, so a reused view is detached
            // from its old container first.
            if (contentView.getParent() instanceof ViewGroup) {
                ((ViewGroup) contentView.getParent()).removeView(contentView);
            }
            content.addView(contentView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            // Content padding is applied only when a content view exists. Otherwise the container
            // is hidden and its padding is irrelevant.
            content.setPadding(side(builder.contentPaddingLeft, builder.contentPadding), side(builder.contentPaddingTop, builder.contentPadding),
                    side(builder.contentPaddingRight, builder.contentPadding), side(builder.contentPaddingBottom, builder.contentPadding));
        } else {
            content.setVisibility(View.GONE);
        }

        CharSequence positiveText = builder.positiveText != null ? builder.positiveText : builder.confirmText;
        CharSequence negativeText = builder.negativeText != null ? builder.negativeText : builder.cancelText;
        // The negative button has no alias, so only negativeListener is read for it.
        DialogInterface.OnClickListener positiveListener = builder.positiveListener != null ? builder.positiveListener : builder.confirmListener;
        bindButton(root.findViewById(R.id.common_dialog_positive), positiveText, builder.primaryTextColor, positiveListener, BUTTON_POSITIVE);
        bindButton(root.findViewById(R.id.common_dialog_negative), negativeText, builder.secondaryTextColor, builder.negativeListener, BUTTON_NEGATIVE);
        // With both buttons hidden, the whole button row is removed from the layout as well.
        if (TextUtils.isEmpty(positiveText) && TextUtils.isEmpty(negativeText)) {
            root.findViewById(R.id.common_dialog_buttons).setVisibility(View.GONE);
        }
        return root;
    }

    private static int side(int value, int all) {
        // A side value of 0 or more is used as is. Otherwise the shared value is used, clamped at
        // 0. For example, side(-1, 12) = 12, side(0, 12) = 0 and side(-1, -5) = 0.
        return value >= 0 ? value : Math.max(all, 0);
    }

    private static void bindText(TextView view, CharSequence text, int color) {
        // Null and "" both hide the view, so an unused text leaves no gap.
        if (TextUtils.isEmpty(text)) {
            view.setVisibility(View.GONE);
            return;
        }
        view.setText(text);
        view.setTextColor(color);
    }

    private void bindButton(TextView button, CharSequence text, int color, final DialogInterface.OnClickListener listener, final int which) {
        if (TextUtils.isEmpty(text)) {
            button.setVisibility(View.GONE);
            return;
        }
        button.setText(text);
        button.setTextColor(color);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    // With a listener, the dialog stays open unless the listener dismisses it.
                    listener.onClick(CustomDialog.this, which);
                } else {
                    dismiss();
                }
            }
        });
    }

    /**
     * A transparent window (the panel draws the background) at builder.gravity: full screen,
     * full width, or the screen width less 24dp a side, at most 400dp.
     */
    private void setupWindow() {
        Window window = getWindow();
        if (window == null) {
            return;
        }
        Context context = getContext();
        // A colour of 0 is fully transparent, so only the panel's own background is visible.
        window.setBackgroundDrawable(new ColorDrawable(0));
        window.setGravity(builder.gravity);
        if (builder.fullScreen) {
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        } else if (builder.fullWidth) {
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        } else {
            // The width is the screen width less 24dp on each side, capped at 400dp. At density 3
            // on a 1080px screen: 1080 − 144 = 936, and 400dp = 1200, so the width is 936px. At
            // density 2 on a 2560px screen: 2560 − 96 = 2464 against 800, so it is 800px.
            int width = Math.min(ScreenUtils.getScreenWidth(context) - 2 * DensityUtil.dp2px(context, 24),
                    DensityUtil.dp2px(context, 400));
            // A width of 0 or less, on a very narrow screen, falls back to full width instead of
            // an invalid size.
            window.setLayout(width > 0 ? width : ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        if (builder.dimBehind) {
            window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        } else {
            // Clearing the flag explicitly overrides a theme that dims by default.
            window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        }
        if (builder.animationStyle != 0) {
            // 0 leaves the theme's animations in place.
            window.setWindowAnimations(builder.animationStyle);
        }
    }
}
