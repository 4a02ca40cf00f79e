/*
 * Static helpers that classify a ColorItem and load its image through ImageCacheManager. They
 * share two path hooks: PathReplacer rewrites the configured asset root to
 * ResourceConfig.resourceDir, and AssetPathResolver looks paths up in AppLockRepository.
 */
package app.theme;

import applock.AppLockRepository;
import cache.ImageCacheManager;
import imageloader.ImageLoadBuilder;
import download.DownloadListener;
import imageloader.PathMapper;
import imageloader.PathResolver;
import config.AppConfig;
import utils.StringUtils;
import thread.ThreadPool;
import entity.ColorItem;

public class ResourceUtils {

    private static final AssetPathResolver assetPathResolver = new AssetPathResolver();
    private static final PathReplacer pathReplacer = new PathReplacer();

    public static int getResourceType(ColorItem item) {
        return ImageCacheManager.resolveType(item.getPath(), item.getName(), pathReplacer);
    }

    public static boolean isBuiltIn(ColorItem item) {
        // An item counts as built in when its source is "assets" or "custom", or when
        // ImageCacheManager reports type 3. getSource must not return null here, because equals is
        // called on its result.
        return item.getSource().equals("assets") || item.getSource().equals("custom") || getResourceType(item) == 3;
    }

    public static boolean matchesPath(ColorItem item, String path) {
        // True when the given path contains the item's path as a substring, not only when the two
        // are equal.
        return StringUtils.contains(path, item.getPath());
    }

    public static void loadImage(ColorItem item, DownloadListener callback) {
        // Uses the same PathReplacer as getResourceType, so classification and loading map an
        // item's path the same way; caching is on and the load is given the shared ThreadPool.
        ImageCacheManager.load(new ImageLoadBuilder()
                .setPath(item.getPath())
                .setPathMapper(pathReplacer)
                .setPathResolver(assetPathResolver)
                .setExecutor(ThreadPool.getInstance())
                .setCallback(callback)
                .setCacheEnabled(true)
                .setSize(185, AppConfig.getInstance().getConfig().getBaseUrl())
                .setName(item.getName()));
    }

    private static class AssetPathResolver implements PathResolver {
        @Override
        public String resolvePath(String path) {
            return AppLockRepository.getInstance().getResourcePath(path);
        }
    }

    // Maps the configured asset root onto the local resource directory
    private static class PathReplacer implements PathMapper {
        @Override
        public String replacePath(String path) {
            // String.replace swaps every occurrence of the asset root, not only a leading one; a
            // path that lacks the root is returned unchanged.
            return path.replace(AppConfig.getInstance().getConfig().getAssetRoot(), ResourceConfig.resourceDir);
        }
    }

}
