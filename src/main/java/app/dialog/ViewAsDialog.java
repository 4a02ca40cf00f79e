/*
 * Bottom dialog that lets the user choose how tabs are shown, as a list, a stack or a grid, and
 * saves the choice as 0, 1 or 2 under "key_tab_view_as". The constructor builds the content
 * through createView, bindViews and applyTheme, wraps it in an AlertDialog and styles the window;
 * show then sizes the window for the current orientation. Row clicks and checkbox taps change only
 * the in-memory viewAsMode and refresh the checkboxes and images. The preference is written, and
 * the listener called, only on confirm; cancel or a touch outside discards the choice.
 */
package app.dialog;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.FrameLayout;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.appcompat.widget.AppCompatImageView;

import app.applock.AppLockPreferences;

import util.AccreditUtils;

import locker.app.safe.applocker.R;

public class ViewAsDialog implements View.OnClickListener, DialogInterface.OnDismissListener, CompoundButton.OnCheckedChangeListener {

    private final Context context;
    private final AlertDialog dialog;
    private final Window window;
    /**
     * Called without a null check on confirm, so it must be non-null.
     */
    private final OnViewAsConfirmedListener listener;
    /**
     * Set by createView; applyTheme relies on it being assigned before it runs.
     */
    private View contentView;
    /**
     * The current, unsaved selection: 0 is list, 1 is stack, 2 is grid.
     */
    private int viewAsMode;

    private AppCompatCheckBox listCheckBox;
    private AppCompatCheckBox stackCheckBox;
    private AppCompatCheckBox girdCheckBox;
    private AppCompatImageView listImage;
    private AppCompatImageView stackImage;
    private AppCompatImageView girdImage;

    public ViewAsDialog(Context context, OnViewAsConfirmedListener listener) {
        this.context = context;
        this.listener = listener;
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        // createView runs before the dialog exists. It needs only context, and it fills
        // contentView and the checkbox and image fields.
        builder.setView(createView());
        dialog = builder.create();
        dialog.setOnDismissListener(this);
        window = dialog.getWindow();
        if (window != null) {
            // Dims the content behind the dialog to 56%. The transparent window background lets
            // the layout's own rounded background show through.
            window.setDimAmount(0.56f);
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            window.setWindowAnimations(R.style.WindowBottomAnimation);
            AccreditUtils.setWindowStyle(window, false, 0,
                    true, false, 0);
        }

    }

    @SuppressLint("InflateParams")
    private View createView() {
        contentView = LayoutInflater.from(context).inflate(R.layout.dialog_tab_view_as, null);
        View dialogBackground = contentView.findViewById(R.id.content);
        // Inflates the cancel/OK button row into the content, with this class as the click
        // listener; onClick recognizes those clicks by the bottom button ids.
        ButtonBinder.bind(context, dialogBackground, new ButtonConfig()
                        .setLayout(R.layout.layout_dialog_button_lr)
                        .setShowButtons(true)
                        .setNegativeText(R.string.cancel)
                        .setPositiveText(R.string.ok)
                , this);
        // In floating style, the content gets an equal margin on all four sides and the popup
        // background. The margins are applied only when the parent uses FrameLayout parameters.
        // Otherwise the background goes on a separate common_dialog_background view.
        if (app.ui.DialogFactory.floatingStyle) {
            ViewGroup.LayoutParams layoutParams = dialogBackground.getLayoutParams();
            if (layoutParams instanceof FrameLayout.LayoutParams) {
                int margin = app.ui.DialogFactory.getMargin();
                ((FrameLayout.LayoutParams) layoutParams).leftMargin = margin;
                ((FrameLayout.LayoutParams) layoutParams).topMargin = margin;
                ((FrameLayout.LayoutParams) layoutParams).rightMargin = margin;
                ((FrameLayout.LayoutParams) layoutParams).bottomMargin = margin;
                dialogBackground.setLayoutParams(layoutParams);
            }
            dialogBackground.setBackgroundResource(R.drawable.al_bg_popup_window_night);
        } else {
            dialogBackground = contentView.findViewById(R.id.common_dialog_background);
            dialogBackground.setBackgroundResource(R.drawable.main_menu_dialog_bg_night);
        }
        View dialogOutside = contentView.findViewById(R.id.common_dialog_outside);
        if (dialogOutside != null) {
            // Dismisses on ACTION_DOWN and calls performClick on ACTION_UP to meet the
            // accessibility click contract. Returning true consumes every event, so touches on the
            // outside area never reach views beneath it.
            dialogOutside.setOnTouchListener((v, event) -> {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    dismiss();
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    v.performClick();
                }
                return true;
            });
        }
        bindViews(contentView);
        applyTheme();
        return contentView;
    }

    private void bindViews(View contentView) {
        contentView.findViewById(R.id.list_layout).setOnClickListener(this);
        contentView.findViewById(R.id.stack_layout).setOnClickListener(this);
        contentView.findViewById(R.id.gird_layout).setOnClickListener(this);

        listCheckBox = contentView.findViewById(R.id.view_as_check_list);
        listCheckBox.setOnCheckedChangeListener(this);
        stackCheckBox = contentView.findViewById(R.id.view_as_check_stack);
        stackCheckBox.setOnCheckedChangeListener(this);
        girdCheckBox = contentView.findViewById(R.id.view_as_check_gird);
        girdCheckBox.setOnCheckedChangeListener(this);
        listImage = contentView.findViewById(R.id.view_as_image_list);
        stackImage = contentView.findViewById(R.id.view_as_image_stack);
        girdImage = contentView.findViewById(R.id.view_as_image_gird);
        // 0 = list, 1 = stack, 2 = grid
        viewAsMode = AppLockPreferences.getInstance().getInt("key_tab_view_as", 1);
        updateCheckedState();
    }

    /**
     * Exactly one checkbox and one image show as selected for modes 0 to 2; any other value leaves
     * all three unselected.
     */
    private void updateCheckedState() {
        listCheckBox.setChecked(viewAsMode == 0);
        listImage.setImageResource(viewAsMode == 0 ? R.drawable.list_selected : R.drawable.list_unselected);
        stackCheckBox.setChecked(viewAsMode == 1);
        stackImage.setImageResource(viewAsMode == 1 ? R.drawable.stack_selected : R.drawable.stack_unselected);
        girdCheckBox.setChecked(viewAsMode == 2);
        girdImage.setImageResource(viewAsMode == 2 ? R.drawable.gird_selected : R.drawable.gird_unselected);
    }

    public void dismiss() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    public void applyTheme() {
        theme.ThemeSettings.getInstance().applyTheme(contentView);
    }

    /**
     * In landscape, the window sits bottom-end with a fixed width from the dimen resource, and
     * verticalMargin 0.035 lifts it by 3.5% of the screen height. In portrait, it fills the
     * screen, aligned to the bottom, with no margin.
     */
    public void updateLayoutForOrientation(final Configuration configuration) {
        if (window != null) {
            final WindowManager.LayoutParams lp = window.getAttributes();
            if (configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                lp.gravity = Gravity.BOTTOM | Gravity.END;
                lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                lp.width = context.getResources().getDimensionPixelOffset(R.dimen.dialog_main_menu_land_width);
                lp.verticalMargin = 0.035f;
            } else {
                lp.gravity = Gravity.BOTTOM;
                lp.height = WindowManager.LayoutParams.MATCH_PARENT;
                lp.width = WindowManager.LayoutParams.MATCH_PARENT;
                lp.verticalMargin = 0f;
            }
            window.setAttributes(lp);
        }
    }

    public void show() {
        if (dialog != null && !dialog.isShowing()) {
            dialog.show();
            // Attributes are applied after show so that they override the sizing the dialog sets
            // when it is shown. Callers should also call this method again on a configuration
            // change.
            updateLayoutForOrientation(context.getResources().getConfiguration());
        }
    }


    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Skips changes that are not from a user press, such as the setChecked calls in
        // updateCheckedState, which would otherwise re-enter this method. Tapping an already
        // checked box unchecks it, sets the same mode again, and updateCheckedState checks it
        // back, so one box always stays checked.
        if (!buttonView.isPressed()) return;
        int id = buttonView.getId();
        if (id == R.id.view_as_check_list) {
            viewAsMode = 0;
        } else if (id == R.id.view_as_check_stack) {
            viewAsMode = 1;
        } else if (id == R.id.view_as_check_gird) {
            viewAsMode = 2;
        } else {
            return;
        }
        updateCheckedState();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.list_layout) {
            viewAsMode = 0;
            updateCheckedState();
        } else if (id == R.id.stack_layout) {
            viewAsMode = 1;
            updateCheckedState();
        } else if (id == R.id.gird_layout) {
            viewAsMode = 2;
            updateCheckedState();
        } else if (id == R.id.dialog_bottom_button_cancel) {
            // Cancel closes without saving; the next dialog reloads the saved mode in bindViews.
            dialog.dismiss();
        } else if (id == R.id.dialog_bottom_button_confirm) {
            // Saves before dismissing and notifying, so the listener reads the new mode from
            // preferences.
            AppLockPreferences.getInstance().putInt("key_tab_view_as", viewAsMode);
            dialog.dismiss();
            listener.onConfirmed();
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {

    }


    public interface OnViewAsConfirmedListener {
        void onConfirmed();
    }
}
