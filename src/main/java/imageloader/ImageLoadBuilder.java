/*
 * Holds one download request. The caller sets its fields through chained setters and hands the
 * object to the cache manager, which reads the public fields directly. Fields left unset stay
 * null, false or 0.
 */
package imageloader;

import java.util.concurrent.Executor;

import download.DownloadListener;

/**
 * One download request of cache.ImageCacheManager. The fields are read by the manager; the
 * setters chain.
 */
public class ImageLoadBuilder {

    public String path;
    public String name;
    /**
     * Gives the local file a resource is stored in.
     */
    public PathMapper pathMapper;
    /**
     * Gives the download url for path.
     */
    public PathResolver pathResolver;
    /**
     * The executor the request runs on.
     */
    public Executor executor;
    /**
     * Receives the outcome of the download.
     */
    public DownloadListener callback;
    public boolean cacheEnabled;
    /** Longest edge, in pixels, of the check decode of the downloaded image. */
    public int size;
    /** Base of resolved paths that are not full urls. */
    public String baseUrl;

    public ImageLoadBuilder setPath(String path) {
        this.path = path;
        return this;
    }

    public ImageLoadBuilder setName(String name) {
        this.name = name;
        return this;
    }

    public ImageLoadBuilder setPathMapper(PathMapper pathMapper) {
        this.pathMapper = pathMapper;
        return this;
    }

    public ImageLoadBuilder setPathResolver(PathResolver pathResolver) {
        this.pathResolver = pathResolver;
        return this;
    }

    public ImageLoadBuilder setExecutor(Executor executor) {
        this.executor = executor;
        return this;
    }

    public ImageLoadBuilder setCallback(DownloadListener callback) {
        this.callback = callback;
        return this;
    }

    /** True lets a file already on disk answer the request without a download. */
    public ImageLoadBuilder setCacheEnabled(boolean cacheEnabled) {
        this.cacheEnabled = cacheEnabled;
        return this;
    }

    /**
     * The size and the base url are always set together.
     */
    public ImageLoadBuilder setSize(int size, String baseUrl) {
        this.size = size;
        this.baseUrl = baseUrl;
        return this;
    }
}
