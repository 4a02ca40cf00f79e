/*
 * Shows a small fingerprint prompt whose icon tint reports each verification result. The
 * constructor inflates the view, which also sets the icon field, then styles the window and raises
 * it to an overlay type when overlay permission is held. setVerifyState tints the icon and, after
 * a failure, schedules the shared reset task to restore the grey tint one second later. The cancel
 * button closes the dialog and stops fingerprint listening.
 */
package app.lock.dialog;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatImageView;

import fingerprint.FingerprintManager;
import app.applock.VipManager;
import app.util.ScreenUtils;
import util.DelayExecutor;

import locker.app.safe.applocker.R;

public class FingerprintDialog {
    private final Context context;
    private final AlertDialog dialog;
    private AppCompatImageView icon;
    private final int themeColor;
    private final int errorColor;
    // Restores the neutral icon tint after an error was shown.
    private final Runnable resetIconColorTask = new Runnable() {
        @Override
        public void run() {
            icon.setColorFilter(0xFF999999, PorterDuff.Mode.SRC_IN);
        }
    };

    public FingerprintDialog(Context context) {
        this.context = context;
        AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.DialogStyle);
        // createView runs here and assigns icon before the dialog exists.
        builder.setView(createView());
        dialog = builder.create();
        dialog.setCanceledOnTouchOutside(false);
        Window window = dialog.getWindow();
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            WindowManager.LayoutParams params = window.getAttributes();
            params.gravity = Gravity.CENTER;
            params.dimAmount = 0.3f;
            // Without overlay permission the window keeps the dialog's default type.
            if (VipManager.hasOverlayPermission()) {
                params.type = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                        ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
                        : WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
            }
            params.flags |= WindowManager.LayoutParams.FLAG_DIM_BEHIND;
            window.setAttributes(params);
        }

        themeColor = context.getResources().getColor(R.color.theme_color);
        errorColor = context.getResources().getColor(R.color.pu_error_color);
    }

    private View createView() {
        View root = View.inflate(context, R.layout.dialog_fingerprint_verification, null);
        icon = root.findViewById(R.id.icon);
        root.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismissDialog();
                // Listening is stopped as well as the dialog closed, so cancelling ends the
                // fingerprint session.
                FingerprintManager.getInstance().stopListening();
            }
        });
        return root;
    }

    public void dismissDialog() {
        if (dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    public boolean isShowing() {
        return dialog.isShowing();
    }

    public void setVerifyState(boolean success) {
        if (icon == null) {
            return;
        }
        // A pending reset is removed first, so a success right after a failure keeps its theme
        // tint instead of being turned grey when the old task fires.
        DelayExecutor.getInstance().removeCallbacks(resetIconColorTask);
        if (success) {
            icon.setColorFilter(themeColor, PorterDuff.Mode.SRC_IN);
        } else {
            icon.setColorFilter(errorColor, PorterDuff.Mode.SRC_IN);
            // Each failure restarts the one-second timer, because the earlier task was removed
            // above.
            DelayExecutor.getInstance().postDelayed(resetIconColorTask, 1000);
        }
    }

    public void adjustWidth() {
        Window window = dialog.getWindow();
        if (window != null) {
            WindowManager.LayoutParams params = window.getAttributes();
            params.height = WindowManager.LayoutParams.WRAP_CONTENT;
            // The height wraps the content and the width is 90% of the screen, for example 972 px
            // on a 1080 px screen; show calls this after dialog.show().
            params.width = (int) (ScreenUtils.getScreenWidth(context) * 0.9f);
            window.setAttributes(params);
        }
    }

    public void show() {
        // Calling show on an open dialog is a no-op.
        if (isShowing()) return;
        dialog.show();
        adjustWidth();
    }
}
