/*
 * Holds the list of theme categories read from the catalogue file. startRefresh parses the file on
 * ThreadPool and swaps in the new list. It then posts to DelayExecutor to reload ThemeManager's
 * names and announce ThemeChangedEvent.
 */
package image;

import org.greenrobot.eventbus.EventBus;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import app.theme.BaseConfigLoader;
import app.theme.ThemeManager;
import config.AppConfig;
import event.ThemeChangedEvent;
import model.ImageItem;
import thread.ThreadPool;
import util.DelayExecutor;

/**
 * The theme categories of ImageConfigManager's config.xml: {@code <item name value/>}, value
 * being the category picture (relative to the server's asset root unless a full url).
 */
public class ImageRepository {

    private static final ImageRepository instance = new ImageRepository();
    /**
     * volatile and replaced rather than changed, so a reader on another thread sees either the old
     * list or the complete new one, never one being filled.
     */
    private volatile List<ImageItem> items = new ArrayList<>();

    public static ImageRepository getInstance() {
        return instance;
    }

    public List<ImageItem> getItems() {
        return items;
    }

    /** Rereads the categories in the background, then renews ThemeManager's names and posts ThemeChangedEvent. */
    public void startRefresh() {
        ThreadPool.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                String root = AppConfig.getInstance().getConfig().getAssetRoot();
                List<ImageItem> list = new ArrayList<>();
                File file = new File(ImageConfigManager.getInstance().getResourceDir(), ImageConfigManager.getInstance().getConfigFileName());
                for (Map<String, String> entry : BaseConfigLoader.readItems(file)) {
                    // A missing value counts as empty.
                    String value = entry.get("value") == null ? "" : entry.get("value");
                    if (entry.get("name") != null) {
                        // Entries without a name are skipped. An empty value stays empty, and a
                        // value containing :// is kept as a full url. Any other value gets the
                        // asset root in front: root R and value cat.png give R + cat.png.
                        list.add(new ImageItem(entry.get("name"), value.isEmpty() || value.contains("://") ? value : root + value));
                    }
                }
                // The list is published before the post, so listeners of ThemeChangedEvent read
                // the new categories.
                items = list;
                DelayExecutor.getInstance().post(new Runnable() {
                    @Override
                    public void run() {
                        ThemeManager.getInstance().loadThemeNames();
                        EventBus.getDefault().post(new ThemeChangedEvent());
                    }
                });
            }
        });
    }
}
