/*
 * Null-tolerant helpers that set a background, image, click listener, progress, text or visibility
 * on a view. Each one returns without effect when the view is null, so callers need no null check
 * of their own.
 */
package app.applock;

import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;

import com.prisario.lock.view.RiskReminderProgressBase;

public class ViewUtils {
    public static void setBackgroundRes(View view, int resId) {
        if (view == null) {
            return;
        }
        view.setBackgroundResource(resId);
    }

    public static void setImageRes(AppCompatImageView appCompatImageView, int resId) {
        if (appCompatImageView == null) {
            return;
        }
        appCompatImageView.setImageResource(resId);
    }

    public static void setClickListener(View view, View.OnClickListener onClickListener) {
        if (view == null) {
            return;
        }
        view.setOnClickListener(onClickListener);
    }

    /**
     * progress and max are passed through unchanged; any scaling between them is left to the
     * progress view.
     */
    public static void setRiskProgress(RiskReminderProgressBase riskReminderProgressBase, long progress, long max) {
        if (riskReminderProgressBase == null) {
            return;
        }
        riskReminderProgressBase.setProgress(progress, max);
    }

    public static void setTextValue(TextView textView, String text) {
        if (textView == null) {
            return;
        }
        textView.setText(text);
    }

    public static void setViewVisibility(View view, int visibility) {
        if (view == null) {
            return;
        }
        view.setVisibility(visibility);
    }
}
