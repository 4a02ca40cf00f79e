/*
 * Implemented by callers to give ImageLoadBuilder the download url of a resource.
 */
package imageloader;

/** Turns a resource path into the url it is downloaded from. */
public interface PathResolver {
    String resolvePath(String path);
}
