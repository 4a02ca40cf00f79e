/*
 * Recycler view holder for one notification row: bind fills the app icon, title, optional text and
 * formatted time from a NotificationInfo. A tap on the content view goes to the listener set
 * through setListener, together with the bound position and item.
 */
package ui.holders;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.RecyclerView;

import app.applock.AppLockHelper;

import listener.NotificationListener;

import com.prisario.lock.entity.NotificationInfo;

import locker.app.safe.applocker.R;

public class NotificationHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
    private final AppCompatImageView iconView;
    private final TextView titleView;
    private final TextView describeView;
    private final TextView timeView;
    private NotificationListener listener;
    private NotificationInfo notificationInfo;
    private int position;

    public NotificationHolder(View itemView) {
        super(itemView);
        // Only the content child gets the click handler, so taps elsewhere in the row are not
        // reported.
        itemView.findViewById(R.id.content).setOnClickListener(this);
        iconView = itemView.findViewById(R.id.icon);
        titleView = itemView.findViewById(R.id.title);
        describeView = itemView.findViewById(R.id.describe);
        timeView = itemView.findViewById(R.id.time);
    }

    public void bind(int position, NotificationInfo notificationInfo) {
        this.position = position;
        this.notificationInfo = notificationInfo;
        iconView.setImageDrawable(AppLockHelper.getAppIcon(itemView.getContext(), notificationInfo.getPackageName()));
        titleView.setText(notificationInfo.getTitle());
        String text = notificationInfo.getText();
        // Empty or null text hides the description line. Otherwise visibility is set back to
        // VISIBLE, because a recycled holder may still carry GONE from an earlier row.
        if (TextUtils.isEmpty(text)) {
            describeView.setVisibility(View.GONE);
        } else {
            describeView.setVisibility(View.VISIBLE);
            describeView.setText(text);
        }
        timeView.setText(AppLockHelper.formatTime(notificationInfo.getTime()));
    }

    public void setListener(NotificationListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        // Taps that happen before setListener is called are dropped.
        if (listener != null) {
            listener.onNotificationClick(v, position, notificationInfo);
        }
    }
}
