/*
 * BaseWallpaperFragment subclass that lists built-in items from two sources: downloaded wallpapers
 * and the list from WallpaperFragment.loadWallpapers. Each onEvent is re-declared with a
 * main-thread subscription so the event bus delivers it. Most of them delegate to the base class,
 * while WallpaperChangedEvent only marks the grid for reload on the next resume.
 */
package app.applist.ui;

import java.util.ArrayList;
import java.util.List;

import app.theme.ResourceUtils;
import download.DownloadRepository;
import events.WallpaperChangedEvent;
import event.StyleListEvent;
import events.LockStyleChangedEvent;
import events.WallpaperDeleteEvent;
import events.WallpaperListEvent;
import events.WallpaperSortEvent;
import entity.ColorItem;

import locker.app.safe.applocker.R;

public class WallpaperDownloadFragment extends BaseWallpaperFragment {

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_wallpaper_download_as;
    }

    @org.greenrobot.eventbus.Subscribe(threadMode = org.greenrobot.eventbus.ThreadMode.MAIN)
    public void onEvent(WallpaperChangedEvent event) {
        needsRefresh = true;
    }

    @org.greenrobot.eventbus.Subscribe(threadMode = org.greenrobot.eventbus.ThreadMode.MAIN)
    @Override
    public void onEvent(WallpaperListEvent wallpaperListEvent) {
        needsRefresh = true;
        adapter.setThemesAndNotify(getWallpapers(), false);
    }

    @org.greenrobot.eventbus.Subscribe(threadMode = org.greenrobot.eventbus.ThreadMode.MAIN)
    @Override
    public void onEvent(StyleListEvent event) {
        super.onEvent(event);
    }

    @org.greenrobot.eventbus.Subscribe(threadMode = org.greenrobot.eventbus.ThreadMode.MAIN)
    @Override
    public void onEvent(WallpaperSortEvent wallpaperSortEvent) {
        super.onEvent(wallpaperSortEvent);
    }

    @org.greenrobot.eventbus.Subscribe(threadMode = org.greenrobot.eventbus.ThreadMode.MAIN)
    @Override
    public void onEvent(LockStyleChangedEvent event) {
        super.onEvent(event);
    }

    @org.greenrobot.eventbus.Subscribe(threadMode = org.greenrobot.eventbus.ThreadMode.MAIN)
    @Override
    public void onEvent(WallpaperDeleteEvent wallpaperDeleteEvent) {
        super.onEvent(wallpaperDeleteEvent);
    }

    @Override
    public boolean isSelectable() {
        return true;
    }

    /**
     * Downloaded built-in items come first, followed by built-in items from loadWallpapers. The
     * two lists are joined in that order without comparing ids.
     */
    @Override
    public List<ColorItem> getWallpapers() {
        List<ColorItem> builtInThemes = new ArrayList<>();
        for (ColorItem wallpaper : DownloadRepository.getInstance().getDownloadedWallpapers()) {
            if (ResourceUtils.isBuiltIn(wallpaper)) {
                builtInThemes.add(wallpaper);
            }
        }

        List<ColorItem> allThemes = WallpaperFragment.loadWallpapers(isFromSettings());
        for (ColorItem wallpaper : allThemes) {
            if (ResourceUtils.isBuiltIn(wallpaper)) {
                builtInThemes.add(wallpaper);
            }
        }
        
        return builtInThemes;
    }
}
