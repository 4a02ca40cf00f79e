/*
 * Keeps the downloaded number and pattern resource lists in one shared instance and fills them on
 * ThreadPool, using ResourceConfigLoader to read ResourceConfig.resourceDir. startRefresh loads
 * only when a list is still empty and no load is running, while forceRefresh always reloads. After
 * a load, a StyleListEvent is posted on EventBus through DelayExecutor; startRefresh posts it only
 * when both lists hold data.
 */
package app.theme;

import event.StyleListEvent;

import java.util.ArrayList;
import java.util.List;

import util.CollectionUtils;
import util.DelayExecutor;
import thread.ThreadPool;
import entity.ColorItem;
import org.greenrobot.eventbus.EventBus;

public class ResourceDownloader {

    private static volatile ResourceDownloader instance;

    /**
     * Passed to loadResources together with the two typed lists; nothing else in this class reads
     * it.
     */
    private final List<ColorItem> cachedItems;
    private final List<ColorItem> numberResources;
    private final List<ColorItem> patternResources;

    private final ResourceConfigLoader configLoader;
    /**
     * Set before the background task is queued and cleared right after loading, so a second
     * startRefresh call in between returns without queuing another load.
     */
    private volatile boolean isRefreshing = false;

    private ResourceDownloader() {
        configLoader = new ResourceConfigLoader();
        cachedItems = new ArrayList<>();
        numberResources = new ArrayList<>();
        patternResources = new ArrayList<>();
    }

    public static ResourceDownloader getInstance() {
        if (instance == null) {
            synchronized (ResourceDownloader.class) {
                if (instance == null) {
                    instance = new ResourceDownloader();
                }
            }
        }
        return instance;
    }

    /**
     * Returns the list the loader fills, not a copy, so callers see later loads in place.
     */
    public List<ColorItem> getNumberResources() {
        return numberResources;
    }

    public List<ColorItem> getPatternResources() {
        return patternResources;
    }

    public void startRefresh() {
        // Both lists already hold items, so nothing is loaded; if either list is empty, a load is
        // attempted.
        if (CollectionUtils.size(numberResources) > 0 && CollectionUtils.size(patternResources) > 0) {
            return;
        }
        if (isRefreshing) {
            return;
        }
        isRefreshing = true;
        ThreadPool.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                configLoader.loadResources(ResourceConfig.resourceDir, cachedItems, numberResources, patternResources);
                isRefreshing = false;

                if (CollectionUtils.size(numberResources) != 0 && CollectionUtils.size(patternResources) != 0) {
                    DelayExecutor.getInstance().post(new Runnable() {
                        @Override
                        public void run() {
                            EventBus.getDefault().post(new StyleListEvent());
                        }
                    });
                } else {
                    // At least one list is still empty after loading, so the choice of what to do
                    // next is passed to checkRefresh on ResourceConfig's base class.
                    ResourceConfig.getInstance().checkRefresh();
                }
            }
        });
    }

    public void forceRefresh() {
        ThreadPool.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                configLoader.loadResources(ResourceConfig.resourceDir, cachedItems, numberResources, patternResources);
                DelayExecutor.getInstance().post(new Runnable() {
                    @Override
                    public void run() {
                        EventBus.getDefault().post(new StyleListEvent());
                    }
                });
            }
        });
    }

}
