/*
 * Gives the last path segment of a path string and deletes files or whole directory trees. Both
 * methods are static and share no state.
 */
package common;

import java.io.File;

/**
 * File helpers of the vault: the display name of a file path, and removing a file or directory
 * tree (used to clear the cache).
 */
public final class FileUtils {

    private FileUtils() {
    }

    /**
     * The last segment of path ("/a/b/c.jpg" gives "c.jpg"; a content URI gives its last path
     * segment); "" for null.
     */
    public static String getFileName(String path) {
        if (path == null) {
            return "";
        }
        String trimmed = path;
        // Trailing slashes are dropped first, so "/a/b/" gives "b". The length > 1 bound keeps a
        // lone "/", which then yields "" after its only slash.
        while (trimmed.length() > 1 && trimmed.endsWith("/")) {
            trimmed = trimmed.substring(0, trimmed.length() - 1);
        }
        int slash = trimmed.lastIndexOf('/');
        return slash >= 0 ? trimmed.substring(slash + 1) : trimmed;
    }

    /**
     * Deletes file; a directory is emptied first, then deleted. True when nothing is left.
     */
    public static boolean deleteFile(File file) {
        if (file == null || !file.exists()) {
            return true;
        }
        if (file.isDirectory()) {
            File[] children = file.listFiles();
            if (children != null) {
                for (File child : children) {
                    // Each child's result is ignored. The directory's own delete below fails while
                    // anything is left in it, so its result reports on the whole tree.
                    deleteFile(child);
                }
            }
        }
        // A failed delete still counts as success when the file is gone anyway.
        return file.delete() || !file.exists();
    }
}
