package cache;

/** Whether a resource already on disk may answer a download request (see ImageCacheManager). */
public enum CacheStrategy {
    /** Always download again. */
    NO_CACHE,
    /** Reuse the file on disk when the request allows it. */
    DISK
}
