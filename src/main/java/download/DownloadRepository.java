/*
 * Keeps one process-wide list of wallpaper catalogue entries. A pool thread refills it through
 * ResourceConfigLoader, and an EventBus event announces the refill. Readers get the live list or a
 * filtered snapshot of the downloaded entries.
 */
package download;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import app.theme.ResourceConfigLoader;
import app.theme.ResourceUtils;
import color.ColorConfigManager;
import entity.ColorItem;
import events.WallpaperListEvent;
import thread.ThreadPool;
import util.DelayExecutor;

/**
 * The catalogue of downloadable wallpapers (the config.xml kept by ColorConfigManager) and which
 * of them are on disk.
 */
public class DownloadRepository {

    private static final DownloadRepository instance = new DownloadRepository();
    /**
     * Copy-on-write, so readers iterating on the main thread do not fail while the background
     * refresh writes into the list.
     */
    private final List<ColorItem> themes = new CopyOnWriteArrayList<>();

    public static DownloadRepository getInstance() {
        return instance;
    }

    /** Every catalogue entry (live list). */
    public List<ColorItem> getThemes() {
        return themes;
    }

    /** The entries whose image has been downloaded. */
    public List<ColorItem> getDownloadedWallpapers() {
        List<ColorItem> downloaded = new ArrayList<>();
        for (ColorItem item : themes) {
            // Resource type 3 from ResourceUtils marks an entry whose image is on disk. The result
            // is a new list, so later catalogue changes do not alter it.
            if (ResourceUtils.getResourceType(item) == 3) {
                downloaded.add(item);
            }
        }
        return downloaded;
    }

    /** Reloads the catalogue from disk in the background, then posts WallpaperListEvent. */
    public void startRefresh() {
        ThreadPool.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                // The loader fills themes in place. The two fresh lists take its other outputs,
                // which are then dropped.
                new ResourceConfigLoader().loadResources(ColorConfigManager.getInstance().getResourceDir(),
                        themes, new ArrayList<>(), new ArrayList<>());
                // The event goes out through DelayExecutor only after loading returns, so
                // subscribers hear of it once themes is already refilled.
                DelayExecutor.getInstance().post(new Runnable() {
                    @Override
                    public void run() {
                        EventBus.getDefault().post(new WallpaperListEvent());
                    }
                });
            }
        });
    }
}
