/*
 * Resolves a URI from another app to an ImageEntity in up to three steps. First it tries
 * MediaStore's own record for a MediaStore content URI, then the media repository's record for the
 * file path, then a new entity built from the file itself. The path comes from the URI itself for
 * file or scheme-less URIs, and from the provider's _data column for other content URIs. Any other
 * scheme, such as http, gives null.
 */
package helper;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.prisario.gallery.entity.ImageEntity;

import java.io.File;

import data.MediaRepository;
import util.Logger;

/**
 * Finds the image or video behind a URI handed in by another app.
 */
public class ImageLookup {

    /**
     * The file behind uri: MediaStore's entry when it has one, else an entity built from the file
     * on disk; null when the URI names no readable file (for example another app's private
     * content URI).
     */
    public static ImageEntity queryByUri(Context context, Uri uri) {
        if (uri == null) {
            return null;
        }
        String path = null;
        String scheme = uri.getScheme();
        // A scheme-less URI is taken as a bare path.
        if (ContentResolver.SCHEME_FILE.equals(scheme) || scheme == null) {
            path = uri.getPath();
        } else if (ContentResolver.SCHEME_CONTENT.equals(scheme)) {
            if (MediaStore.AUTHORITY.equals(uri.getAuthority())) {
                // When MediaStore has no record for the URI, the _data column below is tried as
                // for any other content URI.
                ImageEntity entity = MediaRepository.getInstance().queryByUri(uri);
                if (entity != null) {
                    return entity;
                }
            }
            path = dataColumn(context, uri);
        }
        if (TextUtils.isEmpty(path)) {
            return null;
        }
        // A path already known to the repository reuses its record instead of building a new one.
        ImageEntity entity = MediaRepository.getInstance().findByPath(path);
        if (entity != null) {
            return entity;
        }
        File file = new File(path);
        // A directory or a missing file gives null.
        return file.isFile() ? MediaRepository.fromFile(file) : null;
    }

    /** The _data column of a content URI, where its provider offers one. */
    private static String dataColumn(Context context, Uri uri) {
        try {
            Cursor c = context.getContentResolver().query(uri, new String[]{MediaStore.MediaColumns.DATA}, null, null, null);
            if (c == null) {
                return null;
            }
            try {
                // getColumnIndex gives -1 when the provider left the column out, and moveToFirst
                // is false on an empty cursor; both cases yield null.
                int i = c.getColumnIndex(MediaStore.MediaColumns.DATA);
                return i >= 0 && c.moveToFirst() ? c.getString(i) : null;
            } finally {
                c.close();
            }
        } catch (RuntimeException e) {
            // The provider has no such column, or refuses the query.
            Logger.debug("ImageLookup", "no path for " + uri + ": " + e);
            return null;
        }
    }
}
