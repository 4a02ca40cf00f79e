/*
 * Shows bottom-anchored dialogs that describe one app or APK entry with its name, formatted size,
 * modified time, and either its path or a clickable APK icon. Both public methods build the dialog
 * through DialogFactory and fill it from createAppInfoView. When OK is pressed they call
 * DialogManager.dismissAll, and then report a selection change to the listener only if the entry
 * is not already selected. showCopiedAppDialog differs in that it shows a copy whose time is
 * reread from disk. While the dialog is up, theme changes are forwarded to the activity's
 * applyTheme.
 */
package app.cleandialog;

import android.content.DialogInterface;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.prisario.deepcleanmodel.R;
import com.prisario.deepcleanmodel.base.BaseActivity;
import com.prisario.deepcleanmodel.model.entity.AppInfo;
import com.prisario.deepcleanmodel.view.SelectBox;

import java.io.File;

import baselib.DateFormatUtils;

import callback.ThemeCallback;

import cleanutil.FileOpener;
import cleanutil.FormatUtils;
import cleanutil.ImageLoader;

import customdialog.CustomDialog;
import customdialog.DialogManager;

import dialogconfig.DefaultDialogOptions;

import uikit.DialogUtils;

public class AppDeleteDialogs {

    /**
     * Calls the same DialogManager.dismissAll that DialogHelper and ExitConfirmDialog use, so this
     * class keeps no dialog reference of its own.
     */
    public static void dismiss() {

        DialogManager.dismissAll();

    }

    /**
     * Fills the dialog_file_info layout. Entries of type TYPE_APK get apk_layout with an icon that
     * opens the file through FileOpener when tapped, and path_layout is hidden. Every other type
     * gets the path row instead of the icon block.
     */
    private static View createAppInfoView(final BaseActivity activity, final AppInfo appInfo) {
        View view = activity.getLayoutInflater().inflate(R.layout.dialog_file_info, null);
        TextView name = view.findViewById(R.id.file_name);
        TextView appSize = view.findViewById(R.id.file_size);
        TextView updateTime = view.findViewById(R.id.file_time);
        TextView pathText = view.findViewById(R.id.file_path);
        name.setText(appInfo.getName());
        appSize.setText(FormatUtils.formatSize(appInfo.getSize()));
        // The modified time is passed with a null second argument, and DateFormatUtils decides how
        // to format it.
        updateTime.setText(DateFormatUtils.format(appInfo.getModifiedTime(), null));
        pathText.setText(appInfo.getPath());
        if (appInfo.getType() == AppInfo.TYPE_APK) {
            view.findViewById(R.id.apk_layout).setVisibility(View.VISIBLE);
            view.findViewById(R.id.path_layout).setVisibility(View.GONE);
            view.findViewById(R.id.apk_title);
            ImageView appIcon = view.findViewById(R.id.apk_icon);
            appIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    FileOpener.open(activity, appInfo);
                }
            });
            // The icon is read from the APK at the entry's path, and apk_placeholder shows until
            // it loads.
            ImageLoader.loadApkIcon(appIcon, appInfo.getPath(), R.drawable.apk_placeholder);
        } else {
            view.findViewById(R.id.apk_layout).setVisibility(View.GONE);
            view.findViewById(R.id.path_layout).setVisibility(View.VISIBLE);
        }
        return view;
    }

    /**
     * A null info returns before any dialog is built, so nothing is shown. A null listener is
     * allowed, because the OK handler checks it.
     */
    public static void showDeleteConfirm(final BaseActivity activity, final AppInfo info, final SelectBox.OnSelectChangedListener listener) {
        if (info == null) {
            return;
        }
        final CustomDialog.Builder builder =           DialogFactory.buildDefaultDialog(activity, new DefaultDialogOptions(activity).setTransparentEnabled(true));
        builder.contentView = createAppInfoView(activity, info);
        builder.positiveText = activity.getResources().getString(R.string.ok);
        builder.positiveListener = new  DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Dismissing comes first, so the dialog closes even when the handler returns early
                // or has no listener to call.
                dismiss();
                // For an entry that is already selected, OK only closes the dialog. The listener
                // is told of a change to selected (true) only when the entry was not selected.
                if (info.isSelected()) {
                    return;
                }
                if (listener != null) {
                    listener.onSelectChanged(null, true, true);
                }
            }
        };
        // The null argument and Gravity.BOTTOM anchor the dialog at the bottom of the screen.
        // isEnabled returning true lets theme changes reach activity.applyTheme.
        DialogUtils.show(activity, builder, null, Gravity.BOTTOM,   new ThemeCallback() {
            @Override
            public boolean isEnabled() {
                return true;
            }

            @Override
            public void onThemeChanged(int theme) {
                activity.applyTheme(theme);
            }
        });
    }

    public static void showCopiedAppDialog(final BaseActivity activity, final AppInfo appInfo, final SelectBox.OnSelectChangedListener listener) {

        if (appInfo == null) {
            return;
        }

        // The dialog works on a copy, so refreshing the time from disk leaves the caller's appInfo
        // unchanged. Selection state is not copied, so the OK button reads appInfo.isSelected(),
        // not the state of the new object.
        final AppInfo copy = new AppInfo();
        copy.setName(appInfo.getName());
        copy.setSize(appInfo.getSize());
        copy.setPath(appInfo.getPath());
        File file = new File(appInfo.getPath());
        // When the file exists, the time shown comes from File.lastModified in milliseconds. When
        // it is missing, the stored time is used. For example, a deleted APK still shows the time
        // held in appInfo.
        copy.setModifiedTime(file.exists() ? file.lastModified() : appInfo.getModifiedTime());
        copy.setType(appInfo.getType());
        final CustomDialog.Builder builder =           DialogFactory.buildDefaultDialog(activity, new DefaultDialogOptions(activity).setTransparentEnabled(true));
        builder.contentView = createAppInfoView(activity, copy);
        builder.positiveText = activity.getResources().getString(R.string.ok);
        builder.positiveListener
                = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dismiss();
                if (appInfo.isSelected()) {
                    return;
                }
                if (listener != null) {
                    listener.onSelectChanged(null, true, true);
                }
            }
        };
        DialogUtils.show(activity, builder, null, Gravity.BOTTOM,   new ThemeCallback() {
            @Override
            public boolean isEnabled() {
                return true;
            }

            @Override
            public void onThemeChanged(int theme) {
                activity.applyTheme(theme);
            }
        });
    }

}
