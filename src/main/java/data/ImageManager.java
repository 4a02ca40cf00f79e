/*
 * Keeps a private media store under the app's files folder and a trash in step with a
 * PrivacyIndex, moving files between the shared gallery, the vault's album folders and the trash
 * folder. Each public operation works under one lock: it moves or renames files on disk, then
 * inserts, updates or deletes index rows and MediaRepository entries. Notifications go out only
 * after the lock is released: GroupRepository.refresh for album changes, a MediaRepository reload
 * for gallery changes, and a TrashChangeEvent on the EventBus for trash changes. The single
 * instance gets its Context from ActivityStack, so any call made before that has one throws
 * IllegalStateException. A file's index row is found by its absolute path, so every move updates
 * or replaces the row's path.
 */
package data;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;

import com.prisario.gallery.entity.GroupEntity;
import com.prisario.gallery.entity.ImageEntity;

import org.greenrobot.eventbus.EventBus;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import locker.app.safe.applocker.R;
import util.ActivityStack;
import util.Constants;
import util.Logger;
import util.Settings;
import util.StreamUtils;
import x7.TrashChangeEvent;

/**
 * The operations on the private store and the trash. Hidden files live in the app's files folder
 * (files/privacy/&lt;album&gt;/, the default album in files/privacy/.default/) and are listed in an
 * index remembering each one's original path, album, type, size, dates and trash time.
 * <ul>
 * <li>hide: a gallery file moves into the store and leaves MediaStore;</li>
 * <li>export (unhide): a stored file moves back to its original path (or a folder) and is added
 * to MediaStore again;</li>
 * <li>trash: a stored file stays where it is, marked with its delete time; a gallery file moves
 * into files/privacy/.trash/ and leaves MediaStore. Restore undoes either; files older than the
 * keep-days setting are purged.</li>
 * </ul>
 * Every method does file work and must run off the main thread. Changes to the trash post
 * TrashChangeEvent; changes to the gallery reload data.MediaRepository; changes to the albums
 * refresh GroupRepository.groups.
 */
public class ImageManager {

    private static final String TAG = "ImageManager";
    private static final String DIR_PRIVACY = "privacy";
    /**
     * The default album and trash folders begin with a dot; getGroups skips dot folders, and
     * folderName never produces one for an album, so neither can be mistaken for a user album.
     */
    private static final String DIR_DEFAULT = ".default";
    private static final String DIR_TRASH = ".trash";
    /** Folder under Pictures that takes exported files with no original path. */
    private static final String DIR_EXPORT = "Restored";
    /**
     * 24 * 60 * 60 * 1000 = 86,400,000 ms; long arithmetic, so large day counts in isExpired
     * cannot overflow int.
     */
    private static final long DAY_MILLIS = 24L * 60 * 60 * 1000;

    /**
     * volatile so the double-checked read in getInstance never sees a partly built instance.
     */
    private static volatile ImageManager instance;
    /**
     * Guards lazy index creation and every move-then-index sequence, so two batches cannot claim
     * the same unique file name or edit the same row at once.
     */
    private final Object lock = new Object();
    /**
     * Built on first use by index(), not in the constructor, so getInstance works before
     * ActivityStack has a context.
     */
    private PrivacyIndex index;

    /**
     * Double-checked locking: the unsynchronized check keeps later calls lock-free, and the second
     * check inside the class lock stops two threads from each building an instance.
     */
    public static ImageManager getInstance() {
        if (instance == null) {
            synchronized (ImageManager.class) {
                if (instance == null) {
                    instance = new ImageManager();
                }
            }
        }
        return instance;
    }

    private static Context context() {
        Context context = ActivityStack.getInstance().getContext();
        if (context == null) {
            throw new IllegalStateException("ActivityStack has no application yet");
        }
        return context;
    }

    /**
     * Shares the lock with the file operations; operations already holding it re-enter it, since
     * Java monitors are reentrant.
     */
    private PrivacyIndex index() {
        synchronized (lock) {
            if (index == null) {
                index = new PrivacyIndex(context());
            }
            return index;
        }
    }

    // ---------------------------------------------------------------- places

    /** The root of the private store. */
    public File getPrivacyDir() {
        return new File(context().getFilesDir(), DIR_PRIVACY);
    }

    private File albumDir(String album) {
        // A null album key maps to files/privacy/.default; any other key is made into a folder
        // name first.
        return new File(getPrivacyDir(), album == null ? DIR_DEFAULT : folderName(album));
    }

    private File trashDir() {
        return new File(getPrivacyDir(), DIR_TRASH);
    }

    /** The folder exported files without an original path go to. */
    public File getExportDir() {
        return new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), DIR_EXPORT);
    }

    /** A folder name for an album name: no path separators, no leading dot. */
    private static String folderName(String album) {
        // Example: " .a/b " is trimmed to ".a/b", the slash becomes "_" giving ".a_b", and the
        // leading dot is replaced giving "_a_b".
        String name = album.trim().replace('/', '_').replace('\\', '_');
        if (name.startsWith(".")) {
            name = "_" + name.substring(1);
        }
        // A name that is blank after trimming still gets a real folder, "_", rather than the store
        // root.
        return name.isEmpty() ? "_" : name;
    }

    /** Whether entity's file is in the private store. */
    public boolean isPrivate(ImageEntity entity) {
        // The separator is appended so the store root itself and sibling folders whose names
        // merely start with "privacy" do not count as private.
        return entity != null && entity.getPath() != null
                && entity.getPath().startsWith(getPrivacyDir().getAbsolutePath() + File.separator);
    }

    /** The default album's name as shown. */
    public String getDefaultAlbumName() {
        return context().getString(R.string.privacy_album_name);
    }

    /** The album key of a name: null for no name or the default album's name. */
    private String albumKey(String name) {
        // The shown name of the default album maps to null, so choosing the default album by name
        // stores into .default like choosing it by id; the comparison follows the current string
        // resource.
        if (name == null || name.trim().isEmpty() || name.trim().equals(getDefaultAlbumName())) {
            return null;
        }
        return name.trim();
    }

    /** The id (and bucket id) of a vault album: ID_PRIVACY_ALBUM for the default one. */
    public static int albumId(String album) {
        if (album == null) {
            return GroupEntity.ID_PRIVACY_ALBUM;
        }
        // Lower-casing with Locale.ROOT gives names that differ only in case the same id on every
        // device locale; masking the sign bit makes the hash non-negative.
        int id = album.toLowerCase(Locale.ROOT).hashCode() & 0x7fffffff;
        // Keep clear of the special group ids (12, 13, 100).
        return id < 1000 ? id + 1000 : id;
    }

    // ---------------------------------------------------------------- queries

    /** The files in the vault (not in the trash), most recently hidden first. */
    public List<ImageEntity> getAllImages() {
        return toEntities(index().queryVault());
    }

    /** The files of the vault album named bucketName (the default album by its shown name). */
    public List<ImageEntity> getImagesByBucket(String bucketName) {
        return toEntities(index().queryAlbum(albumKey(bucketName)));
    }

    /** The files of a vault album. */
    public List<ImageEntity> getImages(GroupEntity group) {
        if (group == null) {
            return getAllImages();
        }
        // The default album is recognised by its id, not by name, and goes to the null key.
        return getImagesByBucket(group.getId() == GroupEntity.ID_PRIVACY_ALBUM ? null : group.getBucketName());
    }

    /** The files in the trash, most recently deleted first. */
    public List<ImageEntity> getTrashImages() {
        return toEntities(index().queryTrash());
    }

    /** The path of the file hidden last, or null when the vault is empty. */
    public String getLatestImagePath() {
        List<PrivacyIndex.Row> rows = index().queryVault();
        // queryVault lists the most recently hidden file first, so row 0 is the latest.
        return rows.isEmpty() ? null : rows.get(0).path;
    }

    /**
     * The vault's albums, each with its newest file as cover and its count: the default album
     * first when it holds files, then the others (also empty ones that have a folder) in the
     * order of Settings.getPrivacySortType().
     */
    public List<GroupEntity> getGroups() {
        // Insertion-ordered maps keyed by album ("" for the default album). queryVault lists
        // newest first, so the first row seen for an album sets both its cover and its sort time.
        final Map<String, GroupEntity> byKey = new LinkedHashMap<>();
        final Map<String, Long> newest = new LinkedHashMap<>();
        for (PrivacyIndex.Row row : index().queryVault()) {
            String key = row.album == null ? "" : row.album;
            GroupEntity g = byKey.get(key);
            if (g == null) {
                g = newGroup(row.album);
                g.setCoverPath(row.path);
                byKey.put(key, g);
                newest.put(key, row.hiddenTime);
            }
            // Every vault row adds one to its album's count, the first row included.
            g.setCount(g.getCount() + 1);
        }
        // Folder names that already have a group, so an album folder holding indexed files is not
        // added a second time below.
        Set<String> knownFolders = new HashSet<>();
        for (String key : byKey.keySet()) {
            knownFolders.add(key.isEmpty() ? DIR_DEFAULT : folderName(key));
        }
        File[] folders = getPrivacyDir().listFiles();
        if (folders != null) {
            for (File folder : folders) {
                // Dot folders (.default, .trash) are skipped. An empty album folder is listed with
                // count 0, and its modification time serves as its sort time.
                if (folder.isDirectory() && !folder.getName().startsWith(".") && !knownFolders.contains(folder.getName())) {
                    byKey.put(folder.getName(), newGroup(folder.getName()));
                    newest.put(folder.getName(), folder.lastModified());
                }
            }
        }
        // Taken out before sorting and put back at position 0, so the default album always leads
        // whatever the sort setting.
        GroupEntity defaultGroup = byKey.remove("");
        List<GroupEntity> groups = new ArrayList<>(byKey.values());
        if (Settings.getInstance().getPrivacySortType() == Settings.SORT_BY_ALBUM) {
            Collections.sort(groups, new Comparator<GroupEntity>() {
                @Override
                public int compare(GroupEntity a, GroupEntity b) {
                    return a.getBucketName().compareToIgnoreCase(b.getBucketName());
                }
            });
        } else {
            Collections.sort(groups, new Comparator<GroupEntity>() {
                @Override
                public int compare(GroupEntity a, GroupEntity b) {
                    // Newest first. The map key equals each group's bucket name, both for album
                    // rows (the album name) and for bare folders (the folder name), so the lookup
                    // finds its time.
                    return Long.compare(newest.get(b.getBucketName()), newest.get(a.getBucketName()));
                }
            });
        }
        if (defaultGroup != null) {
            groups.add(0, defaultGroup);
        }
        return groups;
    }

    private GroupEntity newGroup(String album) {
        // For the default album both id and bucket id are ID_PRIVACY_ALBUM, with the shown default
        // name.
        GroupEntity g = new GroupEntity(albumId(album), album == null ? getDefaultAlbumName() : album);
        g.setBucketId(albumId(album));
        return g;
    }

    /** The paths of every file the index knows (vault and trash). */
    public Set<String> getIndexedPaths() {
        Set<String> paths = new HashSet<>();
        // queryAll includes trashed rows, so the set covers vault and trash files alike.
        for (PrivacyIndex.Row row : index().queryAll()) {
            paths.add(row.path);
        }
        return paths;
    }

    // ---------------------------------------------------------------- hide and export

    /**
     * Moves gallery files into the vault album named album; with a null album each file goes to
     * its target album name, or the default album. Returns how many were hidden.
     */
    public int hideImages(List<ImageEntity> images, String album) {
        int count = 0;
        if (images == null) {
            return 0;
        }
        synchronized (lock) {
            // Works on a snapshot, so changes made to the caller's list during the loop do not
            // disturb it.
            for (ImageEntity entity : new ArrayList<>(images)) {
                // Files already inside the store are skipped, so hiding twice never nests a file
                // inside the vault.
                if (entity == null || entity.getPath() == null || isPrivate(entity)) {
                    continue;
                }
                File source = new File(entity.getPath());
                if (!source.isFile()) {
                    continue;
                }
                // An explicit album wins over the entity's own target album; albumKey turns a
                // blank name or the default name into null.
                String key = albumKey(album != null ? album : entity.getTargetAlbumName());
                // A name clash in the album folder gets a numbered name instead of overwriting the
                // stored file.
                File target = uniqueFile(albumDir(key), source.getName());
                // A failed move adds no row, so the index never lists a file that stayed in the
                // gallery.
                if (!moveFile(source, target)) {
                    continue;
                }
                PrivacyIndex.Row row = rowOf(entity, target);
                // The gallery path is recorded so exportImages can later put the file back where
                // it came from.
                row.originalPath = source.getAbsolutePath();
                row.album = key;
                row.origin = PrivacyIndex.ORIGIN_VAULT;
                index().insert(row);
                // The gallery entry is removed only after the file has moved and its row exists.
                MediaRepository.getInstance().delete(source.getAbsolutePath());
                count++;
            }
        }
        // Listeners are told once per batch, after the lock has been released.
        if (count > 0) {
            GroupRepository.refresh();
            MediaRepository.getInstance().reload();
        }
        return count;
    }

    /**
     * Moves stored files back to their original paths (a file of the same name there is kept and
     * the returning one takes a new name) and adds them to MediaStore again. Files the index does
     * not know (found on disk by a retrieve scan) go to the export folder. Returns how many were
     * exported.
     */
    public int exportImages(List<ImageEntity> images) {
        return exportImages(images, null);
    }

    /** As exportImages(List), all into folder when it is not null. */
    public int exportImages(List<ImageEntity> images, File folder) {
        int count = 0;
        boolean trashChanged = false;
        if (images == null) {
            return 0;
        }
        synchronized (lock) {
            for (ImageEntity entity : new ArrayList<>(images)) {
                if (entity == null || entity.getPath() == null) {
                    continue;
                }
                // A row is looked up by the current path; an unindexed file is still exported when
                // it lies inside the store, while an unindexed gallery file is skipped.
                PrivacyIndex.Row row = index().findByPath(entity.getPath());
                if (row == null && !isPrivate(entity)) {
                    continue;
                }
                if (exportFile(entity, row, folder)) {
                    count++;
                    // A row with a delete time was in the trash, so exporting it also changes the
                    // trash list.
                    trashChanged |= row != null && row.deleteTime > 0;
                }
            }
        }
        if (count > 0) {
            GroupRepository.refresh();
            MediaRepository.getInstance().reload();
        }
        if (trashChanged) {
            EventBus.getDefault().post(new TrashChangeEvent());
        }
        return count;
    }

    /** Moves one stored file out (to folder, else its original path, else the export folder). */
    private boolean exportFile(ImageEntity entity, PrivacyIndex.Row row, File folder) {
        File source = new File(entity.getPath());
        // The stored file has gone: its stale row is dropped, and the call returns false so
        // nothing is counted.
        if (!source.isFile()) {
            if (row != null) {
                index().delete(row);
            }
            return false;
        }
        File target;
        if (folder != null) {
            target = uniqueFile(folder, source.getName());
        } else if (row != null && !TextUtils.isEmpty(row.originalPath)) {
            File original = new File(row.originalPath);
            target = original.exists() ? uniqueFile(original.getParentFile(), original.getName()) : original;
        } else {
            // No folder and no original path means the file goes to Pictures/Restored under its
            // stored name, numbered when taken.
            target = uniqueFile(getExportDir(), source.getName());
        }
        if (!moveFile(source, target)) {
            return false;
        }
        if (row != null) {
            // The row is deleted only after the move succeeds, so a failed move leaves the file
            // still listed in the store.
            index().delete(row);
        }
        // An indexed file keeps its stored metadata; an unindexed one has its entity built from
        // the file on disk.
        ImageEntity published = row != null ? toEntity(row) : MediaRepository.fromFile(target);
        published.setPath(target.getAbsolutePath());
        // The store-only fields are cleared and the new path set before the entity goes to
        // MediaRepository.insert.
        published.setId(0);
        published.setDeleteTime(0);
        published.setOriginalPath(null);
        MediaRepository.getInstance().insert(published);
        return true;
    }

    // ---------------------------------------------------------------- trash

    /**
     * Deletes files to the trash: stored files are marked with the time, gallery files move into
     * the store's trash folder and leave MediaStore. Files already in the trash are left alone.
     * Returns how many went to the trash.
     */
    public int moveToTrash(List<ImageEntity> images) {
        int count = 0;
        boolean galleryChanged = false;
        boolean vaultChanged = false;
        if (images == null) {
            return 0;
        }
        // One timestamp for the whole batch, so files trashed together share a delete time and
        // expire together.
        long now = System.currentTimeMillis();
        synchronized (lock) {
            for (ImageEntity entity : new ArrayList<>(images)) {
                if (entity == null || entity.getPath() == null) {
                    continue;
                }
                PrivacyIndex.Row row = index().findByPath(entity.getPath());
                // An indexed file is only marked: its file stays in place, and an already marked
                // one is neither changed nor counted.
                if (row != null) {
                    if (row.deleteTime == 0) {
                        row.deleteTime = now;
                        index().update(row);
                        entity.setDeleteTime(now);
                        vaultChanged = true;
                        count++;
                    }
                    continue;
                }
                File source = new File(entity.getPath());
                // Private files the index does not know, and paths that are not regular files, are
                // left alone.
                if (isPrivate(entity) || !source.isFile()) {
                    continue;
                }
                // Gallery files go into .trash under a unique name, so two trashed files with the
                // same name from different folders do not clash.
                File target = uniqueFile(trashDir(), source.getName());
                if (!moveFile(source, target)) {
                    continue;
                }
                PrivacyIndex.Row trashed = rowOf(entity, target);
                trashed.originalPath = source.getAbsolutePath();
                // ORIGIN_GALLERY tells restoreImages to send the file back to originalPath rather
                // than into a vault album.
                trashed.origin = PrivacyIndex.ORIGIN_GALLERY;
                trashed.deleteTime = now;
                index().insert(trashed);
                MediaRepository.getInstance().delete(source.getAbsolutePath());
                galleryChanged = true;
                count++;
            }
        }
        // Any trashed file changes the trash list, so count > 0 is passed as the trash flag.
        afterChange(count > 0, vaultChanged, galleryChanged);
        return count;
    }

    /**
     * Takes files out of the trash: vault files back into their album, gallery files back to
     * their original path and into MediaStore. Returns how many were restored.
     */
    public int restoreImages(List<ImageEntity> images) {
        int count = 0;
        boolean galleryChanged = false;
        boolean vaultChanged = false;
        if (images == null) {
            return 0;
        }
        synchronized (lock) {
            for (ImageEntity entity : new ArrayList<>(images)) {
                // A null entity yields no row and is skipped with files that are not in the trash.
                PrivacyIndex.Row row = entity == null ? null : index().findByPath(entity.getPath());
                if (row == null || row.deleteTime == 0) {
                    continue;
                }
                if (row.origin == PrivacyIndex.ORIGIN_GALLERY) {
                    // exportFile sends the file to its original path, numbered if that name is
                    // taken, deletes the row and adds it back through MediaRepository.
                    if (exportFile(entity, row, null)) {
                        galleryChanged = true;
                        count++;
                    }
                } else if (new File(row.path).isFile()) {
                    row.deleteTime = 0;
                    index().update(row);
                    entity.setDeleteTime(0);
                    vaultChanged = true;
                    count++;
                } else {
                    index().delete(row);
                }
            }
        }
        afterChange(count > 0, vaultChanged, galleryChanged);
        return count;
    }

    /**
     * Deletes files and their index rows for good; a gallery file also loses its MediaStore row.
     * Returns how many were deleted.
     */
    public int deleteForever(List<ImageEntity> images) {
        int count = 0;
        boolean trashChanged = false;
        boolean galleryChanged = false;
        boolean vaultChanged = false;
        if (images == null) {
            return 0;
        }
        synchronized (lock) {
            for (ImageEntity entity : new ArrayList<>(images)) {
                if (entity == null || entity.getPath() == null) {
                    continue;
                }
                File file = new File(entity.getPath());
                PrivacyIndex.Row row = index().findByPath(entity.getPath());
                if (row != null) {
                    // A file that is already missing still has its row removed and counts; a
                    // failed delete keeps the row, so the index never loses track of a file still
                    // on disk.
                    if (file.exists() && !file.delete()) {
                        continue;
                    }
                    index().delete(row);
                    // The row's delete time tells whether the file left the trash or a vault
                    // album, which decides who is notified.
                    trashChanged |= row.deleteTime > 0;
                    vaultChanged |= row.deleteTime == 0;
                    count++;
                } else if (!isPrivate(entity)) {
                    if (file.exists() && !file.delete()) {
                        continue;
                    }
                    MediaRepository.getInstance().delete(entity.getPath());
                    galleryChanged = true;
                    count++;
                }
            }
        }
        if (vaultChanged) {
            GroupRepository.refresh();
        }
        if (galleryChanged) {
            MediaRepository.getInstance().reload();
        }
        if (trashChanged) {
            EventBus.getDefault().post(new TrashChangeEvent());
        }
        return count;
    }

    /**
     * Whether a trashed file has stayed longer than Constants.trashKeepDays (never with -1; with 0
     * at once).
     */
    public boolean isExpired(ImageEntity entity) {
        int days = Constants.trashKeepDays;
        // Example: with 30 days, a file trashed 31 days ago is expired (31 days elapsed >=
        // 2,592,000,000 ms), one trashed 29 days ago is not; with 0 any positive delete time is
        // expired at once.
        if (days < 0 || entity == null || entity.getDeleteTime() <= 0) {
            return false;
        }
        return System.currentTimeMillis() - entity.getDeleteTime() >= days * DAY_MILLIS;
    }

    /** Deletes forever the trashed files that have expired; returns how many. */
    public int deleteExpiredImages() {
        // Collected first and deleted in one batch, so listeners hear once instead of once per
        // file.
        List<ImageEntity> expired = new ArrayList<>();
        for (ImageEntity entity : getTrashImages()) {
            if (isExpired(entity)) {
                expired.add(entity);
            }
        }
        return expired.isEmpty() ? 0 : deleteForever(expired);
    }

    private void afterChange(boolean trashChanged, boolean vaultChanged, boolean galleryChanged) {
        if (vaultChanged) {
            GroupRepository.refresh();
        }
        if (galleryChanged) {
            MediaRepository.getInstance().reload();
        }
        if (trashChanged) {
            EventBus.getDefault().post(new TrashChangeEvent());
        }
    }

    // ---------------------------------------------------------------- albums

    /**
     * Makes sure the vault album named album exists (its folder is made, so it is listed while
     * still empty) and returns it; the default album for a null name.
     */
    public GroupEntity moveToAlbum(String album) {
        String key = albumKey(album);
        File dir = albumDir(key);
        // A folder that cannot be made is only logged; the group is still returned and the album
        // is listed only once it holds files.
        if (!dir.isDirectory() && !dir.mkdirs()) {
            Logger.error("ImageManager: cannot create " + dir);
        }
        GroupRepository.refresh();
        return newGroup(key);
    }

    /** Moves vault files into the album named album; returns how many moved. */
    public int moveToAlbum(List<ImageEntity> images, String album) {
        int count = 0;
        if (images == null) {
            return 0;
        }
        String key = albumKey(album);
        synchronized (lock) {
            for (ImageEntity entity : new ArrayList<>(images)) {
                PrivacyIndex.Row row = entity == null ? null : index().findByPath(entity.getPath());
                // Only vault-origin rows can change album; gallery files in the trash and unknown
                // paths are skipped.
                if (row == null || row.origin != PrivacyIndex.ORIGIN_VAULT) {
                    continue;
                }
                // A file already in the target album counts as moved, which lets renameImages
                // compare the count with the list size.
                if (TextUtils.equals(row.album, key)) {
                    count++;
                    continue;
                }
                if (moveRow(row, key)) {
                    // The entity follows its row to the new path and album, so the caller's list
                    // stays usable without reloading.
                    entity.setPath(row.path);
                    entity.setBucketId(albumId(key));
                    entity.setBucketName(key == null ? getDefaultAlbumName() : key);
                    count++;
                }
            }
        }
        if (count > 0) {
            GroupRepository.refresh();
        }
        return count;
    }

    /** Moves a row's file into the folder of album and updates the row. */
    private boolean moveRow(PrivacyIndex.Row row, String album) {
        File source = new File(row.path);
        // A row whose file has gone is dropped rather than left pointing at nothing.
        if (!source.isFile()) {
            index().delete(row);
            return false;
        }
        File target = uniqueFile(albumDir(album), source.getName());
        if (!moveFile(source, target)) {
            return false;
        }
        row.path = target.getAbsolutePath();
        row.album = album;
        index().update(row);
        return true;
    }

    /**
     * Moves the files of a folder being renamed into the album named newName. True when every
     * one of them moved.
     */
    public boolean renameImages(List<ImageEntity> images, String newName) {
        int size = images == null ? 0 : images.size();
        // Example: three files, one of which is unknown to the index, give a count of 2, so the
        // result is false; an empty or null list gives 0 == 0, so true.
        return moveToAlbum(images, newName) == size;
    }

    /**
     * Renames a vault album: its remaining files (those in the trash too) move to the new name,
     * the old folder goes, and group takes the new name and id.
     */
    public void renameGroup(GroupEntity group, String newName) {
        if (group == null || TextUtils.isEmpty(newName)) {
            return;
        }
        // The default album is found by id; any other is found by its bucket name.
        String oldKey = group.getId() == GroupEntity.ID_PRIVACY_ALBUM ? null : albumKey(group.getBucketName());
        String newKey = albumKey(newName);
        // Renaming to the same key, such as the default album to the default name, changes
        // nothing.
        if (TextUtils.equals(oldKey, newKey)) {
            return;
        }
        synchronized (lock) {
            // Trashed rows of the album move too, so restoring one later puts it in the renamed
            // album.
            List<PrivacyIndex.Row> rows = new ArrayList<>(index().queryAlbum(oldKey));
            rows.addAll(index().queryTrashedOfAlbum(oldKey));
            for (PrivacyIndex.Row row : rows) {
                // Each row moves on its own; a row whose file has gone is dropped, and a failed
                // move leaves that file in the old folder.
                moveRow(row, newKey);
            }
            File oldDir = albumDir(oldKey);
            File newDir = albumDir(newKey);
            String[] left = oldDir.list();
            // The old folder is removed only when empty or unlistable; a folder that still holds
            // files stays and so keeps showing as an album.
            if (left == null || left.length == 0) {
                if (!oldDir.exists() || !oldDir.delete()) {
                    Logger.debug(TAG, "old album folder not removed: " + oldDir);
                }
            }
            // The new folder is made even when nothing moved, so a renamed empty album stays
            // listed.
            if (!newDir.isDirectory() && !newDir.mkdirs()) {
                Logger.error("ImageManager: cannot create " + newDir);
            }
        }
        group.setId(albumId(newKey));
        group.setBucketId(albumId(newKey));
        group.setBucketName(newKey == null ? getDefaultAlbumName() : newKey);
        GroupRepository.refresh();
    }

    /**
     * Brings the count and cover of each of groups (vault albums) up to date after files moved
     * into them, and refreshes GroupRepository.groups.
     */
    public void updateImages(List<GroupEntity> groups) {
        if (groups != null) {
            for (Object item : groups) {
                // The instanceof test also skips null entries.
                if (!(item instanceof GroupEntity)) {
                    continue;
                }
                GroupEntity group = (GroupEntity) item;
                // The same key rule as renameGroup: default by id, others by bucket name through
                // albumKey.
                String key = group.getId() == GroupEntity.ID_PRIVACY_ALBUM ? null : albumKey(group.getBucketName());
                List<PrivacyIndex.Row> rows = index().queryAlbum(key);
                group.setCount(rows.size());
                // The first row of the album becomes the cover; an emptied album loses its cover.
                group.setCoverPath(rows.isEmpty() ? null : rows.get(0).path);
            }
        }
        GroupRepository.refresh();
    }

    /**
     * Renames one file (vault or gallery) to newName, keeping its extension when newName has
     * none. False when the name is taken or the rename failed. entity takes the new path.
     */
    public boolean renameImage(ImageEntity entity, String newName) {
        // Separators are rejected before trimming, so the new name can never point outside the
        // file's folder.
        if (entity == null || entity.getPath() == null || TextUtils.isEmpty(newName)
                || newName.contains("/") || newName.contains("\\")) {
            return false;
        }
        File source = new File(entity.getPath());
        String name = newName.trim();
        String oldName = source.getName();
        int dot = oldName.lastIndexOf('.');
        // Example: "IMG.jpg" renamed to "holiday" becomes "holiday.jpg"; "holiday.png" is used as
        // given because its dot is past position 0.
        if (dot > 0 && name.lastIndexOf('.') <= 0) {
            name = name + oldName.substring(dot);
        }
        File target = new File(source.getParentFile(), name);
        // An existing target is never overwritten, and a source that is not a regular file fails.
        if (target.exists() || !source.isFile()) {
            return false;
        }
        synchronized (lock) {
            if (!source.renameTo(target)) {
                return false;
            }
            // Found by the old path, which the index still holds after the rename on disk.
            PrivacyIndex.Row row = index().findByPath(source.getAbsolutePath());
            entity.setPath(target.getAbsolutePath());
            if (row != null) {
                row.path = target.getAbsolutePath();
                index().update(row);
            } else {
                // A gallery file's old entry is removed and it is inserted again under the new
                // path with id 0.
                MediaRepository.getInstance().delete(source.getAbsolutePath());
                entity.setId(0);
                MediaRepository.getInstance().insert(entity);
            }
        }
        if (!isPrivate(entity)) {
            MediaRepository.getInstance().reload();
        }
        return true;
    }

    /**
     * Drops index rows whose file is gone (deleted outside the app). Returns how many.
     */
    public int syncIndex() {
        int removed = 0;
        boolean trashChanged = false;
        synchronized (lock) {
            for (PrivacyIndex.Row row : index().queryAll()) {
                // Only rows whose file is missing go; a file lost from the trash also changes the
                // trash list.
                if (!new File(row.path).isFile()) {
                    index().delete(row);
                    trashChanged |= row.deleteTime > 0;
                    removed++;
                }
            }
        }
        if (removed > 0) {
            GroupRepository.refresh();
        }
        if (trashChanged) {
            EventBus.getDefault().post(new TrashChangeEvent());
        }
        return removed;
    }

    // ---------------------------------------------------------------- helpers

    private PrivacyIndex.Row rowOf(ImageEntity entity, File stored) {
        PrivacyIndex.Row row = new PrivacyIndex.Row();
        row.path = stored.getAbsolutePath();
        // Without a mime type from the entity, one is guessed from the stored file's name.
        String mime = entity.getMimeType() != null ? entity.getMimeType() : MediaRepository.guessMimeType(stored.getName());
        row.mimeType = mime;
        // The entity's video flag or a video/ mime type marks it as video; anything else counts as
        // an image.
        row.mediaType = entity.isVideo() || (mime != null && mime.startsWith("video/"))
                ? ImageEntity.MEDIA_TYPE_VIDEO : ImageEntity.MEDIA_TYPE_IMAGE;
        // The size is read from the stored file after the move, not taken from the entity.
        row.size = stored.length();
        row.dateModified = entity.getDateModified() > 0 ? entity.getDateModified() : stored.lastModified();
        // A missing taken date falls back to the modified date, which itself falls back to the
        // stored file's time.
        row.dateTaken = entity.getDateTaken() > 0 ? entity.getDateTaken() : row.dateModified;
        row.width = entity.getWidth();
        row.height = entity.getHeight();
        row.duration = entity.getDuration();
        // hiddenTime is set to now for trashed gallery files too, not only for hidden ones.
        row.hiddenTime = System.currentTimeMillis();
        return row;
    }

    private List<ImageEntity> toEntities(List<PrivacyIndex.Row> rows) {
        List<ImageEntity> list = new ArrayList<>(rows.size());
        for (PrivacyIndex.Row row : rows) {
            list.add(toEntity(row));
        }
        return list;
    }

    private ImageEntity toEntity(PrivacyIndex.Row row) {
        ImageEntity e = new ImageEntity(row.path);
        e.setMimeType(row.mimeType);
        e.setMediaType(row.mediaType);
        e.setSize(row.size);
        e.setDateTaken(row.dateTaken);
        e.setDateModified(row.dateModified);
        e.setDuration(row.duration);
        // The two-argument setSize carries the dimensions; the one-argument call above carries the
        // byte size.
        e.setSize(row.width, row.height);
        e.setOriginalPath(row.originalPath);
        e.setDeleteTime(row.deleteTime);
        if (row.origin == PrivacyIndex.ORIGIN_VAULT) {
            e.setBucketId(albumId(row.album));
            e.setBucketName(row.album == null ? getDefaultAlbumName() : row.album);
        } else {
            // A gallery-origin trash file is grouped under its original folder's name and bucket
            // id, as the gallery would show it.
            File parent = row.originalPath == null ? null : new File(row.originalPath).getParentFile();
            if (parent != null) {
                e.setBucketId(MediaRepository.bucketIdOf(parent));
                e.setBucketName(parent.getName());
            }
        }
        return e;
    }

    /** name in dir, or "base (n).ext" with the first free n when that is taken. */
    private static File uniqueFile(File dir, String name) {
        File file = new File(dir, name);
        if (!file.exists()) {
            return file;
        }
        int dot = name.lastIndexOf('.');
        // Example: "a.jpg" taken gives "a (1).jpg", then "a (2).jpg"; ".nomedia" has its dot at 0,
        // so it gives ".nomedia (1)".
        String base = dot > 0 ? name.substring(0, dot) : name;
        String ext = dot > 0 ? name.substring(dot) : "";
        // No upper bound: the loop ends at the first name not on disk.
        for (int i = 1; ; i++) {
            file = new File(dir, base + " (" + i + ")" + ext);
            if (!file.exists()) {
                return file;
            }
        }
    }

    /**
     * Moves source to target: a rename when both are on one file system, else a copy checked by
     * length and the removal of source. On failure nothing is left at target.
     */
    static boolean moveFile(File source, File target) {
        File parent = target.getParentFile();
        // The target folder is made first, since neither rename nor copy creates it.
        if (parent != null && !parent.isDirectory() && !parent.mkdirs()) {
            return false;
        }
        // Read before the move so the copy path can give the target the source's modification
        // time.
        long modified = source.lastModified();
        // A rename succeeds only within one file system, and the file keeps its own dates.
        if (source.renameTo(target)) {
            return true;
        }
        InputStream in = null;
        OutputStream out = null;
        try {
            in = new FileInputStream(source);
            out = new FileOutputStream(target);
            byte[] buffer = new byte[64 * 1024];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            out.flush();
        } catch (IOException e) {
            Logger.logException(TAG, e);
            StreamUtils.close(out);
            out = null;
            if (!target.delete()) {
                Logger.debug(TAG, "partial copy left: " + target);
            }
            return false;
        } finally {
            StreamUtils.close(in);
            StreamUtils.close(out);
        }
        // A short copy, or a source that cannot be deleted, removes the target, so a failed move
        // never leaves the file in two places.
        if (target.length() != source.length() || !source.delete()) {
            if (!target.delete()) {
                Logger.debug(TAG, "copy left: " + target);
            }
            return false;
        }
        // A copy gets a new modification time, so the source's is put back; failure is only logged
        // and the move still counts.
        if (modified > 0 && !target.setLastModified(modified)) {
            Logger.debug(TAG, "date not kept: " + target);
        }
        return true;
    }
}
