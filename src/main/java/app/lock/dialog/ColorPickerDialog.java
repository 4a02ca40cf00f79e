/*
 * Presents a 4-column grid of sixteen wallpaper thumbnails in an AlertDialog and hands the picked
 * ThemeItem to the caller's ThemePickListener. The dialog sits between the caller and its grid:
 * ColorAdapter, and each ColorViewHolder it creates, get the dialog itself as listener. A tap
 * therefore goes from the holder to onItemPicked, then to the caller's listener, and then the
 * dialog dismisses. Highlighting runs the other way: each holder asks the dialog, which asks the
 * caller, for the selected key. Thumbnails and ThemeItems are paired by array index.
 */
package app.lock.dialog;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.listener.ThemePickListener;
import entity.ThemeItem;
import app.util.ScreenUtils;

import locker.app.safe.applocker.R;

public class ColorPickerDialog implements View.OnClickListener, ThemePickListener {

    private final Activity activity;
    private final ThemePickListener listener;
    private final AlertDialog dialog;
    /**
     * Built in the constructor with keys "0001" to "0016" under the given directory and prefix.
     * Entry i is shown with WALLPAPER_THUMBS[i].
     */
    public final ThemeItem[] items;

    /**
     * One grid cell. The whole item view is the click target, and bind sets the selected and vip
     * markers from the item.
     */
    public static class ColorViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private ThemeItem item;
        private ThemePickListener listener;
        private final AppCompatImageView thumbView;
        private final View selectedView;
        private final View vipView;

        public ColorViewHolder(View view) {
            super(view);
            view.setOnClickListener(this);
            this.thumbView = view.findViewById(R.id.image);
            this.selectedView = view.findViewById(R.id.selected);
            this.vipView = view.findViewById(R.id.vip);
        }

        /**
         * The selected marker appears only when the item's key equals the key reported through the
         * listener, and equals is called on item.getKey(), so that key must be non-null.
         */
        public void bind(int thumb, ThemeItem item) {
            this.item = item;
            this.thumbView.setImageResource(thumb);
            this.selectedView.setVisibility(item.getKey().equals(getSelectedKey()) ? View.VISIBLE : View.GONE);
            this.vipView.setVisibility(item.isVip() ? View.VISIBLE : View.GONE);
        }

        public String getSelectedKey() {
            return listener == null ? "" : listener.getSelectedKey();
        }

        public void setListener(ThemePickListener listener) {
            this.listener = listener;
        }

        /**
         * Reports the item from the most recent bind, so a recycled holder reports the item at its
         * current position.
         */
        @Override
        public void onClick(View v) {
            if (listener != null) {
                listener.onItemPicked(v, item);
            }
        }
    }

    /**
     * getItemCount uses thumbs, so items must have at least as many entries, because each position
     * indexes both arrays.
     */
    public static class ColorAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private ThemePickListener listener;
        private final int[] thumbs;
        private final ThemeItem[] items;
        private final Context context;

        public ColorAdapter(Context context, int[] thumbs, ThemeItem[] items) {
            this.thumbs = thumbs;
            this.items = items;
            this.context = context;
        }

        @Override
        public int getItemCount() {
            return thumbs.length;
        }

        public int getItemLayoutId() {
            return R.layout.item_color_background;
        }

        /**
         * Must be called before the RecyclerView creates holders. onCreateViewHolder copies the
         * listener into each new holder, and later calls do not reach holders that already exist.
         */
        public void setListener(ThemePickListener listener) {
            this.listener = listener;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            if (holder instanceof ColorViewHolder) {
                ((ColorViewHolder) holder).bind(thumbs[position], items[position]);
            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(context).inflate(getItemLayoutId(), parent, false);
            ColorViewHolder holder = new ColorViewHolder(view);
            holder.setListener(listener);
            return holder;
        }
    }

    /**
     * Sixteen entries, matching the sixteen items built in the constructor. Order matters because
     * index i pairs this thumbnail with items[i].
     */
    public static final int[] WALLPAPER_THUMBS = new int[]{
            R.drawable.wallpaper_thumb_0001,
            R.drawable.wallpaper_thumb_0002,
            R.drawable.wallpaper_thumb_0003,
            R.drawable.wallpaper_thumb_0004,
            R.drawable.wallpaper_thumb_0005,
            R.drawable.wallpaper_thumb_0006,
            R.drawable.wallpaper_thumb_0007,
            R.drawable.wallpaper_thumb_0008,
            R.drawable.wallpaper_thumb_0009,
            R.drawable.wallpaper_thumb_0010,
            R.drawable.wallpaper_thumb_0011,
            R.drawable.wallpaper_thumb_0012,
            R.drawable.wallpaper_thumb_0013,
            R.drawable.wallpaper_thumb_0014,
            R.drawable.wallpaper_thumb_0015,
            R.drawable.wallpaper_thumb_0016
    };

    @SuppressLint("InflateParams")
    public ColorPickerDialog(Activity activity, String pictureDir, String picturePrefix, ThemePickListener listener) {
        this.activity = activity;
        this.listener = listener;
        this.items = new ThemeItem[]{
                new ThemeItem(pictureDir, picturePrefix, "0001"),
                new ThemeItem(pictureDir, picturePrefix, "0002"),
                new ThemeItem(pictureDir, picturePrefix, "0003"),
                new ThemeItem(pictureDir, picturePrefix, "0004"),
                new ThemeItem(pictureDir, picturePrefix, "0005"),
                new ThemeItem(pictureDir, picturePrefix, "0006"),
                new ThemeItem(pictureDir, picturePrefix, "0007"),
                new ThemeItem(pictureDir, picturePrefix, "0008"),
                new ThemeItem(pictureDir, picturePrefix, "0009"),
                new ThemeItem(pictureDir, picturePrefix, "0010"),
                new ThemeItem(pictureDir, picturePrefix, "0011"),
                new ThemeItem(pictureDir, picturePrefix, "0012"),
                new ThemeItem(pictureDir, picturePrefix, "0013"),
                new ThemeItem(pictureDir, picturePrefix, "0014"),
                new ThemeItem(pictureDir, picturePrefix, "0015"),
                new ThemeItem(pictureDir, picturePrefix, "0016")
        };
        // The content view, grid and adapter are built before create. The window is then given a
        // transparent background and centred.
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setView(createContentView());
        dialog = builder.create();
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {

            }
        });
        Window window = dialog.getWindow();
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            WindowManager.LayoutParams params = window.getAttributes();
            params.gravity = Gravity.CENTER;
            window.setAttributes(params);
        }
    }

    @SuppressLint("InflateParams")
    private View createContentView() {
        View contentView = LayoutInflater.from(activity).inflate(R.layout.dialog_color_background, null);
        contentView.findViewById(R.id.close).setOnClickListener(this);
        RecyclerView recyclerView = contentView.findViewById(R.id.recycler_view);
        // Four columns, so the sixteen items fill four complete rows.
        recyclerView.setLayoutManager(new GridLayoutManager(activity, 4));
        ColorAdapter colorAdapter = new ColorAdapter(activity, WALLPAPER_THUMBS, items);
        colorAdapter.setListener(this);
        recyclerView.setAdapter(colorAdapter);
        return contentView;
    }

    @Override
    public String getSelectedKey() {
        return listener != null ? listener.getSelectedKey() : "";
    }

    @Override
    public void onItemPicked(View view, ThemeItem item) {
        if (listener != null) {
            listener.onItemPicked(view, item);
        }
        dialog.dismiss();
    }

    public boolean isShowing() {
        return dialog.isShowing();
    }

    /**
     * The width is applied after dialog.show() and is 90% of the screen width; for example, a 1080
     * px screen gives (int) 972.0 = 972 px.
     */
    public void show() {
        dialog.show();
        Window window = dialog.getWindow();
        if (window != null) {
            WindowManager.LayoutParams params = window.getAttributes();
            params.width = (int) (ScreenUtils.getScreenWidth(activity) * 0.9f);
            window.setAttributes(params);
        }
    }

    /**
     * Registered only on the close view. It dismisses only while the dialog is showing.
     */
    @Override
    public void onClick(View v) {
        if (isShowing()) {
            dialog.dismiss();
        }
    }
}
