/*
 * Shows a bottom dialog comparing an image's original size with an estimate of its compressed
 * size. The estimate is fixed at 22% of the original. The same image file loads into both image
 * views, at full screen width and at 47% of it. The got_it button calls DialogManager.dismissAll.
 */
package app.cleandialog;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.prisario.deepcleanmodel.R;
import com.prisario.deepcleanmodel.base.BaseActivity;
import com.prisario.deepcleanmodel.model.entity.AppInfo;

import app.util.ScreenUtils;

import callback.ThemeCallback;

import cleanutil.FormatUtils;
import cleanutil.ImageLoader;

import customdialog.CustomDialog;
import customdialog.DialogManager;

import dialogconfig.DefaultDialogOptions;

import uikit.DialogUtils;

public class ImagePreviewDialog {

    private static View createImagePreviewView(Activity activity, AppInfo info) {
        // A null info is swapped for an empty AppInfo so the getters below can be called. The
        // sizes and path shown then come from AppInfo's defaults.
        if (info == null) {
            info = new AppInfo();
        }
        View view = activity.getLayoutInflater().inflate(R.layout.dialog_image_compress, null);
        TextView before = view.findViewById(R.id.original_size);
        TextView after = view.findViewById(R.id.compressed_size);
        before.setText(FormatUtils.formatSize(info.getSize()));
        // The estimate multiplies by 0.22f and truncates. For example, 1,000,000 bytes becomes
        // 220,000.
        after.setText(FormatUtils.formatSize((long) (info.getSize() * 0.22f)));
        ImageView beforeImage = view.findViewById(R.id.original_image);
        ImageView afterImage = view.findViewById(R.id.compressed_image);
        int screenWidth = ScreenUtils.getScreenWidth(activity);
        ImageLoader.loadImage(beforeImage, info.getPath(), screenWidth, R.drawable.image_placeholder);
        // The second view is loaded at 47% of the screen width. On a 1080-pixel screen that is
        // 1080 × 0.470 = 507.6, truncated to 507.
        ImageLoader.loadImage(afterImage, info.getPath(), (int) (screenWidth * 0.470f), R.drawable.image_placeholder);
        return view;
    }

    public static void showImagePreview(final BaseActivity activity, AppInfo info) {
        // info is not null-checked here, because createImagePreviewView handles null.
        final CustomDialog.Builder builder =           DialogFactory.buildDefaultDialog(activity, new DefaultDialogOptions(activity).setTransparentEnabled(true));
        builder.contentView = createImagePreviewView(activity, info);
        builder.positiveText = activity.getResources().getString(R.string.got_it);
        builder.positiveListener
                = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                DialogManager.dismissAll();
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
