/*
 * Keeps the user's custom lock themes as folders of image files and turns them into ColorItem
 * lists for the theme screens. Saving and editing copy files on ThreadPool. Only after both files
 * are written does recordAndApply store the style in LockDatabase and switch the number and
 * pattern styles. Listing reads only the file system: a folder counts as a theme once it holds a
 * numbered wallpaper file. Deleting removes the database record, the folder and any style that
 * points at it. ROOT_PATH is read when the class loads, so ActivityStack must already hold a
 * context by then.
 */
package app.applock;

import android.net.Uri;

import org.greenrobot.eventbus.EventBus;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import common.FileUtils;
import database.LockDatabase;
import entity.ColorItem;
import entity.StyleSettings;
import event.ThemeModeEvent;
import events.ThemeListEvent;
import thread.ThreadPool;
import util.ActivityStack;
import util.DelayExecutor;
import util.Logger;
import util.StreamUtils;

/**
 * The user's custom themes: each is a folder ROOT_PATH/custom/&lt;id&gt;/ holding the picked image
 * (wallpaperOriginal.png) and the edited wallpaper (wallpaper&lt;index&gt;.png, the index growing
 * with each edit); its mask and blur are in LockDatabase. One custom theme serves as both a number
 * and a pattern style, its id being the style key.
 */
public class CustomThemeManager {
    /**
     * Evaluated once, at class initialisation; a context missing at that moment fails the class
     * load rather than a later call.
     */
    public static final String ROOT_PATH = ActivityStack.getInstance().getContext().getFilesDir().getPath() + "/wallpaper/";
    private static final String CATEGORY = "custom";
    private static final CustomThemeManager INSTANCE = new CustomThemeManager();

    public static CustomThemeManager getInstance() {
        return INSTANCE;
    }

    private static File folderOf(String id) {
        return new File(ROOT_PATH + CATEGORY, id);
    }

    /** The newest wallpaper index in a theme folder, -1 when there is none. */
    private static int indexOf(File folder) {
        // Starts below any real index, so a folder that is missing, unreadable or holds only
        // wallpaperOriginal.png yields -1.
        int index = -1;
        String[] names = folder.list();
        for (String name : names == null ? new String[0] : names) {
            if (name.matches("wallpaper\\d+\\.png")) {
                // Skips the 9 characters of "wallpaper" and the 4 of ".png", so "wallpaper12.png"
                // parses as 12. The maximum wins, so a stale lower file left beside a newer one is
                // ignored.
                index = Math.max(index, Integer.parseInt(name.substring(9, name.length() - 4)));
            }
        }
        return index;
    }

    /** The custom themes as items of the given type, newest first. */
    private List<ColorItem> load(String type) {
        List<ColorItem> items = new ArrayList<>();
        // Each subfolder name is a theme id of the form "custom" plus a millisecond timestamp.
        String[] ids = new File(ROOT_PATH + CATEGORY).list();
        if (ids == null) {
            return items;
        }
        // Reverse string order puts later timestamps first while they have the same digit count,
        // e.g. "custom200" before "custom100".
        Arrays.sort(ids, Collections.<String>reverseOrder());
        for (String id : ids) {
            int index = indexOf(folderOf(id));
            // Skips folders with no wallpaper file yet, such as a save still copying or one whose
            // copy failed before cleanup.
            if (index >= 0) {
                ColorItem item = new ColorItem();
                item.setId(id);
                item.setType(type);
                item.setSource(CATEGORY);
                item.setCategory(CATEGORY);
                item.setIndex(index);
                // The item points at the newest edit; the thumbnail is the same file.
                item.setPath(new File(folderOf(id), "wallpaper" + ColorItem.formatIndex(index)).getPath());
                item.setThumbnailPath(item.getPath());
                items.add(item);
            }
        }
        return items;
    }

    /** One entry per custom theme (for the custom themes grid). */
    public List<ColorItem> getCustomThemes() {
        // The combined type string marks an entry that stands for both styles at once.
        return load("number|pattern");
    }

    public List<ColorItem> getNumberThemes() {
        return load("number");
    }

    public List<ColorItem> getPatternThemes() {
        return load("pattern");
    }

    /** The number and the pattern entries of every custom theme. */
    public List<ColorItem> getStoredThemes() {
        // Each theme appears twice: all its number entries first, then all its pattern entries.
        List<ColorItem> items = getNumberThemes();
        items.addAll(getPatternThemes());
        return items;
    }

    /**
     * Creates a theme from the picked image (uri) and the edited wallpaper file, stores its style
     * and applies it as the number and the pattern style. The files are written in the background.
     */
    public void saveWallpaperFromUri(final Uri uri, final String imagePath, final StyleSettings settings, String patternType, String numberType) {
        // The id is taken on the calling thread, before the background work starts, so it is fixed
        // when this method returns.
        final String id = CATEGORY + System.currentTimeMillis();
        ThreadPool.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                File folder = folderOf(id);
                try {
                    // The picked image is copied before the edited wallpaper. Until the second
                    // copy finishes, load does not list the folder.
                    folder.mkdirs();
                    copy(ActivityStack.getInstance().getContext().getContentResolver().openInputStream(uri), new File(folder, "wallpaperOriginal.png"));
                    copy(new FileInputStream(imagePath), new File(folder, "wallpaper" + ColorItem.formatIndex(0)));
                } catch (IOException | RuntimeException e) {
                    Logger.error("CustomThemeManager", e);
                    // Any failure, including a runtime error from the content resolver, removes
                    // the whole folder, so no half-written theme stays behind.
                    FileUtils.deleteFile(folder);
                    return;
                }
                // Runs on the pool thread and only after both copies succeeded.
                recordAndApply(id, settings);
            }
        });
    }

    /** Stores a new edit of theme id as its next wallpaper file, then applies the theme. */
    public void updateWallpaper(final String id, final String imagePath, final StyleSettings settings, String patternType, String numberType) {
        ThreadPool.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                File folder = folderOf(id);
                // The current newest index, e.g. 2 when wallpaper2 exists; the new edit becomes
                // index 3.
                int index = indexOf(folder);
                try {
                    // The new file is written before the old one is removed, so a failed copy
                    // leaves the previous wallpaper in place and nothing is applied.
                    copy(new FileInputStream(imagePath), new File(folder, "wallpaper" + ColorItem.formatIndex(index + 1)));
                } catch (IOException e) {
                    Logger.error("CustomThemeManager", e);
                    return;
                }
                // Removes only the previous newest file; its delete result is not checked, and
                // load would still pick the higher index.
                new File(folder, "wallpaper" + ColorItem.formatIndex(index)).delete();
                recordAndApply(id, settings);
            }
        });
    }

    /**
     * Both streams are closed whether or not the copy throws, and the exception still reaches the
     * caller.
     */
    private static void copy(InputStream in, File target) throws IOException {
        OutputStream out = new FileOutputStream(target);
        try {
            StreamUtils.copy(in, out);
        } finally {
            StreamUtils.closeQuietly(in);
            StreamUtils.closeQuietly(out);
        }
    }

    /** Records the theme's style in LockDatabase, then applies it as the number and the pattern style. */
    private static void recordAndApply(final String id, StyleSettings settings) {
        // The database record is keyed by the path of the theme's wallpaperOriginal.png;
        // deleteThemes removes it by the same path.
        LockDatabase.getInstance().saveWallpaper(new File(folderOf(id), "wallpaperOriginal.png").getPath(), settings);
        // The style switch and the two events are handed to DelayExecutor instead of running on
        // the pool thread that called this.
        DelayExecutor.getInstance().post(new Runnable() {
            @Override
            public void run() {
                // The theme id is the style key for both modes, which is what deleteThemes
                // compares against.
                LockThemeManager.setNumberStyle(id);
                LockThemeManager.setPatternStyle(id);
                EventBus.getDefault().post(new ThemeListEvent());
                EventBus.getDefault().post(new ThemeModeEvent());
            }
        });
    }

    /** Deletes the themes of the given items; a deleted theme in use falls back to the default style. */
    public void deleteThemes(List<ColorItem> items) {
        for (ColorItem item : items) {
            File folder = folderOf(item.getId());
            // Each theme is removed synchronously on the calling thread, record first, then files.
            LockDatabase.getInstance().deleteWallpaper(new File(folder, "wallpaperOriginal.png").getPath());
            FileUtils.deleteFile(folder);
            // Only the style still pointing at this id is reset; the other mode keeps its own
            // choice.
            if (item.getId().equals(LockThemeManager.getNumberStyleKey())) {
                LockThemeManager.setNumberStyle(LockThemeManager.DEFAULT_NUMBER_STYLE);
            }
            if (item.getId().equals(LockThemeManager.getPatternStyleKey())) {
                LockThemeManager.setPatternStyle(LockThemeManager.DEFAULT_PATTERN_STYLE);
            }
        }
        // Posted once after the whole list, not per item, and also when the list is empty.
        EventBus.getDefault().post(new ThemeListEvent());
    }
}
