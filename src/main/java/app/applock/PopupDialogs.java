/*
 * Builds and shows the app's settings dialogs and anchored popups on top of CustomDialog,
 * ListPickerDialog, ReLockSettingsPopup and CustomTimePickerDialog. Each builder helper applies
 * one background rule from a DialogConfig; the Activity variants also set title colours. The
 * relock pickers read and write LockManager's lock type (0, 1, 2) and relock delay in seconds, and
 * the delay pickers persist the delay through AppLockPreferences.setSaveCustomTimes. Each label
 * list, its preselect chain and its selection switch share one index table, so all three must
 * change together. Several buttons close through the static DialogManager.dismiss() instead of a
 * dialog reference.
 */
package app.applock;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.graphics.PixelFormat;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;

import app.lock.DeviceAdminManager;
import app.lock.LockManager;
import app.lock.LockScreenController;
import app.lock.dialog.CustomTimePickerDialog;
import app.lock.dialog.ListPickerDialog;
import app.lock.dialog.ReLockSettingsPopup;

import com.prisario.lock.activity.ALPasswordActivity;

import java.util.ArrayList;
import java.util.List;

import dialogconfig.DefaultDialogOptions;
import dialogconfig.DialogConfig;
import customdialog.CustomDialog;
import customdialog.DialogManager;
import app.res.DrawableUtils;
import app.ui.DialogFactory;
import uikit.ThemeStyleHelper;
import app.rate.RateManager;
import uikit.DialogUtils;

import locker.app.safe.applocker.R;

public class PopupDialogs {

    /**
     * 创建一个弹窗构建器
     *
     * @param context 上下文
     * @return 弹窗构建器
     */
    public static CustomDialog.Builder createPopup(Context context) {
        // Alignment and transparency come from DefaultDialogOptions; unlike createDialog, no title
        // colour is applied.
        DialogConfig config = new DefaultDialogOptions(context);
        // Background rule: bottom-aligned plus transparent gives ColorDrawable(0), i.e. no visible
        // background. Otherwise bottom-aligned uses bg_popup_window_2 and anything else uses
        // al_bg_popup_window.
        CustomDialog.Builder builder = DialogUtils.createBuilder(context, config);
        // 设置弹窗背景
        builder.background = config.isBottomAligned() && config.isTransparent() ? new ColorDrawable(0) : DrawableUtils.getDrawable(context, config.isBottomAligned() ? R.drawable.bg_popup_window_2 : R.drawable.al_bg_popup_window);

        return builder;
    }

    public static int getButtonLayout() {
        // Display modes 0 and 1 take layout_dialog_button_lr; any other mode, e.g. 2, takes
        // layout_dialog_button_tb. PermissionGuideDialog uses this when checks are on.
        int mode = DisplayMode.getMode();
        return mode == 0 || mode == 1 ? R.layout.layout_dialog_button_lr : R.layout.layout_dialog_button_tb;
    }

    public static WindowManager.LayoutParams createOverlayLayoutParams() {
        // Full-screen, portrait-locked params anchored at the top-left; the flags field holds a
        // raw combined bit mask.
        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        params.flags = 134546208;
        params.x = 0;
        params.y = 0;
        // From API 26 (O), TYPE_APPLICATION_OVERLAY is the window type apps use for overlays;
        // older releases fall back to TYPE_PHONE.
        params.type = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY : WindowManager.LayoutParams.TYPE_PHONE;
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.MATCH_PARENT;
        params.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
        params.gravity = Gravity.TOP | Gravity.START;
        // The cutout mode field exists from API 28; SHORT_EDGES lets the window extend into a
        // display cutout on the short edges.
        if (Build.VERSION.SDK_INT >= 28) {
            params.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
        }
        // RGBA_8888 gives the window an alpha channel, so translucent content renders correctly.
        params.format = PixelFormat.RGBA_8888;
        return params;

    }


    public static CustomDialog.Builder createDialog(Activity activity) {
        // Same background rule as createPopup, but it takes an Activity so its resources can
        // supply the title colour.
        DialogConfig config = new DefaultDialogOptions(activity);
        CustomDialog.Builder builder = DialogUtils.createBuilder(activity, config);
        // 设置弹窗背景
        builder.background = config.isBottomAligned() && config.isTransparent() ? new ColorDrawable(0) : DrawableUtils.getDrawable(activity, config.isBottomAligned() ? R.drawable.bg_popup_window_2 : R.drawable.al_bg_popup_window);
        // Chained assignment gives titleColor and titleTextColor the same dialog_title_color
        // value.
        builder.titleColor = builder.titleTextColor = activity.getResources().getColor(R.color.dialog_title_color);

        return builder;
    }

    /**
     * 展示更新弹窗
     *
     * @param context 上下文
     */
    public static void showUpdateDialog(final Context context) {
        // Both cancel flags are off, so only the two buttons end this dialog; the positive button
        // dismisses before handing off to RateManager.rate with the same context.
        CustomDialog.Builder builder = createPopup(context);
        builder.cancelable = false;
        builder.canceledOnTouchOutside = false;
        builder.title = context.getString(R.string.update);
        builder.message = context.getString(R.string.app_update_to_use_the_wallpaper);
        builder.negativeText = context.getString(R.string.cancel);
        builder.positiveText = context.getString(R.string.update_now);
        builder.positiveListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                RateManager.getInstance().rate(context);
            }
        };
        builder.negativeListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        };
        CustomDialog popup = new CustomDialog(context, builder);
        // Shown directly with new CustomDialog(context, builder).show(), not through
        // showInActivity, which is why a Context is enough here.
        popup.show();
    }

    /**
     * 设置重置锁定时间弹窗
     *
     * @param dismissListener 关闭监听
     */
    public static void showRelockTimeDialog(final Activity activity, final DialogInterface.OnDismissListener dismissListener) {
        // Five preset labels in a fixed order: 0=30 s, 1=60 s, 2=180 s, 3=300 s, 4=600 s. The
        // switch in onOptionSelected and the preselect chain below use the same positions.
        List<String> data = new ArrayList<String>();
        data.add(String.format(activity.getResources().getString(R.string.dialog_custom_second), 30));
        data.add(String.format(activity.getResources().getString(R.string.dialog_custom_minutes), 1));
        data.add(String.format(activity.getResources().getString(R.string.dialog_custom_minutes), 3));
        data.add(String.format(activity.getResources().getString(R.string.dialog_custom_minutes), 5));
        data.add(String.format(activity.getResources().getString(R.string.dialog_custom_minutes), 10));

        ListPickerDialog dialog = new ListPickerDialog(activity, activity.getResources().getString(R.string.dialog_custom_time));
        dialog.setOnOptionSelectedListener(new ListPickerDialog.OnOptionSelectedListener() {
            @Override
            public void onOptionSelected(int position) {
                // An unexpected position leaves the delay untouched, but the code below still
                // persists it and closes.
                switch (position) {
                    case 0: //30 SECOND
                        LockManager.getInstance().setRelockDelay(30);
                        break;

                    case 1: //1min
                        LockManager.getInstance().setRelockDelay(60);
                        break;

                    case 2: //3min
                        LockManager.getInstance().setRelockDelay(60 * 3);
                        break;

                    case 3: //5min
                        LockManager.getInstance().setRelockDelay(60 * 5);
                        break;

                    case 4: //10min
                        LockManager.getInstance().setRelockDelay(60 * 10);
                        break;

                    default:
                        break;
                }
                // Persists whatever delay LockManager now holds, then closes through DialogManager
                // rather than through this dialog reference.
                AppLockPreferences.getInstance().setSaveCustomTimes(LockManager.getInstance().getRelockDelay());
                DialogManager.dismiss();
                if (dismissListener != null) {
                    // The listener is invoked by hand with a null DialogInterface, so any listener
                    // passed in must not rely on its argument.
                    dismissListener.onDismiss(null);
                }

            }
        });
        dialog.setOnDismissListener(dismissListener);
        long d = LockManager.getInstance().getRelockDelay();
        // Preselect: a delay not in the table, e.g. 120 s set through the custom time picker,
        // matches no branch and highlights the 30-second row.
        int checkedItem = 0;

        if (d == 30) {
            checkedItem = 0;
        } else if (d == 60) {
            checkedItem = 1;
        } else if (d == (60 * 3)) {
            checkedItem = 2;
        } else if (d == (60 * 5)) {
            checkedItem = 3;
        } else if (d == (60 * 10)) {
            checkedItem = 4;
        }
        dialog.setSelectedIndex(checkedItem);
        dialog.setItems(data);
        dialog.show();
    }

    /**
     * 显示删除所有数据的弹窗
     *
     * @param activity        Activity
     * @param confirmListener 点击确定的监听
     */
    public static void showDeleteAllDataDialog(final Activity activity, View.OnClickListener confirmListener) {
        // Bottom-aligned sheet; theme indices 0 and 1 keep the primary style, and any other index
        // switches to the secondary style.
        DialogConfig config = new DefaultDialogOptions(activity).setBottomAligned(true);
        int mode = ThemeStyleHelper.getThemeIndex(activity);
        config.setSecondaryStyle(mode != 0 && mode != 1);
        CustomDialog.Builder builder = createPopupWithOptions(activity, config);
        // The cancel and confirm views must keep the ids cancel and confirm, or findViewById
        // returns null and the setOnClickListener calls below throw.
        builder.contentView = View.inflate(activity, R.layout.dialog_delete_all_data, null);

        // Cancel closes through the static DialogManager, which needs no reference to the dialog
        // built here.
        builder.contentView.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogManager.dismiss();
            }
        });

        // Confirm runs only the caller's listener; nothing here dismisses on confirm, so that
        // listener must close the dialog itself if needed.
        builder.contentView.findViewById(R.id.confirm).setOnClickListener(confirmListener);

        builder.animationStyle = R.style.PopupAlphaAnim;

        // No dismissListener is set on this builder, unlike in showNewAppDialog.
        CustomDialog.showInActivity(activity, builder);
    }


    @SuppressLint("InflateParams")
    public static void showDeleteImageDialog(final Activity activity, View.OnClickListener confirmListener) {
        // Same flow as showDeleteAllDataDialog, but with the image-deletion layout inflated with a
        // null parent (hence the lint suppression).
        DialogConfig config = new DefaultDialogOptions(activity).setBottomAligned(true);
        int mode = ThemeStyleHelper.getThemeIndex(activity);
        config.setSecondaryStyle(mode != 0 && mode != 1);
        CustomDialog.Builder builder = createPopupWithOptions(activity, config);
        builder.contentView = LayoutInflater.from(activity).inflate(R.layout.dialog_delete_image, null);

        builder.contentView.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogManager.dismiss();
            }
        });

        // As above, confirm is left entirely to the caller, including dismissal.
        builder.contentView.findViewById(R.id.confirm).setOnClickListener(confirmListener);

        builder.animationStyle = R.style.PopupAlphaAnim;

        CustomDialog.showInActivity(activity, builder);
    }

    public static CustomDialog.Builder createPopupWithOptions(Context context, DialogConfig config) {
        // Shared builder for callers that adjust a DialogConfig first; it applies the same
        // transparent/bottom/default background choice as createPopup.
        CustomDialog.Builder builder = DialogUtils.createBuilder(context, config);
        builder.background = config.isBottomAligned() && config.isTransparent() ? new ColorDrawable(0) : DrawableUtils.getDrawable(context, config.isBottomAligned() ? R.drawable.bg_popup_window_2 : R.drawable.al_bg_popup_window);
        return builder;
    }

    public static CustomDialog.Builder createDialogWithOptions(Activity activity, DialogConfig options) {
        // Activity variant of createPopupWithOptions that also sets both title colours from
        // dialog_title_color.
        CustomDialog.Builder builder = DialogUtils.createBuilder(activity, options);
        // 设置弹窗背景
        builder.background = options.isBottomAligned() && options.isTransparent() ? new ColorDrawable(0) : DrawableUtils.getDrawable(activity, options.isBottomAligned() ? R.drawable.bg_popup_window_2 : R.drawable.al_bg_popup_window);
        builder.titleColor = builder.titleTextColor = activity.getResources().getColor(R.color.dialog_title_color);

        return builder;
    }


    /*
     * 新增应用弹窗
     */
    @SuppressLint("InflateParams")
    public static void showNewAppDialog(final Activity activity, DialogInterface.OnDismissListener dismissListener) {
        // On large screens the dialog moves to the bottom; otherwise the default alignment from
        // DefaultDialogOptions stays.
        DialogConfig options = new DefaultDialogOptions(activity);
        if (DialogFactory.isLargeScreen) {//大屏手机
            options.setBottomAligned(true);
        }

        // The background follows the options' bottom alignment chosen just above.
        CustomDialog.Builder builder = PopupDialogs.createPopupWithOptions(activity, options);
        builder.contentView = LayoutInflater.from(activity).inflate(R.layout.dialog_new_app_alter_remind, null);


        builder.contentView.findViewById(R.id.dialog_sure_bt).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The save_new_app_lock flag is stored as true before the dialog closes; this
                // button is the only place in this class that sets it.
                AppLockPreferences.getInstance().putBoolean("save_new_app_lock", true);
                DialogManager.dismiss();
            }
        });

        builder.dismissListener = dismissListener;

        CustomDialog.showInActivity(activity, builder);
    }

    public static void showPasswordTypeDialog(
            final Activity activity,
            ListPickerDialog.OnOptionSelectedListener optionListener,
            DialogInterface.OnDismissListener onDismissListener
    ) {

        // Three fixed entries, theme_pattern, digit_pin_4 and digit_pin_6; the selection is
        // handled entirely by optionListener.
        List<String> data = new ArrayList<>();
        data.add(activity.getResources().getString(R.string.theme_pattern));
        data.add(activity.getResources().getString(R.string.digit_pin_4));
        data.add(activity.getResources().getString(R.string.digit_pin_6));


        ListPickerDialog dialog = new ListPickerDialog(activity, activity.getResources().getString(R.string.password_type));
        dialog.setOnOptionSelectedListener(optionListener);
        dialog.setOnDismissListener(onDismissListener);

        int passwordModelType = LockThemeManager.getPasswordModelValue();
        // 当前已经选中
        int checkedItem = 0;
        // Model value 1000 highlights the digit_pin_4 row and 3000 the digit_pin_6 row; any other
        // value, e.g. 2000, falls back to row 0.
        if (passwordModelType == 1000) {
            checkedItem = 1;
        } else if (passwordModelType == 3000) {
            checkedItem = 2;
        }
        dialog.setSelectedIndex(checkedItem);
        dialog.setItems(data);
        dialog.show();
    }


    public static void showRelockDialog(final Activity activity, final DialogInterface.OnDismissListener dismissListener) {
        // Row order matches setLockType values 0, 1 and 2, which the preselect chain below also
        // assumes.
        List<String> data = new ArrayList<String>();
        data.add(activity.getResources().getString(R.string.setting_re_lock_after));
        data.add(activity.getResources().getString(R.string.setting_re_lock_after_screen));
        data.add(activity.getResources().getString(R.string.dialog_custom_time));

        ListPickerDialog dialog = new ListPickerDialog(activity, activity.getResources().getString(R.string.setting_re_lock_setting));
        dialog.setOnOptionSelectedListener(new ListPickerDialog.OnOptionSelectedListener() {
            @Override
            public void onOptionSelected(int position) {
                switch (position) {
                    case 0:
                        LockManager.getInstance().setLockType(0);
                        break;
                    case 1: //锁屏关闭后
                        LockManager.getInstance().setLockType(1);
                        break;
                    case 2:
                        // Display modes 1 and 2 offer a free time picker; other modes chain to the
                        // preset list in showRelockTimeDialog with the same dismiss listener.
                        int mode = DisplayMode.getMode();
                        if (mode == 1 || mode == 2) {
                            // The picker is built on the same activity and gets this dialog's
                            // dismiss listener, so the caller also hears when the picker closes.
                            CustomTimePickerDialog timePickerDialog = new CustomTimePickerDialog(activity);
                            timePickerDialog.setOnTimeSetListener(new CustomTimePickerDialog.OnTimeSetListener() {
                                @Override
                                public void onTimeSet(long totalSecond) {
                                    // Lock type 2 is written only once a time is confirmed, so
                                    // closing the picker keeps the previous type; totalSecond
                                    // becomes the relock delay and is persisted.
                                    LockManager.getInstance().setLockType(2);
                                    LockManager.getInstance().setRelockDelay(totalSecond);
                                    AppLockPreferences.getInstance().setSaveCustomTimes(LockManager.getInstance().getRelockDelay());
                                }
                            });
                            timePickerDialog.setOnDismissListener(dismissListener);
                            timePickerDialog.show();
                        } else {
                            // In this branch type 2 is set before the preset list opens, so it
                            // stays even if no time is picked.
                            LockManager.getInstance().setLockType(2);
                            showRelockTimeDialog(activity, dismissListener);
                        }
                        break;

                    default:
                        break;
                }

            }
        });
        dialog.setOnDismissListener(dismissListener);
        // Lock types outside 0 to 2 leave checkedItem at 0.
        int lockType = LockManager.getInstance().getLockType();
        int checkedItem = 0;

        if (lockType == 0) {
            checkedItem = 0;
        } else if (lockType == 1) {
            checkedItem = 1;
        } else if (lockType == 2) {
            checkedItem = 2;
        }
        dialog.setSelectedIndex(checkedItem);
        dialog.setItems(data);
        dialog.show();
    }

    /**
     * 选择重新锁定时间的弹出菜单
     */
    public static void showRelockTimePicker(final Context context, View anchor) {
        // Same five presets as showRelockTimeDialog, but shown as a popup anchored to a view
        // instead of a dialog.
        List<String> data = new ArrayList<String>();
        data.add(String.format(context.getResources().getString(R.string.dialog_custom_second), 30));
        data.add(String.format(context.getResources().getString(R.string.dialog_custom_minutes), 1));
        data.add(String.format(context.getResources().getString(R.string.dialog_custom_minutes), 3));
        data.add(String.format(context.getResources().getString(R.string.dialog_custom_minutes), 5));
        data.add(String.format(context.getResources().getString(R.string.dialog_custom_minutes), 10));
        // ReLockSettingsPopup receives the labels up front and asks for the highlighted row
        // through SelectedIndexProvider.
        ReLockSettingsPopup popup = new ReLockSettingsPopup(context, data);
        popup.setSelectedProvider(new ReLockSettingsPopup.SelectedIndexProvider() {
            @Override
            public int getSelectedIndex() {
                // The row is computed inside the provider callback rather than up front; unknown
                // delays such as 45 s map to row 0.
                long d = LockManager.getInstance().getRelockDelay();
                int checkedItem = 0;
                if (d == 30) {
                    checkedItem = 0;
                } else if (d == 60) {
                    checkedItem = 1;
                } else if (d == (60 * 3)) {
                    checkedItem = 2;
                } else if (d == (60 * 5)) {
                    checkedItem = 3;
                } else if (d == (60 * 10)) {
                    checkedItem = 4;
                }
                return checkedItem;
            }
        });
        // Selection uses the same index-to-seconds table as showRelockTimeDialog.
        popup.setItemSelectListener(new ReLockSettingsPopup.ItemSelectListener() {
            @Override
            public void onItemSelected(int index) {
                switch (index) {
                    case 0: //30 SECOND
                        LockManager.getInstance().setRelockDelay(30);
                        break;

                    case 1: //1min
                        LockManager.getInstance().setRelockDelay(60);
                        break;

                    case 2: //3min
                        LockManager.getInstance().setRelockDelay(60 * 3);
                        break;

                    case 3: //5min
                        LockManager.getInstance().setRelockDelay(60 * 5);
                        break;

                    case 4: //10min
                        LockManager.getInstance().setRelockDelay(60 * 10);
                        break;

                    default:
                        break;
                }
                // Every selection, including an out-of-range index, shows the saved tip and
                // persists the current delay.
                LockScreenController.getInstance().showTip(R.string.saved_successfully);
                AppLockPreferences.getInstance().setSaveCustomTimes(LockManager.getInstance().getRelockDelay());

            }
        });
        // Positioned relative to the anchor view passed by the caller.
        popup.showAt(anchor);

    }

    /**
     * 选择重新锁定方式的弹出菜单
     */
    public static void showRelockPicker(final Context context, final View anchor) {
        List<String> data = new ArrayList<String>();
        data.add(context.getResources().getString(R.string.setting_re_lock_after));
        data.add(context.getResources().getString(R.string.setting_re_lock_after_screen));
        // The third row uses setting_custom_time, unlike the dialog version's dialog_custom_time
        // label; indices still map to lock types 0 to 2.
        data.add(context.getResources().getString(R.string.setting_custom_time));
        ReLockSettingsPopup popup = new ReLockSettingsPopup(context, data);
        // As in the time popup, the highlighted row is computed in a callback from the current
        // lock type.
        popup.setSelectedProvider(new ReLockSettingsPopup.SelectedIndexProvider() {
            @Override
            public int getSelectedIndex() {
                int lockType = LockManager.getInstance().getLockType();
                int checkedItem = 0;

                if (lockType == 0) {
                    checkedItem = 0;
                } else if (lockType == 1) {
                    checkedItem = 1;
                } else if (lockType == 2) {
                    checkedItem = 2;
                } else {
                    // Unlike the other pickers, the fallback to row 0 is written out explicitly.
                    checkedItem = 0;
                }
                return checkedItem;
            }
        });
        popup.setItemSelectListener(new ReLockSettingsPopup.ItemSelectListener() {
            @Override
            public void onItemSelected(int index) {
                switch (index) {
                    case 0:
                        LockManager.getInstance().setLockType(0);
                        break;
                    case 1: //锁屏关闭后
                        LockManager.getInstance().setLockType(1);
                        break;
                    case 2:
                        // Custom time uses the same mode split as showRelockDialog, but here the
                        // time picker gets no dismiss listener and the fallback opens
                        // showRelockTimePicker.
                        int mode = DisplayMode.getMode();
                        if (mode == 1 || mode == 2) {
                            CustomTimePickerDialog timePickerDialog = new CustomTimePickerDialog(context);
                            timePickerDialog.setOnTimeSetListener(new CustomTimePickerDialog.OnTimeSetListener() {
                                @Override
                                public void onTimeSet(long totalSecond) {
                                    LockManager.getInstance().setLockType(2);
                                    LockManager.getInstance().setRelockDelay(totalSecond);
                                    AppLockPreferences.getInstance().setSaveCustomTimes(LockManager.getInstance().getRelockDelay());
                                }
                            });
                            timePickerDialog.show();
                        } else {
                            LockManager.getInstance().setLockType(2);
                            // The fallback popup is attached to the same anchor view.
                            PopupDialogs.showRelockTimePicker(context, anchor);
                        }
                        // Returning here skips the saved tip below; on the custom row the tip
                        // comes only from showRelockTimePicker, and the time-picker path shows
                        // none.
                        return;
                    default:
                        return;
                }
                // Reached only for rows 0 and 1.
                LockScreenController.getInstance().showTip(R.string.saved_successfully);
            }
        });
        popup.showAt(anchor);

    }


    @SuppressLint("InflateParams")
    public static void showSecretQuestionDialog(final Activity activity, DialogInterface.OnDismissListener onDismissListener) {
        // Shows only when no security question is stored (a missing key reads as empty); if one
        // exists, nothing is shown and onDismissListener is never called.
        String question = AppLockPreferences.getInstance().getString("save_secret_question", "");
        if (TextUtils.isEmpty(question)) {
            // Bottom-aligned sheet using dialog_set_security_question; its description text comes
            // from PermissionStringIds.
            DialogConfig options = new DefaultDialogOptions(activity).setBottomAligned(true);
            final CustomDialog.Builder builder = createPopupWithOptions(activity, options);
            builder.contentView = LayoutInflater.from(activity).inflate(R.layout.dialog_set_security_question, null);
            TextView describeTv = builder.contentView.findViewById(R.id.describe);
            describeTv.setText(PermissionStringIds.getSecurityQuestionDescribe());

            builder.contentView.findViewById(R.id.confirm).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Starts the password activity with the setting_secret_guard argument before
                    // closing the sheet.
                    ALPasswordActivity.start(activity, "setting_secret_guard");
                    DialogManager.dismiss();
                }
            });

            builder.contentView.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    DialogManager.dismiss();
                }
            });
            // Bottom gravity matches the bottom-aligned options set above.
            DialogUtils.show(activity, builder, onDismissListener, Gravity.BOTTOM, null);
        }
    }


    public static void showUnlockLimitDialog(final Activity activity, DialogInterface.OnDismissListener onDismissListener) {
        // Rows 0 to 4 correspond to capture error counts 1 to 5, in both the switch and the
        // preselect chain.
        List<String> data = new ArrayList<String>();
        data.add(String.format(activity.getResources().getString(R.string.anonymous_times), 1));
        data.add(String.format(activity.getResources().getString(R.string.anonymous_times), 2));
        data.add(String.format(activity.getResources().getString(R.string.anonymous_times), 3));
        data.add(String.format(activity.getResources().getString(R.string.anonymous_times), 4));
        data.add(String.format(activity.getResources().getString(R.string.anonymous_times), 5));

        final ListPickerDialog dialog = new ListPickerDialog(activity, activity.getResources().getString(R.string.unlock_limit));
        // The chosen count goes to LockScreenController; afterwards the relock delay is persisted
        // again and the dialog closes through DialogManager.
        dialog.setOnOptionSelectedListener(new ListPickerDialog.OnOptionSelectedListener() {
            @Override
            public void onOptionSelected(int position) {
                switch (position) {
                    case 0:
                        LockScreenController.getInstance().setCaptureErrorCount(1);
                        break;
                    case 1:
                        LockScreenController.getInstance().setCaptureErrorCount(2);
                        break;

                    case 2:
                        LockScreenController.getInstance().setCaptureErrorCount(3);
                        break;

                    case 3:
                        LockScreenController.getInstance().setCaptureErrorCount(4);
                        break;

                    case 4:
                        LockScreenController.getInstance().setCaptureErrorCount(5);
                        break;


                    default:
                        break;
                }
                AppLockPreferences.getInstance().setSaveCustomTimes(LockManager.getInstance().getRelockDelay());
                DialogManager.dismiss();

            }
        });

        dialog.setOnDismissListener(onDismissListener);

        // Counts outside 1 to 5, e.g. 0, leave row 0 (one attempt) highlighted.
        long d = LockScreenController.getInstance().getCaptureErrorCount();
        int checkedItem = 0;

        if (d == 1) {
            checkedItem = 0;
        } else if (d == 2) {
            checkedItem = 1;
        } else if (d == 3) {
            checkedItem = 2;
        } else if (d == 4) {
            checkedItem = 3;
        } else if (d == 5) {
            checkedItem = 4;
        }
        dialog.setSelectedIndex(checkedItem);
        dialog.setItems(data);
        dialog.show();
    }

    public static void showUninstallProtectionDialog(final Activity activity, final boolean isCancelModel) {
        DialogConfig options = new DefaultDialogOptions(activity);
        // Large screens get a bottom-aligned sheet, and the final show call then uses
        // Gravity.BOTTOM instead of CENTER.
        if (DialogFactory.isLargeScreen) {//大屏手机
            options.setBottomAligned(true);
        }

        final CustomDialog.Builder builder = PopupDialogs.createPopupWithOptions(activity, options);
        // Reuses the new-app reminder layout and overwrites its icon, title, body and button text
        // for uninstall protection.
        builder.contentView = View.inflate(activity, R.layout.dialog_new_app_alter_remind, null);

        AppCompatImageView alterIcon = builder.contentView.findViewById(R.id.app_alter_iv);
        alterIcon.setImageResource(R.drawable.ic_dialog_uninstall_protection);

        final TextView uninstallTitle = builder.contentView.findViewById(R.id.dialog_uninstall_title);
        // isCancelModel selects the turn-off texts; otherwise the enable texts are used, with the
        // app name formatted into the body.
        uninstallTitle.setText(isCancelModel ? activity.getResources().getString(R.string.dialog_uninstall_close_title)
                : activity.getResources().getString(R.string.get_app_message_permission));
        final TextView uninstallContent = builder.contentView.findViewById(R.id.dialog_uninstall_content);
        String appName = activity.getResources().getString(R.string.app_locker_name);
        uninstallContent.setText(isCancelModel ? activity.getResources().getString(R.string.dialog_uninstall_close_content)
                : String.format(activity.getResources().getString(R.string.dialog_uninstall_open_content), appName));

        final TextView uninstallSure = builder.contentView.findViewById(R.id.dialog_sure_bt);
        uninstallSure.setText(isCancelModel ? activity.getResources().getString(R.string.ok) : activity.getResources().getString(R.string.set_now));
        uninstallSure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // In cancel mode the button removes device-admin rights; otherwise it requests
                // them through the activity.
                if (isCancelModel) {
                    DeviceAdminManager.getInstance().removeAdmin();
                } else {
                    DeviceAdminManager.getInstance().requestAdmin(activity);
                }
                // dismissAndNotify receives the activity and builder, unlike the plain
                // DialogManager.dismiss used elsewhere.
                DialogManager.dismissAndNotify(activity, builder);
            }
        });

        DialogUtils.show(activity, builder, null, options.isBottomAligned() ? Gravity.BOTTOM : Gravity.CENTER, null);
    }


}
