/*
 * Lazily created singleton that holds a root directory path and answers storage layout questions.
 */
package util.storage;

import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;

public class StorageHelper {
    /**
     * Volatile so that the double-checked creation in getInstance publishes a fully built
     * instance.
     */
    private static volatile StorageHelper instance;
    public String rootDirectory = "";

    private StorageHelper() {

    }

    public static StorageHelper getInstance() {
        if (instance == null) {
            synchronized (StorageHelper.class) {
                if (instance == null) {
                    instance = new StorageHelper();
                }
            }
        }
        return instance;
    }

    public boolean isScopedStorage() {
        // True on API 30 and later, unless the app still runs with legacy external storage.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.R && !Environment.isExternalStorageLegacy();
    }

    public boolean isInRoot(String absolutePath) {
        // An empty path counts as inside, and containment is a substring test, so while
        // rootDirectory is empty every path matches.
        return TextUtils.isEmpty(absolutePath) || absolutePath.contains(rootDirectory);
    }
}
