/*
 * Maps local File paths below a root folder to Storage Access Framework DocumentFiles, using the
 * folder path and tree content URI that a download task carries in its ProgressExtra1 extra.
 * findDocumentFileByUri builds a single-document URI directly from the relative path, while
 * findDocumentFile walks the tree and creates the missing folders and the file. runTask uses the
 * direct form to delete a task's file.
 */
package util.storage;

import android.net.Uri;
import android.text.TextUtils;

import androidx.documentfile.provider.DocumentFile;

import com.lzy.okserver.model.ProgressExtra1;

import util.ActivityStack;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.net.URLEncoder;

import task.DownloadTask;

public class DocumentFiles {
    /**
     * Empty or null input gives an empty string; for example "a" becomes "a/", and "a/" is kept as
     * it is.
     */
    public static String appendSlash(String path) {
        if (TextUtils.isEmpty(path)) return "";
        return path.endsWith("/") ? path : path + "/";
    }

    public static DocumentFile findDocumentFileForTask(File file, boolean isDirectory, DownloadTask task) {
        Serializable extra = task.extra;
        if (extra instanceof ProgressExtra1) {
            ProgressExtra1 progressExtra = (ProgressExtra1) extra;
            return findDocumentFile(file, isDirectory, progressExtra.getFolderAbsolutePath(), progressExtra.getFolderContentUri(), progressExtra.getMimeType());
        }
        // Without a ProgressExtra1 extra the empty root makes findDocumentFile return null.
        return findDocumentFile(file, isDirectory, "", "", "*/*");
    }

    public static void runTask(DownloadTask task) {
        try {
            // A failed lookup yields null, and the resulting exception is caught and printed, so
            // nothing is deleted.
            findDocumentFileFor(new File(task.filePath), task).delete();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public static String trimTrailingSlash(String s) {
        if (TextUtils.isEmpty(s)) return "";
        // Only one slash is removed: "a//" becomes "a/".
        return s.endsWith("/") ? s.substring(0, s.length() - 1) : s;
    }

    public static String trimLeadingSlash(String s) {
        if (TextUtils.isEmpty(s)) return "";
        return s.startsWith("/") ? s.substring(1) : s;
    }

    public static DocumentFile findDocumentFileByUri(File file, String rootDirectory, String rootUri) {
        if (TextUtils.isEmpty(rootDirectory) || TextUtils.isEmpty(rootUri)) return null;
        try {
            // Builds a document URI of the form <tree uri>/document/<tree id>%2F<relative path>
            StringBuilder sb = new StringBuilder();
            sb.append(trimTrailingSlash(appendSlash(rootUri) + "document/" + rootUri.replace("content://com.android.externalstorage.documents/tree/", "")));
            String canonicalPath = file.getCanonicalPath();
            // The file's canonical path must start with rootDirectory, which must itself be in
            // canonical form. For a root of .../Download and a file .../Download/sub/a b.txt, the
            // tail sub/a b.txt is encoded as sub%2Fa%20b.txt, with %20 replacing the + that
            // URLEncoder uses for spaces.
            if (!rootDirectory.equals(canonicalPath)) {
                sb.append("%2F");
                String canonicalTail = trimLeadingSlash(canonicalPath.substring(rootDirectory.length()));
                try {
                    canonicalTail = URLEncoder.encode(canonicalTail, "UTF-8").replace("+", "%20");
                } catch (Exception ex) {
                    // The fallback encodes only the slashes.
                    canonicalTail = canonicalTail.replace("/", "%2F");
                }
                sb.append(canonicalTail);
            }
            return DocumentFile.fromSingleUri(ActivityStack.getInstance().getContext(), Uri.parse(sb.toString()));
        } catch (Exception e) {

        }
        // Any exception while building the URI gives null.
        return null;
    }

    public static DocumentFile findDocumentFile(File file, boolean isDirectory, String rootDirectory, String rootUri, String mimeType) {
        if (TextUtils.isEmpty(rootDirectory) || TextUtils.isEmpty(rootUri)) return null;
        Uri topUri = Uri.parse(rootUri);
        if (topUri == null) return null;
        DocumentFile document = DocumentFile.fromTreeUri(ActivityStack.getInstance().getContext(), topUri);
        if (document == null) return null;
        try {
            String canonicalPath = file.getCanonicalPath();
            // The root path itself maps to the tree document.
            if (rootDirectory.equals(canonicalPath)) return document;
            // For example, the tail /sub/file.txt splits into sub and file.txt, and each part is
            // looked up in turn.
            String[] parts = trimTrailingSlash(trimLeadingSlash(canonicalPath.substring(rootDirectory.length()))).split("/");
            for (int i = 0; i < parts.length; i++) {
                // Once a lookup or creation fails, the remaining parts are skipped and null is
                // returned.
                if (document == null) continue;
                DocumentFile child = document.findFile(parts[i]);
                if (child == null) {
                    // Missing parents become folders; the last part becomes a file unless a directory was asked for
                    if (i < parts.length - 1 || isDirectory) {
                        child = document.createDirectory(parts[i]);
                    } else {
                        child = document.createFile(mimeType, parts[i]);
                    }
                }
                document = child;
            }
        } catch (IOException e) {
            // Failing to resolve the canonical path gives null; any other exception returns the
            // document reached so far.
            return null;
        } catch (Exception ex) {

        }
        return document;
    }

    public static DocumentFile findDocumentFileFor(File file, DownloadTask task) {
        Serializable extra = task.extra;
        if (extra instanceof ProgressExtra1) {
            ProgressExtra1 progressExtra = (ProgressExtra1) extra;
            return findDocumentFileByUri(file, progressExtra.getFolderAbsolutePath(), progressExtra.getFolderContentUri());
        }
        return findDocumentFileByUri(file, "", "");
    }
}
