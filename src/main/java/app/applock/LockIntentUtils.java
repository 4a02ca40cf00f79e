/*
 * Builds PendingIntents that open MainActivity and converts uris taken from intents into file
 * system paths. getUriPathsFromIntent passes each uri string to getRealPathFromUri. That method
 * resolves file uris directly, maps document-provider uris to a queryable content uri, and reads
 * the _data column through the application's ContentResolver. Any uri it cannot resolve comes back
 * unchanged, so callers get either a path or the original string and never null for non-empty
 * input.
 */
package app.applock;

import android.app.Application;
import android.app.PendingIntent;
import android.content.ClipData;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.SystemClock;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.prisario.lock.activity.MainActivity;
import com.prisario.lock.activity.base.BaseLockActivity;

import java.util.ArrayList;

import util.ActivityStack;
import util.Logger;

public class LockIntentUtils {
    public static PendingIntent createActivityPendingIntent(Context context, int requestCode, Intent intent, int flags) {
        // From API level 31 a PendingIntent must declare its mutability, so FLAG_MUTABLE is added.
        // Example: FLAG_UPDATE_CURRENT becomes FLAG_UPDATE_CURRENT | FLAG_MUTABLE on API 31 and
        // above.
        if (Build.VERSION.SDK_INT >= 31) {
            flags |= PendingIntent.FLAG_MUTABLE;
        }
        return PendingIntent.getActivity(context, requestCode, intent, flags);
    }

    public static ArrayList<String> getUriPathsFromIntent(Intent intent) {
        ArrayList<String> arrayList = new ArrayList<>();
        // A null intent yields an empty list rather than null.
        if (intent == null) {
            return arrayList;
        }
        Uri data = intent.getData();
        // A single data uri takes priority, and clip data is read only when the intent has no data
        // uri.
        if (data != null) {
            arrayList.add(getRealPathFromUri(data.toString()));
            return arrayList;
        }
        ClipData clipData = intent.getClipData();
        if (clipData != null) {
            int itemCount = clipData.getItemCount();
            for (int i = 0; i < itemCount; i++) {
                arrayList.add(getRealPathFromUri(clipData.getItemAt(i).getUri().toString()));
            }
        }
        return arrayList;
    }

    public static PendingIntent createLockNotificationIntent(Context context) {
        Intent intent = new Intent(context, MainActivity.class);
        intent.putExtra("show_lock", true);
        // The elapsed-time request code, truncated to int, usually differs from one call to the
        // next, so separate notifications do not share one PendingIntent.
        return createActivityPendingIntent(context, (int) SystemClock.elapsedRealtime(), intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    // Resolves a file:// or content:// uri string to a file system path; returns the input when it cannot be resolved.
    public static String getRealPathFromUri(String uriString) {
        Cursor cursor;
        // Null or empty input is returned as is.
        if (TextUtils.isEmpty(uriString)) {
            return uriString;
        }
        // A file uri needs no lookup; its path part is the file path.
        if (uriString.startsWith("file://")) {
            return Uri.parse(uriString).getPath();
        }
        Application application = ActivityStack.getInstance().getApplication();
        // Strings with any other scheme skip all lookups and reach the final return unchanged.
        if (uriString.startsWith("content://")) {
            Uri uri = Uri.parse(uriString);
            String selection = null;
            String[] selectionArgs = null;
            if (DocumentsContract.isDocumentUri(application, uri)) {
                String documentId = DocumentsContract.getDocumentId(uri);
                Logger.log("AlexLog", "DocumentId = " + documentId);
                if (isExternalStorageDocument(uri)) {
                    // Example: document id "primary:DCIM/a.jpg" gives the external storage
                    // directory plus "/DCIM/a.jpg". Ids for other volumes return the input.
                    String[] split = DocumentsContract.getDocumentId(uri).split(":");
                    return "primary".equalsIgnoreCase(split[0]) ? Environment.getExternalStorageDirectory() + "/" + split[1] : uriString;
                }
                // A Downloads id that is not a number (e.g. "msf:12") returns the input unchanged.
                if (isDownloadsDocument(uri) && TextUtils.isDigitsOnly(documentId)) {
                    // A numeric Downloads id is turned into a row uri under public_downloads,
                    // which is then queried for _data.
                    uri = ContentUris.withAppendedId(Uri.parse("content://downloads/public_downloads"), Long.parseLong(documentId));
                } else if (isMediaDocument(uri)) {
                    String[] mediaSplit = DocumentsContract.getDocumentId(uri).split(":");
                    // A media id without a "type:id" form cannot be mapped to a table.
                    if (mediaSplit.length <= 1) {
                        return uriString;
                    }
                    String type = mediaSplit[0];
                    // Example: "image:42" selects the images table and queries row _id 42. Unknown
                    // types fall back to the generic external files table.
                    uri = "image".equals(type) ? MediaStore.Images.Media.EXTERNAL_CONTENT_URI : "video".equals(type) ? MediaStore.Video.Media.EXTERNAL_CONTENT_URI : "audio".equals(type) ? MediaStore.Audio.Media.EXTERNAL_CONTENT_URI : MediaStore.Files.getContentUri("external");
                    selection = "_id = ?";
                    selectionArgs = new String[]{mediaSplit[1]};
                } else {
                    // Document uris from other providers are resolved only if they carry a file
                    // scheme.
                    if ("file".equalsIgnoreCase(uri.getScheme())) {
                        return uri.getPath();
                    }
                    return uriString;
                }
            }
            // Non-document content uris reach here with no selection and are queried directly.
            String[] projection = {"_data"};
            ContentResolver contentResolver = ActivityStack.getInstance().getApplication().getContentResolver();
            try {
                cursor = contentResolver.query(uri, projection, selection, selectionArgs, null);
                if (cursor != null) {
                    try {
                        // On an empty cursor, moveToFirst fails and the getString call throws. The
                        // cursor is then closed, and the outer catch returns the input.
                        cursor.moveToFirst();
                        int columnIndexOrThrow = cursor.getColumnIndexOrThrow("_data");
                        if (columnIndexOrThrow != -1) {
                            String path = cursor.getString(columnIndexOrThrow);
                            cursor.close();
                            return path;
                        }
                    } catch (Throwable th) {
                        // The cursor is closed before the error is rethrown, and a close failure
                        // is attached as suppressed. The outer catch then returns the input.
                        try {
                            cursor.close();
                        } catch (Throwable closeError) {
                            th.addSuppressed(closeError);
                        }
                        throw th;
                    }
                }
                if (cursor != null) {
                    cursor.close();
                }
            } catch (Exception ignored) {
            }
        }
        // The fallback for every case that could not be resolved, including query failures and
        // empty results.
        return uriString;
    }

    /**
     * The three authority checks compare against the system document providers; any other
     * authority returns false.
     */
    public static boolean isDownloadsDocument(Uri uri) {
        return "com.android.providers.downloads.documents".equals(uri.getAuthority());
    }

    public static boolean isExternalStorageDocument(Uri uri) {
        return "com.android.externalstorage.documents".equals(uri.getAuthority());
    }

    public static boolean isMediaDocument(Uri uri) {
        return "com.android.providers.media.documents".equals(uri.getAuthority());
    }

    public static void startLockActivity(BaseLockActivity baseLockActivity, boolean showLock) {
        Intent intent = new Intent(baseLockActivity, MainActivity.class);
        baseLockActivity.copyIntentData(intent, baseLockActivity.getIntent());
        // show_lock is set after the copy, so this value wins over any show_lock the copied data
        // carried.
        intent.putExtra("show_lock", showLock);
        baseLockActivity.startActivity(intent);
    }
}
