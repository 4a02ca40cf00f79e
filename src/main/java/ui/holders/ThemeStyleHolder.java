/*
 * Recycler view holder for one lock theme tile: bind draws the thumbnail, background, applied
 * marker, name, VIP badge and selection icon. The click, long-click and download callbacks then
 * route to preview, color editing, downloading, deletion or selection. Selection state lives in an
 * external ItemSelector given through setSelectListener, while the selectMode passed to each bind
 * decides whether taps toggle selection or act on the theme. setExternal switches the launched
 * screens to their External activity variants. bind must run before any callback, since they all
 * read the bound theme.
 */
package ui.holders;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.RecyclerView;

import app.applock.DisplayMode;
import app.applock.ImageLoader;
import app.applock.LockThemeManager;
import app.applock.PopupDialogs;
import app.applock.WallpaperHelper;
import app.lock.dialog.ColorPickerDialog;
import app.lock.dialog.CustomDeleteDialog;
import app.theme.ResourceUtils;

import app.listener.ThemePickListener;
import listener.ItemSelector;

import com.prisario.lock.activity.CustomWallpaperEditActivity;
import com.prisario.lock.activity.CustomWallpaperEditActivityExternal;
import com.prisario.lock.activity.DownloadProgressActivity;
import com.prisario.lock.activity.DownloadProgressActivityExternal;
import com.prisario.lock.activity.StylePreviewActivity;
import com.prisario.lock.activity.StylePreviewActivityExternal;

import util.LockUtils;

import config.AppConfig;

import download.DownloadListener;

import locker.app.safe.applocker.R;

import entity.ColorItem;
import entity.SerializableThemeResource;
import entity.ThemeItem;

import toast.ToastUtils;

public class ThemeStyleHolder extends RecyclerView.ViewHolder implements View.OnClickListener,
        View.OnLongClickListener, DownloadListener {

    private final AppCompatActivity activity;
    private final AppCompatImageView backgroundView;
    private final AppCompatImageView thumbView;
    private final View foregroundView;
    private final View selectedView;
    private final View downloadLayout;
    private final TextView nameView;
    private final View editView;
    private final AppCompatImageView selectedIcon;
    private final AppCompatImageView vipIcon;
    /**
     * Compared with 0 and 1 in isApplied, and passed as the type == 0 flag when the color picker
     * reads and stores a wallpaper path.
     */
    private final int type;
    private ColorItem theme;
    private ItemSelector selectListener;
    private boolean selectMode;
    /**
     * When true, the preview, custom edit and download screens open their External activity
     * variants.
     */
    private boolean external = false;


    public ThemeStyleHolder(AppCompatActivity activity, View itemView, int type) {
        super(itemView);
        itemView.setOnClickListener(this);
        itemView.setOnLongClickListener(this);
        this.activity = activity;
        this.type = type;
        backgroundView = itemView.findViewById(R.id.theme_style_background);
        thumbView = itemView.findViewById(R.id.theme_style_thumb);
        foregroundView = itemView.findViewById(R.id.theme_style_foreground);
        selectedView = itemView.findViewById(R.id.theme_style_selected);
        downloadLayout = itemView.findViewById(R.id.theme_style_download_layout);
        downloadLayout.setOnClickListener(this);
        nameView = itemView.findViewById(R.id.theme_style_name);
        editView = itemView.findViewById(R.id.theme_style_edit);
        editView.setOnClickListener(this);
        selectedIcon = itemView.findViewById(R.id.themes_edit_selected);
        vipIcon = itemView.findViewById(R.id.themes_vip);
    }

    /**
     * False whenever no selector is set, so nothing counts as selected without one.
     */
    private boolean isSelectedTheme() {
        return selectListener != null && selectListener.isItemSelected(theme);
    }

    /**
     * Custom themes open the wallpaper editor by name; all others open the style preview with a
     * ThemeItem built from the name, the type and getStyleKey.
     */
    private void openPreview() {
        if (external) {
            if (theme.isCustom()) {
                CustomWallpaperEditActivityExternal.startModify(activity, theme.getName());
            } else {
                StylePreviewActivityExternal.start(activity, theme, new ThemeItem(theme.getName(), theme.getType(), getStyleKey()));
            }
        } else {
            if (theme.isCustom()) {
                CustomWallpaperEditActivity.startModify(activity, theme.getName());
            } else {
                StylePreviewActivity.start(activity, theme, new ThemeItem(theme.getName(), theme.getType(), getStyleKey()));
            }
        }
    }

    private void bindImage() {
        // Custom themes and built-in resource themes load a local thumbnail, keyed by
        // the image key or by the name when that key is empty. All others load from the thumb URL.
        if (theme.isCustom() || (ResourceUtils.isBuiltIn(theme) && theme instanceof SerializableThemeResource)) {
            String name = TextUtils.isEmpty(theme.getId()) ? theme.getName() : theme.getId();
            ImageLoader.loadPlaceholderImage(activity, theme.getThumbnailPath(), thumbView, true, name);
        } else {
            ImageLoader.loadPlaceholderImage(activity, theme.getThumbnailPath(), thumbView, true, "AcmeStudio");
        }
        // Visibility is reset first because a recycled holder may keep GONE from an earlier theme.
        // A background resource of 0 then hides both the background and the edit button,
        // overriding the selectMode choice above.
        backgroundView.setVisibility(View.VISIBLE);
        editView.setVisibility(selectMode ? View.GONE : View.VISIBLE);
        int backgroundId = theme.getBackgroundRes();
        if (backgroundId != 0) {
            backgroundView.setImageResource(backgroundId);
        } else {
            backgroundView.setVisibility(View.GONE);
            editView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onDownloadProgress(String path, long currentPosition, long totalLength) {

    }

    @Override
    public void onDownloadStart(String path) {

    }

    @Override
    public void onDownloadResult(String path, int statusCode) {
        // Results whose path does not match the bound theme are ignored, and status codes other
        // than 0, 1 and 2 do nothing.
        if (ResourceUtils.matchesPath(theme, path)) {
            switch (statusCode) {
                case 0: // 成功
                    // After a successful download the overlay is hidden and the preview opens
                    // straight away.
                    ToastUtils.show(activity, R.string.download_succeed);
                    if (downloadLayout != null) {
                        downloadLayout.setVisibility(View.GONE);
                    }
                    openPreview();
                    break;
                case 1: // 失败
                    ToastUtils.show(activity, R.string.download_failed);
                    break;
                case 2:
                    PopupDialogs.showUpdateDialog(activity);
                    break;

            }
        }
    }

    public void bind(ColorItem theme, boolean selectMode) {
        // The theme and selectMode are stored before bindImage and updateState because both read
        // them.
        this.theme = theme;
        this.selectMode = selectMode;
        bindImage();
        int displayMode = DisplayMode.getMode();
        // The foreground view is shown only when DisplayMode reports 1 or 2.
        if (displayMode == 1 || displayMode == 2) {
            foregroundView.setVisibility(View.VISIBLE);
        } else {
            foregroundView.setVisibility(View.GONE);
        }
        updateState(this.selectMode);
        if (AppConfig.getInstance().getSettings().showThemeName) {
            nameView.setVisibility(View.VISIBLE);
            nameView.setText(theme.getName());
        } else {
            nameView.setVisibility(View.GONE);
        }

        selectedIcon.setVisibility(this.selectMode ? View.VISIBLE : View.GONE);
        vipIcon.setVisibility(this.theme.isVip() ? View.VISIBLE : View.GONE);
        // The selection icon state is refreshed on every bind, so a recycled tile does not keep
        // the previous theme's selection.
        setSelectedState(isSelectedTheme());
    }

    public String getStyleKey() {
        // The key depends on whether the theme uses a number style and on its name; it is the key
        // handed to the style preview.
        return WallpaperHelper.getWallpaperPath(theme.isNumberStyle(), theme.getName());
    }

    public boolean isApplied(String styleKey) {
        // The result depends on the stored password model value and on this holder's type. With 2,
        // either the pattern key or the number key matches. With 2000, only the pattern key
        // matches, and never for type 0. With 1000 or 3000, only the number key matches, and never
        // for type 1. Any other value gives false. For example, a type 0 holder under 2000 is
        // never applied, whatever the key.
        switch (LockThemeManager.getPasswordModelValue()) {
            case 2:
                if (styleKey.equals(LockThemeManager.getPatternStyleKey())) {
                    return true;
                }
                return styleKey.equals(LockThemeManager.getNumberStyleKey());
            case 2000:
                if (type == 0) {
                    return false;
                }
                return styleKey.equals(LockThemeManager.getPatternStyleKey());
            case 1000:
            case 3000:
                if (type == 1) {
                    return false;
                }
                return styleKey.equals(LockThemeManager.getNumberStyleKey());
            default:
                return false;
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // In select mode every tap, including taps on the edit and download views, only toggles
        // the theme in the selector and its icon; without a selector it does nothing.
        if (selectMode) {
            if (isSelectedTheme()) {
                if (selectListener == null) {
                    return;
                }
                selectListener.deselectItem(theme);
                setSelectedState(false);
            } else {
                if (selectListener == null) {
                    return;
                }
                selectListener.selectItem(theme);
                setSelectedState(true);
            }
            return;
        }

        if (id == R.id.theme_style_edit) { // 主题预览编辑
            // The picker reads and writes the wallpaper path keyed by type == 0 and the theme
            // name, then redraws the thumbnail so the new choice shows at once.
            new ColorPickerDialog(activity, theme.getName(), theme.getType(), new ThemePickListener() {
                @Override
                public String getSelectedKey() {
                    return WallpaperHelper.getWallpaperPath(type == 0, theme.getName());
                }

                @Override
                public void onItemPicked(View v, ThemeItem themeItem) {
                    WallpaperHelper.setWallpaperPath(type == 0, theme.getName(), themeItem.getKey());
                    bindImage();
                }
            }).show();
            return;
        }

        if (id == R.id.theme_style_download_layout) {
            // Taps are ignored while LockUtils.canClick returns false.
            if (!LockUtils.canClick()) {
                return;
            }
            // Built-in themes need no download, so the overlay is hidden and the preview opens
            // directly; other themes start the download progress screen.
            if (ResourceUtils.isBuiltIn(theme)) {
                downloadLayout.setVisibility(View.GONE);
                openPreview();
            } else { // 开始下载
                if (external) {
                    DownloadProgressActivityExternal.start(activity, theme);
                } else {
                    DownloadProgressActivity.start(activity, theme);
                }
            }
            return;
        }
        // A tap on the tile itself opens a preview only for built-in themes; other themes do
        // nothing here.
        if (ResourceUtils.isBuiltIn(theme)) {
            openPreview();
        }
    }

    @Override
    public boolean onLongClick(View v) {
        // Outside display mode 0 a long press toggles selection in the selector, and the icon is
        // updated only in select mode. In mode 0 it offers deletion, for custom themes only. The
        // press is always consumed.
        if (DisplayMode.getMode() != 0) {
            if (isSelectedTheme()) {
                if (selectListener != null) {
                    selectListener.deselectItem(theme);
                    if (selectMode) {
                        setSelectedState(false);
                    }
                }
            } else {
                if (selectListener != null) {
                    selectListener.selectItem(theme);
                    if (selectMode) {
                        setSelectedState(true);
                    }
                }
            }
        } else {
            if (theme.isCustom()) {
                CustomDeleteDialog.show(activity, theme.getName());
            }
        }
        return true;
    }

    public void updateDownloadVisibility() {
        // The download overlay shows for every theme that is not built in.
        downloadLayout.setVisibility(ResourceUtils.isBuiltIn(theme) ? View.GONE : View.VISIBLE);
    }

    public void setSelectedState(boolean isSelected) {
        selectedIcon.setSelected(isSelected);
    }

    public void setExternal(boolean external) {
        this.external = external;
    }

    public void updateState(boolean selectMode) {
        updateDownloadVisibility();
        // The applied marker is hidden in select mode and is shown only when isApplied matches the
        // theme id.
        selectedView.setVisibility(selectMode || !isApplied(theme.getId()) ? View.GONE : View.VISIBLE);
    }

    public void setSelectListener(ItemSelector selectListener) {
        this.selectListener = selectListener;
    }
}
