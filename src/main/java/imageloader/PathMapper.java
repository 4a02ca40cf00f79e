/*
 * Implemented by callers to give ImageLoadBuilder the local file for a resource.
 */
package imageloader;

/** Maps a resource path (a server url) onto the local file it is stored in. */
public interface PathMapper {
    String replacePath(String path);
}
