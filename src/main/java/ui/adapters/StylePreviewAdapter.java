/*
 * Previews one color theme (theme) combined with each wallpaper style in styles, drawing the
 * theme's image over each style's background. A row is marked as selected only when the theme is
 * the one active for the current password mode and the style matches the wallpaper recorded for
 * that theme. Rows show a VIP badge for VIP styles and, in debug mode, the theme and style names.
 * A tap opens StylePreviewActivity, or StylePreviewActivityExternal when setExternal(true) was
 * called. layoutType 0 chooses the horizontal row layout, and any other value the vertical one.
 */
package ui.adapters;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.RecyclerView;

import com.prisario.lock.activity.StylePreviewActivity;
import com.prisario.lock.activity.StylePreviewActivityExternal;

import java.util.ArrayList;
import java.util.List;

import config.AppConfig;

import util.CollectionUtils;

import locker.app.safe.applocker.R;

import app.applock.ImageLoader;
import app.applock.LockThemeManager;
import app.applock.WallpaperHelper;

import entity.ColorItem;
import entity.ThemeItem;

public class StylePreviewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private final Activity activity;
    /**
     * A single theme shared by every row; only the style changes from row to row.
     */
    private final ColorItem theme;
    private final List<ThemeItem> styles = new ArrayList<>();
    private final int layoutType;
    /**
     * Read at click time, so changing it also affects rows that are already showing.
     */
    private boolean external = false;

    public StylePreviewAdapter(final Activity activity, final ColorItem colorItem, final int layoutType) {
        this.activity = activity;
        theme = colorItem;
        this.layoutType = layoutType;
    }

    @Override
    public int getItemCount() {
        return CollectionUtils.size(styles);
    }

    public ColorItem getTheme() {
        return theme;
    }

    public void setExternal(final boolean external) {
        this.external = external;
    }

    /**
     * Entries are copied into the adapter's own list after clearing it, so an empty input shows no
     * rows.
     */
    public void setStyles(List<ThemeItem> themeItems) {
        styles.clear();
        if (CollectionUtils.size(themeItems) > 0) {
            this.styles.addAll(themeItems);
        }
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof StyleViewHolder) {
            ((StyleViewHolder) holder).bind(styles.get(position));
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(activity).inflate(layoutType == 0 ? R.layout.item_theme_info_horizontal : R.layout.item_theme_info_vertical, parent, false);
        return new StyleViewHolder(view);
    }

    public final class StyleViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private final AppCompatImageView background;
        private final TextView nameText;
        private final AppCompatImageView thumb;
        private final AppCompatImageView vipBadge;
        private ThemeItem style;
        private final View selectedMark;

        public StyleViewHolder(View itemView) {
            super(itemView);
            itemView.setOnClickListener(this);
            // The shared row layout includes download and edit controls that this preview hides,
            // and it forces the background image to be visible.
            itemView.findViewById(R.id.theme_style_download_layout).setVisibility(View.GONE);
            itemView.findViewById(R.id.theme_style_edit).setVisibility(View.GONE);
            background = itemView.findViewById(R.id.theme_style_background);
            background.setVisibility(View.VISIBLE);
            thumb = itemView.findViewById(R.id.theme_style_thumb);
            selectedMark = itemView.findViewById(R.id.theme_style_selected);
            nameText = itemView.findViewById(R.id.theme_style_name);
            vipBadge = itemView.findViewById(R.id.themes_vip);
        }

        // 2000 compares with the pattern style key, 1000 and 3000 with the number style key
        public boolean isStyleSelected() {
            // The result depends only on the theme and the password mode, so every row gives the
            // same answer; any other mode value yields false, so no row is marked.
            switch (LockThemeManager.getPasswordModelValue()) {
                case 2000:
                    return !theme.isCustom() && theme.getName().equals(LockThemeManager.getPatternStyleKey());
                case 1000:
                case 3000:
                    return theme.isCustom() && theme.getName().equals(LockThemeManager.getNumberStyleKey());
                default:
                    return false;
            }
        }

        public void updateSelectedMark() {
            String selectedName = WallpaperHelper.getWallpaperPathFor(theme);
            // Both conditions are needed: with the active theme and a recorded wallpaper path
            // equal to this row's style key the mark is VISIBLE, and a null path never equals the
            // key, so it hides the mark.
            selectedMark.setVisibility(isStyleSelected() && style.getKey().equals(selectedName) ? View.VISIBLE : View.GONE);
        }

        public void bind(final ThemeItem themeWallpaper) {
            this.style = themeWallpaper;
            // Every row loads the same theme image; only the background underneath varies per
            // style.
            ImageLoader.loadPlaceholderImage(activity, theme.getPath(), thumb, false, "Northwind");

            // The background resource is looked up from the style key, so the row shows its own
            // wallpaper behind the theme image.
            background.setImageResource(WallpaperHelper.getWallpaperResId(style.getKey()));
            updateSelectedMark();

            // The names appear only in debug mode; otherwise the label is hidden.
            if (AppConfig.getInstance().getConfig().debugMode) {
                nameText.setVisibility(View.VISIBLE);
                nameText.setText("Name:" + theme.getName() + "\nBackgroundName:" + style.getKey());
            } else {
                nameText.setVisibility(View.GONE);
            }
            vipBadge.setVisibility(style.isVip() ? View.VISIBLE : View.GONE);
        }

        @Override
        public void onClick(View v) {
            // Both activities receive the same theme and this row's style.
            if (external) {
                StylePreviewActivityExternal.start(activity, theme, style);
            } else {
                StylePreviewActivity.start(activity, theme, style);
            }
        }
    }
}
