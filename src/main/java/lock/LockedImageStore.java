/*
 * Gives singleton access to the intruder photo list kept in LockDatabase, with lookup by index or
 * path and deletion. Nothing is cached: every call, including getImage and findImage, reloads the
 * list from the database. removeImage deletes the files on disk, then the record, then posts an
 * ImageListEvent so subscribers can refresh.
 */
package lock;

import org.greenrobot.eventbus.EventBus;

import java.io.File;
import java.util.List;

import database.LockDatabase;
import event.ImageListEvent;
import model.FileItem;

/**
 * The intruder photos, newest first, read from the database on each call (a short list).
 */
public class LockedImageStore {
    private static final LockedImageStore INSTANCE = new LockedImageStore();

    public static LockedImageStore getInstance() {
        return INSTANCE;
    }

    public List<FileItem> getImages() {
        return LockDatabase.getInstance().getFiles();
    }

    /** The photo at index, or null outside the list. */
    public FileItem getImage(int index) {
        List<FileItem> images = getImages();
        // The bounds check turns an out-of-range index into null; for example, index 3 on a
        // three-item list returns null.
        return index >= 0 && index < images.size() ? images.get(index) : null;
    }

    /** The photo stored at path, or null. */
    public FileItem findImage(String path) {
        for (FileItem item : getImages()) {
            if (item.getPath().equals(path)) {
                return item;
            }
        }
        return null;
    }

    /** Deletes the photo, its app icon and its record, then posts ImageListEvent. */
    public void removeImage(FileItem item) {
        if (item == null) {
            return;
        }
        // Delete results are ignored, so the record is removed even if a file is already gone.
        new File(item.getPath()).delete();
        if (item.getIconPath() != null) {
            new File(item.getIconPath()).delete();
        }
        LockDatabase.getInstance().deleteFile(item);
        EventBus.getDefault().post(new ImageListEvent());
    }
}
