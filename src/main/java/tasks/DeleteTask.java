/*
 * Deletes wallpaper files on the calling thread, then posts a second step through DelayExecutor
 * that resets the chosen number and pattern styles whose key equals a deleted item's id.
 * WallpaperDeleteEvent is posted only after those resets, so its receivers already see the default
 * styles.
 */
package tasks;

import android.text.TextUtils;

import org.greenrobot.eventbus.EventBus;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import app.applock.LockThemeManager;
import app.theme.ResourceConfig;
import config.AppConfig;
import entity.ColorItem;
import events.WallpaperDeleteEvent;
import util.DelayExecutor;

/**
 * Deletes the downloaded image files of wallpapers (run it off the main thread). A deleted style
 * in use falls back to the default one; then WallpaperDeleteEvent is posted.
 */
public class DeleteTask implements Runnable {

    private final List<ColorItem> items;

    /** Takes a copy, so the caller may clear its selection meanwhile. */
    public DeleteTask(List<ColorItem> items) {
        this.items = new ArrayList<>(items);
    }

    @Override
    public void run() {
        String root = AppConfig.getInstance().getConfig().getAssetRoot();
        for (ColorItem item : items) {
            // Items with no path, or one outside the asset root, are skipped; for the rest the
            // root is swapped for resourceDir, e.g. root /a and path /a/x.png delete resourceDir +
            // /x.png, and a failed delete is ignored.
            if (item.getPath() != null && item.getPath().startsWith(root)) {
                new File(item.getPath().replace(root, ResourceConfig.resourceDir)).delete();
            }
        }
        DelayExecutor.getInstance().post(new Runnable() {
            @Override
            public void run() {
                for (ColorItem item : items) {
                    if (TextUtils.equals(item.getId(), LockThemeManager.getNumberStyleKey())) {
                        LockThemeManager.setNumberStyle(LockThemeManager.DEFAULT_NUMBER_STYLE);
                    }
                    if (TextUtils.equals(item.getId(), LockThemeManager.getPatternStyleKey())) {
                        LockThemeManager.setPatternStyle(LockThemeManager.DEFAULT_PATTERN_STYLE);
                    }
                }
                EventBus.getDefault().post(new WallpaperDeleteEvent());
            }
        });
    }
}
