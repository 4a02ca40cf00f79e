/*
 * Shows a short message in a non-focusable PopupWindow near the top of the screen, then hides it
 * one second later. The constructor builds the window and inflates its layout once, keeping a
 * reference to the message view. setMessage sets the text ahead of showAt. showAt places the popup
 * horizontally centred, 96dp from the top of the anchor's window, and schedules its dismissal.
 */
package app.lock.dialog;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import task.DelayedTaskScheduler;
import app.util.DensityUtil;

import locker.app.safe.applocker.R;

public class ToastPopup {

    private final PopupWindow popup;
    private final Context context;

    private TextView messageView;

    public ToastPopup(Context context) {
        this.context = context;
        popup = new PopupWindow(context);
        // Not focusable, so focus and key input stay with the window underneath.
        popup.setFocusable(false);
        popup.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Combined with the background drawable set above, this lets a touch outside the popup
        // dismiss it before the timer does.
        popup.setOutsideTouchable(true);
        // The popup sizes to its message.
        popup.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        popup.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        popup.setContentView(createContentView());
        popup.setAnimationStyle(R.style.PasswordOperationAnimationTheme);
    }

    @SuppressLint("InflateParams")
    private View createContentView() {
        View contentView = LayoutInflater.from(context).inflate(R.layout.dialog_toast, null);
        messageView = contentView.findViewById(R.id.massage);
        return contentView;
    }

    public int getGravity() {
        return Gravity.CENTER_HORIZONTAL | Gravity.TOP;
    }

    public void setMessage(int messageRes) {
        if (messageView != null) {
            messageView.setText(messageRes);
        }
    }

    public void showAt(View anchor) {
        // The 96dp offset is converted per screen, for example 288 px at 3x density.
        popup.showAtLocation(anchor, getGravity(), 0, DensityUtil.dp2px(context, 96f));
        // Dismissal is timed at 1000 ms from each showAt, with or without user interaction.
        DelayedTaskScheduler.schedule("DismissToastDialog", new Runnable() {
            @Override
            public void run() {
                popup.dismiss();
            }
        }, 1000L);
    }
}
