/*
 * A single static entry point: starts refresh on ResourceDownloader, DownloadRepository and
 * ImageRepository, then calls checkRefresh on ResourceConfig, ColorConfigManager and
 * ImageConfigManager, in that fixed order, with no guard against repeat calls.
 */
package theme;

import app.theme.ResourceConfig;
import app.theme.ResourceDownloader;
import color.ColorConfigManager;
import download.DownloadRepository;
import image.ImageConfigManager;
import image.ImageRepository;

/**
 * Loads the lock-screen theme catalogues from disk and refreshes those whose download interval
 * has passed.
 */
public class ThemeInitializer {

    public static void init() {
        ResourceDownloader.getInstance().startRefresh();
        DownloadRepository.getInstance().startRefresh();
        ImageRepository.getInstance().startRefresh();
        ResourceConfig.getInstance().checkRefresh();
        ColorConfigManager.getInstance().checkRefresh();
        ImageConfigManager.getInstance().checkRefresh();
    }
}
