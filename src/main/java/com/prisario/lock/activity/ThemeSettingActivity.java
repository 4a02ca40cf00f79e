/*
 * Lists theme categories from ThemeManager, one row each with a localized title and an image. Taps
 * on "Color" or "Gradient" go to a color screen, and taps on other categories go to a per-theme
 * screen. initViews sets up the toolbar, the custom-themes and downloads entries, and the adapter.
 * For each of three configs whose version code is empty, it starts the matching repository's
 * refresh, loads the local copy and requests a remote refresh. The adapter reads theme names from
 * ThemeManager on every count and bind rather than holding a copy, so a ThemeChangedEvent only
 * needs notifyDataSetChanged. Navigation sits in separate methods; ThemeSettingActivityExternal
 * replaces openCustomThemes, openDownloads, openThemeChild and openThemeChildColor.
 */
package com.prisario.lock.activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.prisario.lock.activity.base.BaseLockActivity;
import com.prisario.lock.view.ALCustomToolbarLayout;

import event.ThemeChangedEvent;

import locker.app.safe.applocker.R;

import util.CollectionUtils;

import app.theme.ResourceConfig;
import app.theme.ResourceDownloader;
import app.theme.ThemeManager;

import download.DownloadRepository;
import color.ColorConfigManager;

import image.ImageRepository;
import image.ImageConfigManager;

import app.applock.ImageLoader;

import config.AppConfig;

import cache.ImageCacheManager;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ThemeSettingActivity extends BaseLockActivity {

    /**
     * Starts the list with no extras.
     */
    public static void start(Context context) {
        Intent intent = new Intent(context, ThemeSettingActivity.class);
        context.startActivity(intent);
    }

    protected ThemeSettingAdapter themeAdapter;
    /**
     * Kept as a field so ThemeSettingActivityExternal can hide the entry in onResume when no
     * custom themes exist.
     */
    protected View customThemesView;

    public void openThemeEditor() {
    }

    public boolean isExternalMode() {
        return false;
    }

    protected void openCustomThemes() {
        CustomThemesActivity.start(this);
    }

    public void openWallpaperEdit(Uri uri) {
        CustomWallpaperEditActivity.start(this, uri);
    }

    public void openWallpaperEditPath(String path) {
        CustomWallpaperEditActivity.startModify(this, path);
    }

    protected void openDownloads() {
        startActivity(new Intent(this, WallpaperDownloadActivity.class));
    }

    protected void openThemeChild(String theme) {
        ThemeSettingChildActivity.start(this, theme);
    }

    protected void openThemeChildColor(String theme) {
        ThemeSettingChildColorActivity.start(this, theme);
    }

    public void refreshTitle() {
    }

    @Override
    protected void onDestroy() {
        // Drops cached images when the list is destroyed.
        ImageCacheManager.clear();
        super.onDestroy();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(ThemeChangedEvent event) {
        // Rebinding everything is enough because the adapter re-reads the theme names from
        // ThemeManager on each call.
        themeAdapter.notifyDataSetChanged();
    }

    @Override
    protected boolean hasToolbar() {
        return true;
    }

    /** Registers onEvent, so the list follows the catalogue when it arrives or changes. */
    @Override
    protected boolean shouldRegisterEvents() {
        return true;
    }

    @Override
    protected void initViews(View contentView, Bundle savedInstanceState) {
        super.initViews(contentView, savedInstanceState);
        ((ALCustomToolbarLayout) findViewById(R.id.custom_toolbar_layout)).setup(this, R.string.theme);
        customThemesView = findViewById(R.id.custom_themes);
        customThemesView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openCustomThemes();
            }
        });
        // Goes through openDownloads so a subclass can change the target screen.
        findViewById(R.id.download).setOnClickListener(v -> openDownloads());
        RecyclerView recyclerView = findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        themeAdapter = new ThemeSettingAdapter();
        recyclerView.setAdapter(themeAdapter);

        // TextUtils.isEmpty is true for null and for "", so a missing version code is taken as no
        // catalogue loaded yet; the three checks are independent, and any one config can trigger
        // its own refresh alone.
        if (TextUtils.isEmpty(ResourceConfig.getInstance().getVersionCode())) {
            ResourceDownloader.getInstance().startRefresh();
            ResourceConfig.getInstance().loadLocal();
            ResourceConfig.getInstance().refresh();
        }
        if (TextUtils.isEmpty(ColorConfigManager.getInstance().getVersionCode())) {
            DownloadRepository.getInstance().startRefresh();
            ColorConfigManager.getInstance().loadLocal();
            ColorConfigManager.getInstance().refresh();
        }
        if (TextUtils.isEmpty(ImageConfigManager.getInstance().getVersionCode())) {
            ImageRepository.getInstance().startRefresh();
            ImageConfigManager.getInstance().loadLocal();
            ImageConfigManager.getInstance().refresh();
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_theme_setting;
    }

    public class ThemeSettingAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // attachToRoot is false because the RecyclerView attaches the row itself.
            return new ThemeViewHolder(getLayoutInflater().inflate(R.layout.item_theme_setting, parent, false));
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // The count is read again here, so a list that shrank since layout skips the bind;
            // e.g. position 5 with five names is ignored rather than throwing.
            if (holder instanceof ThemeViewHolder && position >= 0 && position < getItemCount()) {
                ((ThemeViewHolder) holder).bindTheme(ThemeManager.getInstance().getThemeNames().get(position));
            }
        }

        @Override
        public int getItemCount() {
            // Counted live from ThemeManager on every call.
            return CollectionUtils.size(ThemeManager.getInstance().getThemeNames());
        }
    }

    public class ThemeViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private final TextView titleView;
        private final AppCompatImageView iconView;
        /**
         * Set on each bind, because recycled holders move between rows; onClick uses it to choose
         * the screen.
         */
        private String themeName;

        public ThemeViewHolder(View itemView) {
            super(itemView);
            // Only the R.id.click child reacts to taps, not the whole row.
            itemView.findViewById(R.id.click).setOnClickListener(this);
            titleView = itemView.findViewById(R.id.title);
            iconView = itemView.findViewById(R.id.image);
        }

        public void bindTheme(String themeName) {
            this.themeName = themeName;
            titleView.setText(ThemeManager.getInstance().getThemeStringResource(themeName));
            // An empty value means no downloaded image, so the bundled image resource is shown
            // directly.
            String imagePath = ThemeManager.getInstance().findThemeValue(themeName);
            if (TextUtils.isEmpty(imagePath)) {
                iconView.setImageResource(ThemeManager.getInstance().getThemeImageResource(themeName));
            } else {
                // Only paths containing the configured server host are wrapped in
                // ImageLoader.CachedUrlModel; any other path is loaded as a plain string. The
                // bundled image resource is also passed to error().
                boolean isServerImage = imagePath.contains(AppConfig.getInstance().getServerConfig().host);
                Glide.with(ThemeSettingActivity.this).load(isServerImage ? new ImageLoader.CachedUrlModel(imagePath) : imagePath).error(ThemeManager.getInstance().getThemeImageResource(themeName)).centerCrop().into(iconView);
            }
        }

        @Override
        public void onClick(View v) {
            // The match ignores case, e.g. "color" or "GRADIENT" opens the color screen; a null
            // name never matches and falls through to openThemeChild.
            if ("Color".equalsIgnoreCase(themeName) || "Gradient".equalsIgnoreCase(themeName)) {
                openThemeChildColor(themeName);
                return;
            }
            openThemeChild(themeName);
        }

    }

}
