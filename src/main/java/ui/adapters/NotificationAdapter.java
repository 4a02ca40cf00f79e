/*
 * Binds notification rows straight from the static NotificationRepository.notifications list and
 * keeps no copy of its own, so both the count and the contents follow that shared list. The
 * listener is handed to each holder when the holder is created.
 */
package ui.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import util.CollectionUtils;

import locker.app.safe.applocker.R;

import data.NotificationRepository;

import listener.NotificationListener;

import ui.holders.NotificationHolder;

public class NotificationAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private final Context context;
    /**
     * Read only in onCreateViewHolder, so setListener must come before rows are created; holders
     * that already exist keep the old value.
     */
    private NotificationListener listener;

    public NotificationAdapter(final Context context) {
        this.context = context;
    }

    @Override
    public int getItemCount() {
        return CollectionUtils.size(NotificationRepository.notifications);
    }

    public void setListener(final NotificationListener listener) {
        this.listener = listener;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof NotificationHolder) {
            // Skips positions outside the shared list's current size, which can change between
            // layout and bind.
            if (position < 0 || position >= getItemCount()) {
                return;
            }
            ((NotificationHolder) holder).bind(position, NotificationRepository.notifications.get(position));
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_notification, parent, false);
        NotificationHolder holder = new NotificationHolder(view);
        holder.setListener(listener);
        return holder;
    }
}
