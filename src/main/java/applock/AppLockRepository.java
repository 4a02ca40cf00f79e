/*
 * Maps a theme resource path to where it can be read: the path itself when the file exists, or an
 * asset URL under resource/ when the path lies under ResourceConfig.resourceDir but the file is
 * missing.
 */
package applock;

import java.io.File;

import app.theme.ResourceConfig;

/**
 * Where a theme resource is read from: the downloaded file under the resource directory when it
 * is there, else the copy bundled in the app's assets ("resource/...").
 */
public class AppLockRepository {
    private static final AppLockRepository INSTANCE = new AppLockRepository();

    public static AppLockRepository getInstance() {
        return INSTANCE;
    }

    public String getResourcePath(String path) {
        // Paths that are null, that exist on disk, or that lie outside the resource directory come
        // back unchanged.
        if (path == null || new File(path).exists() || !path.startsWith(ResourceConfig.resourceDir)) {
            return path;
        }
        // The resourceDir prefix is replaced by the asset prefix: with resourceDir "R/" and a
        // missing "R/a/b.png", the result ends in "resource/a/b.png".
        return "file:///android_asset/resource/" + path.substring(ResourceConfig.resourceDir.length());
    }
}
