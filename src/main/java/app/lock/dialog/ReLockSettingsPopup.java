/*
 * Shows a list of string options in a PopupWindow just below an anchor view and aligned to the
 * right edge of the screen, with a check mark on the row the caller reports as selected. showAt
 * builds a fresh RecyclerView and adapter on every call, and the rows read the shared items list,
 * selectedProvider and itemSelectListener. A row tap passes its position to the listener, redraws
 * the old and new rows, then closes the popup after a short delay. The caller owns the selection:
 * the popup only asks SelectedIndexProvider for it and never stores it.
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

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import app.util.ScreenUtils;

import locker.app.safe.applocker.R;

import task.DelayedTaskScheduler;

public class ReLockSettingsPopup {
    private final PopupWindow popupWindow;
    private final List<String> items;
    private final Context context;
    private ItemSelectListener itemSelectListener;
    private SelectedIndexProvider selectedProvider;
    private ItemAdapter adapter;

    public ReLockSettingsPopup(Context context, List<String> items) {
        this.context = context;
        // The list is kept as given, so changes the caller makes to it appear the next time rows
        // are bound.
        this.items = items;
        popupWindow = new PopupWindow(context);
        popupWindow.setFocusable(true);
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        popupWindow.setOutsideTouchable(true);
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // No dismiss callback is attached.
            }
        });
        popupWindow.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setFocusable(false);
    }

    @SuppressLint("InflateParams")
    private View createContentView() {
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_re_lock_settings, null);
        RecyclerView recyclerView = view.findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        // Each call creates a new adapter, and the adapter field always refers to the one in the
        // most recent content view.
        recyclerView.setAdapter(adapter = new ItemAdapter());
        return view;
    }

    public int getGravity() {
        return Gravity.START | Gravity.TOP;
    }

    /**
     * Returns the screen position of the anchor's bottom-right corner; showAt uses only the y
     * value.
     */
    public int[] getAnchorLocation(View anchor) {
        int[] loc = new int[2];
        anchor.getLocationOnScreen(loc);
        loc[0] += anchor.getWidth();
        loc[1] += anchor.getHeight();
        return loc;
    }

    public void setSelectedProvider(SelectedIndexProvider selectedProvider) {
        this.selectedProvider = selectedProvider;
    }

    public void setItemSelectListener(ItemSelectListener listener) {
        itemSelectListener = listener;
    }

    public void showAt(View anchor) {
        View contentView = createContentView();
        // Full-screen and hidden-navigation flags are applied to the popup content, so showing it
        // does not bring back the system bars.
        contentView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        popupWindow.setContentView(contentView);
        int[] loc = getAnchorLocation(anchor);
        // Measuring with unspecified specs and laying the view out by hand gives it a real width
        // before it is shown, which the x offset below needs.
        contentView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        contentView.layout(0, 0, contentView.getMeasuredWidth(), contentView.getMeasuredHeight());
        // With START|TOP gravity, x = screen width minus content width puts the popup's right edge
        // on the screen edge, and y puts its top at the anchor's bottom; for a 1080 px screen, a
        // 400 px popup and a 48 px tall anchor at y 200, the popup sits at (680, 248).
        popupWindow.showAtLocation(anchor, getGravity(),
                ScreenUtils.getScreenWidth(context) - contentView.getWidth(), loc[1]);
    }

    public interface ItemSelectListener {
        void onItemSelected(int position);
    }

    public interface DismissCallback {

    }

    public interface SelectedIndexProvider {
        int getSelectedIndex();
    }

    public class ItemAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        @Override
        public int getItemCount() {
            // One row per string, in list order.
            return items.size();
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            if (holder instanceof ItemViewHolder) {
                ((ItemViewHolder) holder).bind(items.get(position));
            }
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(context)
                    .inflate(R.layout.item_re_lock_settings, parent, false);
            return new ItemViewHolder(itemView);
        }
    }

    public class ItemViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private final TextView title;
        private final AppCompatImageView check;

        public ItemViewHolder(@NonNull View itemView) {
            super(itemView);
            itemView.setOnClickListener(this);
            title = itemView.findViewById(R.id.title);
            check = itemView.findViewById(R.id.check);
        }

        public void bind(String text) {
            title.setText(text);
            // A row is checked only when a provider is set and its index equals this row's
            // position; with no provider, no row is checked.
            check.setSelected(
                    selectedProvider != null
                            && selectedProvider.getSelectedIndex() == getAdapterPosition()
            );
        }

        @Override
        public void onClick(View v) {
            if (adapter != null) {
                // The old index is read before the listener runs, so both the previous and the
                // tapped row are redrawn; tapping row 2 while row 0 was selected refreshes rows 0
                // and 2.
                int lastSelectedIndex = selectedProvider.getSelectedIndex();
                if (itemSelectListener != null) {
                    itemSelectListener.onItemSelected(getAdapterPosition());
                }
                adapter.notifyItemChanged(lastSelectedIndex);
                adapter.notifyItemChanged(getAdapterPosition());
            }
            // The popup closes 300 ms later under a named task, leaving time for the redrawn check
            // mark to show before it goes.
            DelayedTaskScheduler.schedule("DismissReLockSettingsDialog", new Runnable() {
                @Override
                public void run() {
                    popupWindow.dismiss();
                }
            }, 300);
        }
    }
}
