/*
 * A base dialog whose window is set up in onCreate from overridable hooks for gravity, offsets,
 * dim, animation, soft input, size and background, around a content view that subclasses supply
 * through createContentView. When isCustomLayout is true, the content is placed inside an inflated
 * full-screen container with a touch-outside area and optional margins; otherwise the content
 * becomes the dialog's own view and is resized on configuration changes. show and dismiss add and
 * remove the dialog in the hosting BaseActivity's group and hand the window to a WindowHelper that
 * onCreate creates, so the dialog must be created before either runs.
 */
package ui;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDialog;

import com.prisario.gallery.base.BaseActivity;
import com.prisario.gallery.base.BaseGalleryActivity;
import com.lb.library.configuration.ConfigurationLinearLayout;

import helper.WindowHelper;

import util.AccreditUtils;
import app.util.ScreenUtils;

import app.ui.DialogFactory;

import res.DialogAnimations;
import app.ids.LayoutIds2;
import app.ids.ViewIds;

import app.applock.AppVariantDetector;

import theme.ThemeManager;

public abstract class BaseAlertDialog extends AppCompatDialog implements View.OnClickListener {

    /**
     * Pushed into the dialog by onCreate, and read again on every touch of the outside area, so a
     * later change alters touch handling but not the Dialog's own cancel settings.
     */
    protected boolean cancelable = true;
    protected boolean canceledOnTouchOutside = true;
    protected Context context;
    protected View contentView;
    /**
     * Created in onCreate with the context cast to BaseGalleryActivity; used by show and dismiss.
     */
    protected WindowHelper windowHelper;

    protected BaseAlertDialog(Context context) {
        super(context);
        this.context = context;
    }

    /**
     * A press (ACTION_DOWN) on the outside area dismisses the dialog and the matching release
     * (ACTION_UP) calls performClick, each only when both flags are true. Returning true for every
     * event keeps touches from reaching anything behind that area.
     */
    private boolean handleTouch(View v, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            if (cancelable && canceledOnTouchOutside) {
                dismiss();
            }
        } else if (event.getAction() == MotionEvent.ACTION_UP) {
            if (cancelable && canceledOnTouchOutside) {
                v.performClick();
            }
        }
        return true;
    }


    private void onConfigurationChanged(Configuration newConfig) {
        // The width is the shorter screen side, so it stays the same across rotation: on a 1080 by
        // 2340 screen it is 1080 in both portrait and landscape.
        int size = Math.min(ScreenUtils.getScreenWidth(context), ScreenUtils.getScreenHeight(context));
        int dialogWidth = isFullScreen() ? ViewGroup.LayoutParams.MATCH_PARENT : size;
        int dialogHeight = getContentHeight();
        setWindowSize(dialogWidth, dialogHeight);
    }



    @Override
    public void dismiss() {
        // Errors from the platform dismiss are caught so the group removal and window detach below
        // still run.
        try {
            super.dismiss();
        } catch (Exception e) {
            e.printStackTrace();
        }
        ((BaseActivity) context).removeGroupDialog(this);
        windowHelper.detach(getWindow());
    }

    // Measured height without a limit; capped at the limit, otherwise wrap content.
    protected int getContentHeight() {
        if (contentView != null) {
            contentView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            int height = contentView.getMeasuredHeight();
            if (getMaxHeight() <= 0) {
                return height;
            }
            int max = getMaxHeight();
            // With a limit of 600, a measured 900 returns 600, while a measured 400 falls through
            // to WRAP_CONTENT.
            if (height > max) {
                return max;
            }
        }
        return ViewGroup.LayoutParams.WRAP_CONTENT;
    }

    protected Drawable getBackgroundDrawable() {
        return isFullScreen() ? new ColorDrawable(Color.WHITE) : ThemeManager.getInstance().getTheme().getDialogBackground();
    }

    protected abstract View createContentView();

    protected float getDimAmount() {
        return 0.2f;
    }

    protected int getGravity() {
        return isGravityBottom() ? Gravity.BOTTOM : Gravity.CENTER;
    }

    /**
     * Any value of zero or less means no limit in getContentHeight.
     */
    protected int getMaxHeight() {
        return -1;
    }

    protected int getOffsetX() {
        return 0;
    }

    protected int getOffsetY() {
        return 0;
    }

    protected int getWindowAnimations() {
        return DialogAnimations.DIALOG;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == ViewIds.CANCEL) {
            dismiss();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Window window = getWindow();
        if (window != null) {
            // A transparent window background lets the drawable set on the content view be the
            // only visible background.
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            WindowManager.LayoutParams attributes = window.getAttributes();
            attributes.gravity = getGravity();
            // Offsets of zero leave the window's existing x and y as they are.
            if (getOffsetX() != 0) {
                attributes.x = getOffsetX();
            }
            if (getOffsetY() != 0) {
                attributes.y = getOffsetY();
            }
            attributes.dimAmount = getDimAmount();
            attributes.windowAnimations = getWindowAnimations();
            if (isFullScreen()) {
                attributes.width = ViewGroup.LayoutParams.MATCH_PARENT;
            }
            if (isAdjustResize()) {
                // Set through the window, so the dialog theme's own mode does not replace it
                // when the content view is set.
                window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
                        | WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
            }
            window.setAttributes(attributes);
            // Clearing FLAG_ALT_FOCUSABLE_IM lets editable views in the dialog interact with the
            // soft keyboard.
            window.clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        }
        // Applied here from the fields, so values a subclass sets before creation take effect.
        setCancelable(cancelable);
        setCanceledOnTouchOutside(canceledOnTouchOutside);
        if (isCustomLayout()) {
            // The inflated container is the dialog's view; the subclass view is added into its
            // CONTENT_CONTAINER below.
            contentView = View.inflate(context, LayoutIds2.DIALOG_CONTAINER, null);
            View dataView = createContentView();
            // With margins the subclass view carries the background itself; without them the
            // container's BACKGROUND view does.
            if (useMargins()) {
                dataView.setBackground(getBackgroundDrawable());
            } else {
                contentView.findViewById(ViewIds.BACKGROUND).setBackground(getBackgroundDrawable());
            }
            // The touch-outside view is optional; without it, touches outside the content get no
            // dismiss handling.
            View view = contentView.findViewById(ViewIds.TOUCH_OUTSIDE);
            if (view != null) {
                view.setOnTouchListener((v, event) -> handleTouch(v, event));
            }
            ((ViewGroup) contentView.findViewById(ViewIds.CONTENT_CONTAINER)).addView(dataView);
            if (useMargins()) {
                ViewGroup.LayoutParams layoutParams = dataView.getLayoutParams();
                // Margins are applied only when the container hands out FrameLayout parameters;
                // other parameter types are left unchanged.
                if (layoutParams instanceof FrameLayout.LayoutParams) {
                    int margin = DialogFactory.getMargin();
                    FrameLayout.LayoutParams frameParams = (FrameLayout.LayoutParams) layoutParams;
                    frameParams.leftMargin = margin;
                    frameParams.topMargin = margin;
                    frameParams.rightMargin = margin;
                    frameParams.bottomMargin = margin;
                    dataView.setLayoutParams(layoutParams);
                }
            }
            DialogFactory.applyTextStyle((TextView) dataView.findViewById(ViewIds.TITLE), (TextView) dataView.findViewById(ViewIds.MESSAGE), shouldShowTitle());
            if (window != null) {
                // Inside this branch isCustomLayout is true, so darkMode is the theme's dark flag
                // when margins are off and false when they are on.
                boolean darkMode = !isCustomLayout() || !useMargins() ? ThemeManager.getInstance().getTheme().isDarkMode() : false;
                AccreditUtils.setWindowStyle(window, darkMode, 0, true, darkMode, 0);
                WindowManager.LayoutParams params = window.getAttributes();
                // The window fills the screen so the container, including its touch-outside area,
                // covers everything around the content.
                params.width = ViewGroup.LayoutParams.MATCH_PARENT;
                params.height = ViewGroup.LayoutParams.MATCH_PARENT;
                window.setAttributes(params);
            }
        } else {
            // Without the container, the subclass view is the dialog's view and carries the
            // background directly.
            contentView = createContentView();
            contentView.setBackground(getBackgroundDrawable());
            View child = contentView.findViewById(ViewIds.CONFIGURATION_LAYOUT);
            // Only a ConfigurationLinearLayout with the CONFIGURATION_LAYOUT id gets the listener
            // that resizes the window on configuration changes.
            if (child instanceof ConfigurationLinearLayout) {
                ((ConfigurationLinearLayout) child).setOnConfigurationChangeListener(newConfig -> onConfigurationChanged(newConfig));
            }
            // An initial height is set only when a positive maximum exists and that layout child
            // is present; otherwise the window keeps its default height.
            if (getMaxHeight() > 0 && child != null && window != null) {
                WindowManager.LayoutParams params = window.getAttributes();
                params.height = getContentHeight();
                window.setAttributes(params);
            }
        }
        setContentView(contentView);
        // Custom layouts always give the helper bottom gravity, whatever getGravity returns.
        windowHelper = new WindowHelper((BaseGalleryActivity) context, isCustomLayout() ? Gravity.BOTTOM : getGravity());
        windowHelper.attach(getWindow());
    }

    protected boolean isGravityBottom() {
        return false;
    }

    protected boolean isCustomLayout() {
        return false;
    }

    protected boolean isFullScreen() {
        return false;
    }

    protected boolean useMargins() {
        return AppVariantDetector.getBuildVariant(context) == 0;
    }

    @Override
    public void show() {
        // Dialog.show runs onCreate on first show, so windowHelper exists by the time it is used
        // below.
        super.show();
        if (context instanceof BaseActivity) {
            ((BaseActivity) context).addGroupDialog(this);
        }
        windowHelper.show(getWindow());
    }

    protected boolean isAdjustResize() {
        return false;
    }

    protected boolean shouldShowTitle() {
        return false;
    }

    public void setWindowSize(int width, int height) {
        Window window = getWindow();
        // Does nothing when the dialog has no window.
        if (window != null) {
            WindowManager.LayoutParams layoutParams = window.getAttributes();
            layoutParams.width = width;
            layoutParams.height = height;
            window.setAttributes(layoutParams);
        }
    }
}
