/*
 * BaseWallpaperFragment subclass whose list comes from ResourceDownloader, chosen by the active
 * password modes. The subscriptions exist so the event bus delivers events on the main thread, and
 * each one defers to the base handler.
 */
package app.applist.ui;

import java.util.ArrayList;
import java.util.List;

import app.applock.LockThemeManager;
import app.theme.ResourceDownloader;
import event.StyleListEvent;
import events.LockStyleChangedEvent;
import events.WallpaperDeleteEvent;
import events.WallpaperListEvent;
import events.WallpaperSortEvent;
import entity.ColorItem;

public class WallpaperFragment extends BaseWallpaperFragment {

    /**
     * Static so WallpaperDownloadFragment can reuse it. Number resources come first when number
     * mode is on, followed by pattern resources when gesture mode is on, and both can be included
     * at once. With neither mode on, the result is empty.
     */
    public static List<ColorItem> loadWallpapers(boolean fromSettings) {
        List<ColorItem> themes = new ArrayList<>();
        
        if (LockThemeManager.isNumberPasswordMode()) {
            List<ColorItem> numberThemes = ResourceDownloader.getInstance().getNumberResources();
            for (ColorItem theme : numberThemes) {
                // Ids "0001" and "0002" are skipped in both lists.
                if (!"0001".equals(theme.getId()) && !"0002".equals(theme.getId())) {
                    themes.add(theme);
                }
            }
        }

        if (LockThemeManager.isGesturePasswordMode()) {
            List<ColorItem> patternThemes = ResourceDownloader.getInstance().getPatternResources();
            for (ColorItem theme : patternThemes) {
                if (!"0001".equals(theme.getId()) && !"0002".equals(theme.getId())) {
                    themes.add(theme);
                }
            }
        }

        return themes;
    }

    /**
     * Without this annotated override, the base method would not be registered with the bus.
     */
    @org.greenrobot.eventbus.Subscribe(threadMode = org.greenrobot.eventbus.ThreadMode.MAIN)
    @Override
    public void onEvent(WallpaperListEvent wallpaperListEvent) {
        super.onEvent(wallpaperListEvent);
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
    public List<ColorItem> getWallpapers() {
        return loadWallpapers(isFromSettings());
    }
}
