/*
 * Builds the content view for the scope authorization screen and restores that screen's window
 * once authorization finishes. createContentView inflates the layout and styles it by
 * DialogFactory.isPopupStyle and DisplayMode.getMode(). It wires the grant and cancel buttons to
 * the runnables that ActivityScopeAccredit passes in. The static scopeTag is set through
 * setScopeTag and is read only while the description text is built, so it must be set before the
 * view is created and applies to every later view until it changes.
 */
package app.applock;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.prisario.file.dialog.ActivityScopeAccredit;
import com.prisario.file.entity.OperationParam;

import util.AccreditUtils;
import m7.ScopeAccreditListener;
import app.ui.DialogFactory;

import locker.app.safe.applocker.R;

/**
 * 申请所有文件管理权限界面
 */

public class AllFilesAccessAccreditor implements ScopeAccreditListener {
    /**范围申请界面对应的TAG*/
    private static String scopeTag = "PrivateGallery";

    /**
     * In popup style, the outer background layout gets the popup drawable and equal margins on all
     * four sides, and the inner content stays transparent. Otherwise the content layout carries
     * the drawn shape and the outer background is transparent.
     */
    @Override
    public View createContentView(ActivityScopeAccredit activity, Runnable confirmCallback, Runnable cancelCallback) {
        View view = View.inflate(activity, R.layout.activity_scope_accredit, null);
        View contentLayout = view.findViewById(R.id.content_layout);
        View backgroundLayout = view.findViewById(R.id.background_layout);
        if (DialogFactory.isPopupStyle) {
            contentLayout.setBackground(new ColorDrawable(Color.TRANSPARENT));
            backgroundLayout.setBackgroundResource(R.drawable.al_bg_popup_window);
            // 背景调整四边外边距
            ViewGroup.LayoutParams layoutParams = backgroundLayout.getLayoutParams();
            // Margins are applied only when the parent gave LinearLayout params; any other params
            // type leaves the background layout as inflated. Setting the params again afterwards
            // makes the view pick up the edited margins.
            if (layoutParams instanceof LinearLayout.LayoutParams) {
                LinearLayout.LayoutParams layoutParams_ = (LinearLayout.LayoutParams) layoutParams;
                int spacing = DialogFactory.getPopupMargin();
                layoutParams_.leftMargin = spacing;
                layoutParams_.topMargin = spacing;
                layoutParams_.rightMargin = spacing;
                layoutParams_.bottomMargin = spacing;
                backgroundLayout.setLayoutParams(layoutParams);
            }
        } else {
            contentLayout.setBackgroundResource(R.drawable.shape_scope_content_background);
            backgroundLayout.setBackground(new ColorDrawable(Color.TRANSPARENT));
        }
        // 描述部分
        TextView describe = (TextView) view.findViewById(R.id.describe);
        // Only the exact tag PrivateGallery selects the private gallery text; any other tag,
        // including null, selects the other string. In both cases the app name resource fills the
        // format placeholder.
        String body = String.format(activity.getResources().getString("PrivateGallery".equals(scopeTag) ? R.string
                        .all_files_access_permission_private_gallery :
                        R.string.all_files_access_permission_clean), activity.getResources().getString(R.string.app_locker_name));
        describe.setText(body);
        // 授予按钮部分
        TextView textV = (TextView) view.findViewById(R.id.dialog_bottom_button_confirm);
        textV.setTextColor(DialogFactory.getConfirmTextColor());
        textV.setBackgroundResource(R.drawable.ripple_scope_confirm_btn_background);
        textV.setText(R.string.grant);
        textV.setOnClickListener((View v) -> runCallback(confirmCallback, v));
        // 取消按钮部分
        TextView cancel = (TextView) view.findViewById(R.id.dialog_bottom_button_cancel);
        // Modes 0 and 1 differ only in the flag passed to the cancel colour and background
        // getters. Mode 2 changes only the text colour and keeps the layout's background, and any
        // other mode keeps both from the layout.
        switch (DisplayMode.getMode()) {
            case 0:
                cancel.setTextColor(DialogFactory.getCancelTextColor(false));
                cancel.setBackground(DialogFactory.getCancelBackground(false));
                break;
            case 1:
                cancel.setTextColor(DialogFactory.getCancelTextColor(true));
                cancel.setBackground(DialogFactory.getCancelBackground(true));
                break;
            case 2:
                cancel.setTextColor(DialogFactory.getSecondaryTextColor(true));
                break;
            default:
                break;
        }
        cancel.setText(R.string.cancel);
        cancel.setOnClickListener((View v) -> runCancelCallback(cancelCallback, v));
        return view;
    }

    private static void runCallback(Runnable callback, View v) {
        callback.run();
    }

    private static void runCancelCallback(Runnable callback, View v) {
        callback.run();
    }

    @Override
    public void onStateChanged(ActivityScopeAccredit activity, boolean isPlay) {

    }

    /**
     * Runs after authorization completes. The dim-behind flag is cleared first, then AccreditUtils
     * resets the window and its system bar style.
     */
    @Override
    public void onAccreditDone(ActivityScopeAccredit activity, OperationParam operationParam) {
        // 清除背景变暗标记.
        activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        AccreditUtils.initWindow(activity);
        AccreditUtils.setSystemBarStyle(activity, false, 0, false, 0);
    }

    /**当前弹出范围授权页面所属的TAG*/
    public static void setScopeTag(String tag) {
        // Writes the shared static tag, so the choice affects every instance and every later
        // createContentView call.
        AllFilesAccessAccreditor.scopeTag = tag;
    }
}
