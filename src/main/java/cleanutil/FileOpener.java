/*
 * Builds one ACTION_VIEW intent for a file entry. It checks that the path exists, picks the MIME
 * type (apk entries by their type, other files by their extension), takes a uri from the app's
 * FileProvider when one is declared or a plain file uri otherwise, and starts the intent. Failures
 * to start are logged and reported as false instead of thrown.
 */
package cleanutil;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ProviderInfo;
import android.net.Uri;
import android.text.TextUtils;
import android.webkit.MimeTypeMap;

import androidx.core.content.FileProvider;

import com.prisario.deepcleanmodel.model.entity.AppInfo;

import java.io.File;
import java.util.Locale;

import util.Logger;

/**
 * Opens a file in whichever app handles its type, through an ACTION_VIEW intent.
 */
public class FileOpener {

    private static final String TAG = "FileOpener";
    private static final String APK_MIME = "application/vnd.android.package-archive";

    /**
     * Opens the file of info. Type 3 entries (apk files) go to the package installer; other files
     * take the MIME type of their extension. Returns false when there is no file or no app to
     * open it.
     */
    public static boolean open(Context context, AppInfo info) {
        if (context == null || info == null || TextUtils.isEmpty(info.getPath())) {
            return false;
        }
        File file = new File(info.getPath());
        if (!file.exists()) {
            return false;
        }
        String mime = info.getType() == AppInfo.TYPE_APK ? APK_MIME : getMimeType(file.getName());
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(getUri(context, file), mime);
        // Lets the receiving app read a content uri handed out by the FileProvider.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        if (!(context instanceof Activity)) {
            // Starting an activity from a non-Activity context needs a new task, or Android
            // throws.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(intent);
            return true;
        } catch (RuntimeException e) {
            // ActivityNotFoundException when no app opens the type; FileUriExposedException when
            // a file:// uri is refused (Android 7 on, no FileProvider declared).
            Logger.error(TAG, e);
        }
        return false;
    }

    /**
     * The MIME type for a file name's extension, or any type when it is unknown.
     */
    static String getMimeType(String name) {
        int dot = name.lastIndexOf('.');
        // Lower-cased in Locale.US so the match does not depend on the device language, e.g.
        // "Photo.JPG" gives "jpg" and "README" (no dot) gives "".
        String ext = dot < 0 ? "" : name.substring(dot + 1).toLowerCase(Locale.US);
        if ("apk".equals(ext)) {
            // An apk is answered here, so it never depends on MimeTypeMap.
            return APK_MIME;
        }
        String mime = MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext);
        return mime == null ? "*/*" : mime;
    }

    /**
     * A content uri from the app's FileProvider ("<package>.fileprovider") when the manifest
     * declares one, a file uri otherwise.
     */
    private static Uri getUri(Context context, File file) {
        String authority = context.getPackageName() + ".fileprovider";
        // The manifest is checked first so that getUriForFile is never called for an authority
        // that has no provider.
        ProviderInfo provider = context.getPackageManager().resolveContentProvider(authority, 0);
        if (provider != null) {
            try {
                return FileProvider.getUriForFile(context, authority, file);
            } catch (IllegalArgumentException e) {
                // The file lies outside the provider's paths.
                Logger.error(TAG, e);
            }
        }
        // Also reached when the file lies outside the provider's paths.
        return Uri.fromFile(file);
    }
}
