/*
 * Saves captured photos as JPEG files in an "anonymous" directory next to the app's files
 * directory, lists them, and records each saved photo for the rest of the app. saveAnonymousPhoto
 * hands the bytes to ThreadPool and returns at once. The task writes the file, optionally writes
 * the source package's icon into a second directory, then stores a FileItem in LockDatabase and
 * updates three AppLockPreferences values. listAnonymousFiles reads the photo directory back.
 * writeFile is the shared disk step for both the photo and the icon.
 */
package app.applock;

import java.io.File;
import java.io.FileOutputStream;
import java.text.Collator;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import app.lock.LockManager;
import util.ActivityStack;
import database.LockDatabase;
import locale.LocaleHelper;
import entity.AppInfo2;
import model.FileItem;
import thread.ThreadPool;

public class AnonymousStorage {
    /**
     * Both paths are built once, when the class is first loaded, from the ActivityStack context,
     * so that context must already be set before any member of this class is touched.
     */
    public static final String anonymousDir;
    public static final String anonymousIconDir;

    static {
        anonymousDir = ActivityStack.getInstance().getContext().getFilesDir().getParent()
                + File.separator + "anonymous";
        anonymousIconDir = ActivityStack.getInstance().getContext().getFilesDir().getParent()
                + File.separator + "anonymous_icon";
    }

    /**
     * Returns absolute paths of every entry in the photo directory, or an empty list when the
     * directory is missing or cannot be listed.
     */
    public static List<String> listAnonymousFiles() {
        List<String> paths = new ArrayList<>();
        File dir = new File(anonymousDir);
        if (dir.exists()) {
            File[] files = dir.listFiles();
            if (files != null) {
                for (int i = files.length - 1; i >= 0; i--) {
                    paths.add(files[i].getAbsolutePath());
                }
            }
        }
        // Sorted in descending order
        Collections.sort(paths, new Comparator<String>() {
            @Override public int compare(String s1, String s2) {
                int result = Collator.getInstance(LocaleHelper.getLocale()).compare(s1, s2);
                // Reduces the collator result to its sign: negative gives -1 and positive gives 1,
                // so the sort runs in ascending collation order for the current locale.
                if (Integer.compare(0, result) == 1) return -1;
                else if (Integer.compare(0, result) == -1) return 1;
                else return 0;
            }
        });
        return paths;
    }

    /**
     * Nothing is recorded when the write fails; the database row and preference updates happen
     * only after the photo is on disk.
     */
    public static void saveAnonymousPhoto(final byte[] data, final String pkg) {
        // Runs on ThreadPool, so the timestamp is taken when the task runs, not when the data is
        // handed over.
        ThreadPool.getInstance().execute(new Runnable() {
            @Override public void run() {
                String ts = new SimpleDateFormat(
                        "yyyy-MM-dd_HH-mm-ss-SSS", Locale.getDefault()
                ).format(new Date());

                // The name carries the milliseconds, so two captures within the same second keep
                // apart files.
                String path = anonymousDir + File.separator + "IMG_" + ts + ".jpg";

                if (writeFile(data, path)) {
                    FileItem item = new FileItem();
                    item.setPath(path);
                    item.setPackageName(pkg);
                    // Runs before insertFile so the app name and icon path, when found, are part
                    // of the stored row.
                    saveIconForPackage(item, ts);
                    LockDatabase.getInstance().insertFile(item);
                    AppLockPreferences.getInstance().putString(
                            "anonymous_access_package", pkg);
                    AppLockPreferences.getInstance().putString(
                            "anonymous_access_new_file", path);
                    // Read-then-write of the unseen counter, raised by one per saved photo; e.g. 3
                    // becomes 4.
                    AppLockPreferences.getInstance().setAnonymousAccessNewCount(
                            AppLockPreferences.getInstance().getAnonymousAccessNewCount() + 1);
                }
            }

            // Skips a null package and the fixed internal package names, the same set
            // ImageLoader.loadAppIcon draws from built-in drawables. The icon file reuses the
            // photo's timestamp with an "_icon" suffix, so the two files pair up. Any exception
            // leaves the icon path unset, though the app name may already be set.
            public void saveIconForPackage(FileItem item, String ts) {
                if (pkg == null) return;
                if (pkg.equals(
                        LockManager.getInstance().getPreventUninstallPackage())) return;
                if (pkg.equals("com.prisario.alg.recent")) return;
                if (pkg.equals("com.prisario.alg.sync")) return;
                if (pkg.equals("com.prisario.alg.bluetooth")) return;
                if (pkg.equals("com.prisario.alg.AppInfoPage")) return;
                if (pkg.equals("com.prisario.alg.UsbConnection")) return;
                if (pkg.equals("com.prisario.alg.NewAppAutoLock")) return;

                AppInfo2 info = AppLockHelper.getAppInfo(
                        ActivityStack.getInstance().getContext(), pkg);
                if (info != null) {
                    try {
                        item.setAppName(info.getName());
                        String iconPath = anonymousIconDir + File.separator
                                + "IMG_" + ts + "_icon.jpg";
                        if (writeFile(AppLockHelper.toBytes(
                                AppLockHelper.toBitmap(info.getIcon())), iconPath)) {
                            item.setIconPath(iconPath);
                        }
                    } catch (Exception ignored) {}
                }
            }
        });
    }

    /**
     * Returns false when the path has no parent, the parent directory cannot be created, or
     * writing throws, including null data. An existing file at the path is overwritten, and the
     * stream is closed by try-with-resources.
     */
    public static boolean writeFile(byte[] data, String path) {
        try {
            File file = new File(path);
            String parent = file.getParent();
            if (parent == null) return false;
            File parentDir = new File(parent);
            if (!parentDir.exists() && !parentDir.mkdirs()) return false;
            try (FileOutputStream fos = new FileOutputStream(file)) {
                fos.write(data);
            }
            return true;
        } catch (Exception e) {
            return false;
        }
    }
}
