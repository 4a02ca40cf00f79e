/*
 * Walks the private store's folder recursively and turns each unindexed media file into an
 * ImageEntity. A file counts when its absolute path is missing from the index's path set and its
 * name maps to a MIME type. scan takes the folder and the indexed paths from the ImageManager
 * singleton and passes one result list down the recursion.
 */
package retrieve;

import android.content.Context;

import com.prisario.gallery.entity.ImageEntity;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import data.ImageManager;
import data.MediaRepository;

/**
 * Finds files in the private store that its index does not list (left by a lost or cleared
 * index), so they can be retrieved. Runs off the main thread.
 */
public class RetrieveScanner {

    private final Context context;

    public RetrieveScanner(Context context) {
        this.context = context;
    }

    /** The images and videos under the private store's folder that the index does not know. */
    public List<ImageEntity> scan() {
        List<ImageEntity> found = new ArrayList<>();
        // With no context, an empty list is returned without touching the disk.
        if (context == null) {
            return found;
        }
        ImageManager manager = ImageManager.getInstance();
        collect(manager.getPrivacyDir(), manager.getIndexedPaths(), found);
        return found;
    }

    private static void collect(File dir, Set<String> known, List<ImageEntity> found) {
        File[] files = dir.listFiles();
        // listFiles returns null when dir is not a readable directory; that branch then adds
        // nothing.
        if (files == null) {
            return;
        }
        for (File file : files) {
            // Subfolders recurse with the same known set; files need an unknown path and a
            // recognised media name, so the index's own files and non-media files are skipped.
            if (file.isDirectory()) {
                collect(file, known, found);
            } else if (file.isFile() && !known.contains(file.getAbsolutePath())
                    && MediaRepository.guessMimeType(file.getName()) != null) {
                found.add(MediaRepository.fromFile(file));
            }
        }
    }
}
