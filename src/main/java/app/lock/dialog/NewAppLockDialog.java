/*
 * Bottom dialog, drawn as a system overlay, that offers to lock a newly detected app and controls
 * whether new apps are offered automatically. The constructor inflates one of two layouts by
 * display mode, binds the views and their click handlers, then creates the dialog and styles its
 * window. bindAppInfo must be called before show, because it stores the app the lock button acts
 * on and fills every text. The switch row writes the "save_new_app_lock" preference that
 * NewAppRemindDialog also sets.
 */
package app.lock.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;

import com.prisario.view.button.SwitchButton;

import locker.app.safe.applocker.R;

import app.lock.LockManager;
import app.lock.LockSettingsManager;
import app.applock.AppLockHelper;
import app.applock.AppLockPreferences;
import app.applock.DisplayMode;
import app.applock.PopupDialogs;
import app.res.DrawableUtils;
import dialogconfig.DefaultDialogOptions;
import dialogconfig.DialogConfig;
import customdialog.CustomDialog;
import entity.AppInfo2;
import app.image.AppIconLoader;

public class NewAppLockDialog {
    private final Context context;
    private final Dialog dialog;
    private AppCompatImageView permissionIcon;
    private AppInfo2 appInfo;

    private TextView titleView;
    private TextView dialogTitleView;
    private TextView remindText;
    private View laterButton;
    private TextView lockButton;
    private TextView newAppText;
    private SwitchButton switchButton;

    public NewAppLockDialog(Context context) {
        this.context = context;
        DialogConfig c = new DefaultDialogOptions(context).setShowAtBottom(true);
        // Not cancelable, so the dialog closes only through the lock or later buttons.
        c.setCancelable(false);
        CustomDialog.Builder builder = PopupDialogs.createPopupWithOptions(context, c);
        // A display mode of 0 selects dialog_add_lock_app_2; any other mode selects
        // dialog_add_lock_app.
        builder.contentView = View.inflate(context, (DisplayMode.getMode() != 0 ? R.layout.dialog_add_lock_app : R.layout.dialog_add_lock_app_2), null);
        builder.background = DrawableUtils.getDrawable(context, R.drawable.bg_popup_window_2);
        builder.padding = 0;


        builder.paddingLeft = 0;
        builder.paddingTop = 0;
        builder.paddingBottom = 0;
        builder.fullWidth = true;


        // The views are bound on the content view before the dialog is built from the same
        // builder.
        initViews(builder.contentView);
        dialog = new CustomDialog(context, builder);
        View container = dialog.findViewById(R.id.common_dialog_container);
        if (container != null) {
            // Turns off system window fitting on the dialog container when the layout has one.
            container.setFitsSystemWindows(false);
        }

        applyWindowStyle();


    }

    private void initViews(View root) {
        titleView = root.findViewById(R.id.title);
        permissionIcon = root.findViewById(R.id.permission_icon);
        dialogTitleView = root.findViewById(R.id.dialog_title_tv);
        remindText = root.findViewById(R.id.dialog_remind_tv);

        lockButton = root.findViewById(R.id.dialog_lock_bt);
        lockButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Locks the app stored by bindAppInfo, tells the settings manager that something
                // changed, then closes the dialog.
                LockManager.getInstance().lockApp(NewAppLockDialog.this.appInfo);
                LockSettingsManager.getInstance().notifyChanged();

                NewAppLockDialog.this.dismiss();
            }
        });

        laterButton = root.findViewById(R.id.dialog_later_bt);
        laterButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                NewAppLockDialog.this.dismiss();
            }
        });
        root.findViewById(R.id.new_app_layout).setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // The switch itself is made non-clickable below, so this row handles every tap: it
                // flips the switch with animation and saves the new state, true after false and
                // false after true.
                if (NewAppLockDialog.this.switchButton.isChecked()) {
                    NewAppLockDialog.this.switchButton.setChecked(false, true);
                    AppLockPreferences.getInstance().putBoolean("save_new_app_lock", false);
                    return;
                }
                NewAppLockDialog.this.switchButton.setChecked(true, true);
                AppLockPreferences.getInstance().putBoolean("save_new_app_lock", true);
            }
        });
        newAppText = root.findViewById(R.id.new_app_text);
        switchButton = root.findViewById(R.id.new_app_cb);
        // The switch starts from the saved preference, true when nothing has been saved, without
        // animation.
        this.switchButton.setChecked(AppLockPreferences.getInstance().getBoolean("save_new_app_lock", true), false);
        this.switchButton.setClickable(false);
    }

    public void dismiss() {
        if (this.dialog.isShowing()) {
            this.dialog.dismiss();
        }
    }

    public boolean isShowing() {
        return this.dialog.isShowing();
    }


    public void bindAppInfo(AppInfo2 appInfo) {
        this.appInfo = appInfo;
        this.titleView.setText(R.string.app_locker_name);
        this.dialogTitleView.setText(R.string.new_app_detected);
        // The later button's text is set only when that view is a TextView.
        if (laterButton instanceof TextView) {
            ((TextView) laterButton).setText(R.string.dialog_add_later_button);
        }
        this.lockButton.setText(R.string.dialog_add_lock_button);
        this.newAppText.setText(R.string.dialog_add_lock_switch);
        AppIconLoader.loadIcon(this.permissionIcon, appInfo, AppLockHelper.getIconOptions());
        // The remind string takes the app name as its only format argument.
        this.remindText.setText(String.format(this.context.getString(R.string.dialog_add_lock_remind_2), this.appInfo.getName()));
    }

    public void applyWindowStyle() {
        Window window = this.dialog.getWindow();
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            WindowManager.LayoutParams params = window.getAttributes();
            params.dimAmount = 0.3f;
            // The overlay type is set on every call: TYPE_APPLICATION_OVERLAY on Android O and
            // later, TYPE_SYSTEM_ALERT before it.
            params.type = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                    ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
                    : WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
            params.flags |= WindowManager.LayoutParams.FLAG_DIM_BEHIND;

            window.setAttributes(params);
        }
    }

    public void show() {
        // A dialog that is already showing is not shown again.
        if (!isShowing()) {
            this.dialog.show();

        }
    }
}
