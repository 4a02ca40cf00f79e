/*
 * Reads and writes the device's MediaStore image and video tables and turns their rows into
 * ImageEntity objects. Every query reads the tables that mediaType asks for, merges the rows and
 * sorts them by date taken. groupByDay and albumsOf then build day groups and albums from that one
 * list. A singleton also caches the last full load: reload() runs loadNow() on ThreadPool, and
 * checkChanges() compares a cheap table signature with the one stored by that load. Every provider
 * call goes through context(), so ActivityStack must already hold a context.
 */
package data;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.webkit.MimeTypeMap;

import com.prisario.gallery.entity.GroupEntity;
import com.prisario.gallery.entity.ImageEntity;
import com.prisario.gallery.entity.ImageGroupEntity;

import org.greenrobot.eventbus.EventBus;

import java.io.File;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import event.MediaChangedEvent;
import thread.ThreadPool;
import util.ActivityStack;
import util.Constants;
import util.Logger;

/**
 * The public gallery, read and written through MediaStore (images and videos): queries of all
 * media, of one album (bucket), of the albums with their cover and count, lookup by path, insert
 * of a file and removal of its row. It also keeps the last loaded image groups and albums for the
 * picking screens: reload() refreshes them off the main thread and then posts MediaChangedEvent.
 * Dates on the entities are in milliseconds.
 */
public class MediaRepository {

    /** Bucket id of the vault's default album (GroupEntity.ID_PRIVACY_ALBUM). */
    public static final int PRIVACY_ALBUM_ID = GroupEntity.ID_PRIVACY_ALBUM;

    private static final String TAG = "MediaRepository";
    private static final String COL_DURATION = "duration";
    /**
     * Columns read by read(). The bucket and datetaken columns are named by string; a column
     * absent from a cursor makes getLong return 0 and getString null.
     */
    private static final String[] IMAGE_PROJECTION = {
            MediaStore.MediaColumns._ID, MediaStore.MediaColumns.DATA, MediaStore.MediaColumns.MIME_TYPE,
            MediaStore.MediaColumns.SIZE, "datetaken", MediaStore.MediaColumns.DATE_MODIFIED,
            MediaStore.MediaColumns.WIDTH, MediaStore.MediaColumns.HEIGHT, "bucket_id", "bucket_display_name"};
    /**
     * IMAGE_PROJECTION plus the duration, which read() takes only for video rows.
     */
    private static final String[] VIDEO_PROJECTION = {
            MediaStore.MediaColumns._ID, MediaStore.MediaColumns.DATA, MediaStore.MediaColumns.MIME_TYPE,
            MediaStore.MediaColumns.SIZE, "datetaken", MediaStore.MediaColumns.DATE_MODIFIED,
            MediaStore.MediaColumns.WIDTH, MediaStore.MediaColumns.HEIGHT, "bucket_id", "bucket_display_name",
            COL_DURATION};

    /**
     * volatile so getInstance's double-checked locking never hands another thread a half-built
     * instance.
     */
    private static volatile MediaRepository instance;

    /**
     * Null until the first loadNow(), then replaced whole by unmodifiable lists. Readers copy the
     * reference once and so always see a complete list.
     */
    private volatile List<ImageGroupEntity> imageGroups;
    private volatile List<GroupEntity> albums;
    /**
     * The signature taken at the start of the last load; checkChanges() compares a fresh one with
     * it.
     */
    private volatile String lastSignature;
    /**
     * True from the moment reload() claims a run until that run's task starts.
     */
    private final AtomicBoolean reloadQueued = new AtomicBoolean();

    public static MediaRepository getInstance() {
        // The outer check skips the lock once the instance exists. The inner check stops two
        // threads that both saw null from each making one.
        if (instance == null) {
            synchronized (MediaRepository.class) {
                if (instance == null) {
                    instance = new MediaRepository();
                }
            }
        }
        return instance;
    }

    private static Context context() {
        Context context = ActivityStack.getInstance().getContext();
        // Every query and write comes through here, so a call before ActivityStack has a context
        // fails at once with IllegalStateException.
        if (context == null) {
            throw new IllegalStateException("ActivityStack has no application yet");
        }
        return context;
    }

    private static Uri imagesUri() {
        return MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
    }

    private static Uri videosUri() {
        return MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
    }

    // ---------------------------------------------------------------- queries

    /**
     * The images and/or videos (Constants.MEDIA_TYPE_*) of group's bucket, or of all buckets when
     * group is null or has bucket id 0; newest first unless Constants.reverseOrder.
     */
    public List<ImageEntity> queryImages(GroupEntity group, int mediaType) {
        // A null group maps to bucket 0, which means all buckets.
        return queryImages(group == null ? 0 : group.getBucketId(), mediaType);
    }

    /** As queryImages(GroupEntity, int), by bucket id (0: all buckets). */
    public List<ImageEntity> queryImages(int bucketId, int mediaType) {
        // Bucket 0 means no filter: selection and args stay null, so the provider returns every
        // row.
        String selection = bucketId == 0 ? null : "bucket_id=?";
        String[] args = bucketId == 0 ? null : new String[]{String.valueOf(bucketId)};
        List<ImageEntity> result = new ArrayList<>();
        // Any mediaType but video-only reads images, and any but image-only reads videos, so a
        // third value reads both tables.
        if (mediaType != Constants.MEDIA_TYPE_VIDEO) {
            result.addAll(query(imagesUri(), false, selection, args));
        }
        if (mediaType != Constants.MEDIA_TYPE_IMAGE) {
            result.addAll(query(videosUri(), true, selection, args));
        }
        // Each table comes back ordered by modification time, so the merged list has to be
        // re-sorted by date taken.
        sort(result);
        return result;
    }

    /** The media of a bucket (0: all) split into days, in the order of queryImages. */
    public List<ImageGroupEntity> queryImageGroups(int bucketId, int mediaType) {
        return groupByDay(queryImages(bucketId, mediaType));
    }

    /** The buckets holding media of mediaType, each with its newest file as cover and its count. */
    public List<GroupEntity> queryAlbums(int mediaType) {
        // Reads all buckets, so every album appears, and its cover and count come from the same
        // list.
        return albumsOf(queryImages(0, mediaType));
    }

    /** The images of an album split into days (the album screen of the picker). */
    public List<ImageGroupEntity> loadAlbumImages(GroupEntity group) {
        if (group == null) {
            return new ArrayList<>();
        }
        // The media type is the global Constants.mediaType, not a parameter.
        return queryImageGroups(group.getBucketId(), Constants.mediaType);
    }

    /** The MediaStore entry of the file at path, or null. */
    public ImageEntity findByPath(String path) {
        if (TextUtils.isEmpty(path)) {
            return null;
        }
        String[] args = {path};
        // Images are looked up first; the video table is read only when no image row has this
        // path.
        List<ImageEntity> found = query(imagesUri(), false, MediaStore.MediaColumns.DATA + "=?", args);
        if (found.isEmpty()) {
            found = query(videosUri(), true, MediaStore.MediaColumns.DATA + "=?", args);
        }
        // When several rows share the path, the first one wins, in query's newest-modified-first
        // order.
        return found.isEmpty() ? null : found.get(0);
    }

    /** The MediaStore entry behind a content URI of MediaStore, or null. */
    public ImageEntity queryByUri(Uri uri) {
        // The table is chosen by whether the URI text contains "/video/". Any other URI is read
        // with the image projection and typed as an image.
        boolean video = uri.toString().contains("/video/");
        try {
            // Provider failures, for example a missing permission, are caught below and give null.
            Cursor c = context().getContentResolver().query(uri, video ? VIDEO_PROJECTION : IMAGE_PROJECTION, null, null, null);
            if (c == null) {
                return null;
            }
            try {
                // Only the first row is read. The cursor closes even if read() throws.
                return c.moveToFirst() ? read(c, video) : null;
            } finally {
                c.close();
            }
        } catch (RuntimeException e) {
            Logger.logException(TAG, e);
            return null;
        }
    }

    private List<ImageEntity> query(Uri uri, boolean video, String selection, String[] args) {
        List<ImageEntity> result = new ArrayList<>();
        Cursor c;
        try {
            // Ordered newest modified first; the callers re-sort by date taken anyway.
            c = context().getContentResolver().query(uri, video ? VIDEO_PROJECTION : IMAGE_PROJECTION,
                    selection, args, MediaStore.MediaColumns.DATE_MODIFIED + " DESC");
        } catch (RuntimeException e) {
            // No storage permission, or no media provider.
            Logger.logException(TAG, e);
            return result;
        }
        if (c == null) {
            return result;
        }
        try {
            while (c.moveToNext()) {
                ImageEntity entity = read(c, video);
                // Rows without a path are dropped, so every entity returned has a path for
                // findByPath, albumsOf and file work.
                if (!TextUtils.isEmpty(entity.getPath())) {
                    result.add(entity);
                }
            }
        } finally {
            c.close();
        }
        return result;
    }

    private static ImageEntity read(Cursor c, boolean video) {
        ImageEntity e = new ImageEntity();
        e.setId(getLong(c, MediaStore.MediaColumns._ID));
        e.setPath(getString(c, MediaStore.MediaColumns.DATA));
        e.setMediaType(video ? ImageEntity.MEDIA_TYPE_VIDEO : ImageEntity.MEDIA_TYPE_IMAGE);
        String mime = getString(c, MediaStore.MediaColumns.MIME_TYPE);
        e.setMimeType(mime != null ? mime : guessMimeType(e.getPath()));
        e.setSize(getLong(c, MediaStore.MediaColumns.SIZE));
        // MediaStore keeps DATE_MODIFIED in seconds but datetaken in milliseconds. So 1700 s
        // becomes 1,700,000 ms here, while taken is used as it comes.
        long modified = getLong(c, MediaStore.MediaColumns.DATE_MODIFIED) * 1000L;
        long taken = getLong(c, "datetaken");
        e.setDateModified(modified);
        // A missing or zero datetaken falls back to the modification time, so sorting and day
        // grouping always have a time to use.
        e.setDateTaken(taken > 0 ? taken : modified);
        e.setSize((int) getLong(c, MediaStore.MediaColumns.WIDTH), (int) getLong(c, MediaStore.MediaColumns.HEIGHT));
        e.setBucketId((int) getLong(c, "bucket_id"));
        e.setBucketName(getString(c, "bucket_display_name"));
        if (video) {
            e.setDuration(getLong(c, COL_DURATION));
        }
        // Rows without a bucket id get one from their folder by the same rule as fromFile(). They
        // then fall into the same album as files found on disk.
        if (e.getBucketId() == 0 && e.getPath() != null) {
            File parent = new File(e.getPath()).getParentFile();
            if (parent != null) {
                e.setBucketId(bucketIdOf(parent));
                e.setBucketName(parent.getName());
            }
        }
        return e;
    }

    private static long getLong(Cursor c, String column) {
        int i = c.getColumnIndex(column);
        // A missing column and an SQL NULL both read as 0, which read() treats as unknown.
        return i < 0 || c.isNull(i) ? 0 : c.getLong(i);
    }

    private static String getString(Cursor c, String column) {
        int i = c.getColumnIndex(column);
        // Only a missing column gives null here; a NULL value in a present column is whatever
        // Cursor.getString returns.
        return i < 0 ? null : c.getString(i);
    }

    // ---------------------------------------------------------------- writes

    /**
     * Adds the file of entity to MediaStore (its id is set when the row is created at once). When
     * the provider refuses the row, the file is handed to the media scanner instead.
     */
    public boolean insert(ImageEntity entity) {
        // The only path that returns false; every later path returns true.
        if (entity == null || TextUtils.isEmpty(entity.getPath())) {
            return false;
        }
        File file = new File(entity.getPath());
        // The mime type is guessed from the extension when the entity has none. It stays null for
        // an extension that is not media.
        String mime = entity.getMimeType() != null ? entity.getMimeType() : guessMimeType(entity.getPath());
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.DATA, file.getAbsolutePath());
        values.put(MediaStore.MediaColumns.DISPLAY_NAME, file.getName());
        values.put(MediaStore.MediaColumns.TITLE, stripExtension(file.getName()));
        values.put(MediaStore.MediaColumns.MIME_TYPE, mime);
        // When the file is on disk, its own size and time win over the entity's values.
        values.put(MediaStore.MediaColumns.SIZE, file.exists() ? file.length() : entity.getSize());
        long modified = file.exists() ? file.lastModified() : entity.getDateModified();
        // DATE_ADDED and DATE_MODIFIED are stored in seconds, datetaken in milliseconds. A file
        // modified at 1,700,000 ms gets DATE_MODIFIED 1700 and datetaken 1,700,000.
        values.put(MediaStore.MediaColumns.DATE_ADDED, System.currentTimeMillis() / 1000L);
        values.put(MediaStore.MediaColumns.DATE_MODIFIED, modified / 1000L);
        values.put("datetaken", entity.getDateTaken() > 0 ? entity.getDateTaken() : modified);
        if (entity.getWidth() > 0 && entity.getHeight() > 0) {
            values.put(MediaStore.MediaColumns.WIDTH, entity.getWidth());
            values.put(MediaStore.MediaColumns.HEIGHT, entity.getHeight());
        }
        // The video table is chosen by the entity's flag or by a video/ mime type, so a file the
        // entity calls an image still goes to videos when its mime is video.
        boolean video = entity.isVideo() || (mime != null && mime.startsWith("video/"));
        if (video && entity.getDuration() > 0) {
            values.put(COL_DURATION, entity.getDuration());
        }
        Context context = context();
        try {
            // The insert may return null or throw; both cases fall through to the media scanner
            // below.
            Uri uri = context.getContentResolver().insert(video ? videosUri() : imagesUri(), values);
            if (uri != null) {
                try {
                    // parseId reads the URI's trailing number. A URI without one leaves the
                    // entity's id as it was.
                    entity.setId(ContentUris.parseId(uri));
                } catch (RuntimeException ignored) {
                    // Not an id URI: the row exists all the same.
                }
                return true;
            }
        } catch (RuntimeException e) {
            Logger.logException(TAG, e);
        }
        // The scan runs asynchronously with no callback, so the entity's id is not set and the row
        // may not exist yet when true is returned.
        MediaScannerConnection.scanFile(context, new String[]{file.getAbsolutePath()}, new String[]{mime}, null);
        return true;
    }

    /** Removes the MediaStore rows of the file at path (the file itself is left alone). */
    public boolean delete(String path) {
        if (TextUtils.isEmpty(path)) {
            return false;
        }
        ContentResolver resolver = context().getContentResolver();
        String[] args = {path};
        // Rows are summed over both tables because the path may be in either one.
        int rows = 0;
        try {
            // If the image delete throws, the video delete is skipped; the rows counted so far
            // still decide the result.
            rows += resolver.delete(imagesUri(), MediaStore.MediaColumns.DATA + "=?", args);
            rows += resolver.delete(videosUri(), MediaStore.MediaColumns.DATA + "=?", args);
        } catch (RuntimeException e) {
            Logger.logException(TAG, e);
        }
        return rows > 0;
    }

    /** Same as delete(entity.getPath()). */
    public boolean delete(ImageEntity entity) {
        return entity != null && delete(entity.getPath());
    }

    /** The content URI of entity's MediaStore row, or null when it has none. */
    public Uri getContentUri(ImageEntity entity) {
        // An id of 0 or less means the entity never got a MediaStore id. The row is then found by
        // path, and its type is taken from that row.
        long id = entity.getId();
        boolean video = entity.isVideo();
        if (id <= 0) {
            ImageEntity found = findByPath(entity.getPath());
            if (found == null) {
                return null;
            }
            id = found.getId();
            video = found.isVideo();
        }
        return id <= 0 ? null : ContentUris.withAppendedId(video ? videosUri() : imagesUri(), id);
    }

    // ---------------------------------------------------------------- cached lists

    /**
     * The gallery's media (Constants.mediaType) by day, as last loaded. Before the first load this
     * is empty and a load starts; MediaChangedEvent tells when it is there.
     */
    public List<ImageGroupEntity> getImageGroups() {
        // The volatile field is read once, so the null check and the return see the same list.
        List<ImageGroupEntity> groups = imageGroups;
        if (groups == null) {
            // Until the first load finishes, each call gets a new empty list, and repeated calls
            // merge into one queued reload.
            reload();
            return new ArrayList<>();
        }
        return groups;
    }

    /** The gallery's albums as last loaded; see getImageGroups(). */
    public List<GroupEntity> getAlbums() {
        List<GroupEntity> list = albums;
        if (list == null) {
            reload();
            return new ArrayList<>();
        }
        return list;
    }

    /**
     * Reloads the cached lists in the background, then posts MediaChangedEvent. Calls made while
     * a reload is still queued are merged into it.
     */
    public void reload() {
        // Only the caller that flips the flag from false schedules a task; all others return.
        if (!reloadQueued.compareAndSet(false, true)) {
            return;
        }
        ThreadPool.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                // The flag is cleared before loading, so a reload() arriving during loadNow()
                // queues one more run and picks up changes this run may miss.
                reloadQueued.set(false);
                loadNow();
                // Posted from the pool thread once the new lists are in place.
                EventBus.getDefault().post(new MediaChangedEvent());
            }
        });
    }

    /** Reloads in the background only when MediaStore's content changed since the last load. */
    public void checkChanges() {
        ThreadPool.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                // The signature reads every row of the tables, so it is built on the pool rather
                // than on the caller's thread.
                String signature = signature(Constants.mediaType);
                // Also reloads when nothing has been loaded yet, whatever the signature says.
                if (imageGroups == null || !signature.equals(lastSignature)) {
                    reload();
                }
            }
        });
    }

    private void loadNow() {
        // mediaType is read once, so the signature and the query cover the same tables even if
        // Constants changes meanwhile.
        int mediaType = Constants.mediaType;
        // The signature is taken before the query. A change landing between the two then makes the
        // next checkChanges() see a new signature and reload again.
        String signature = signature(mediaType);
        List<ImageEntity> all = queryImages(0, mediaType);
        imageGroups = Collections.unmodifiableList(groupByDay(all));
        // Both lists come from the same query, so albums and day groups always agree.
        albums = Collections.unmodifiableList(albumsOf(all));
        lastSignature = signature;
    }

    /** Row count and newest modification of the media tables, which change with their content. */
    private String signature(int mediaType) {
        StringBuilder sb = new StringBuilder();
        if (mediaType != Constants.MEDIA_TYPE_VIDEO) {
            // The slash keeps image-only, video-only and both-type signatures from ever comparing
            // equal.
            sb.append(signatureOf(imagesUri())).append('/');
        }
        if (mediaType != Constants.MEDIA_TYPE_IMAGE) {
            sb.append(signatureOf(videosUri()));
        }
        return sb.toString();
    }

    private String signatureOf(Uri uri) {
        try {
            Cursor c = context().getContentResolver().query(uri,
                    new String[]{MediaStore.MediaColumns._ID, MediaStore.MediaColumns.DATE_MODIFIED}, null, null, null);
            if (c == null) {
                // "-" stands for no cursor or a failed query; two failing checks compare equal and
                // trigger no reload.
                return "-";
            }
            try {
                long max = 0;
                long idSum = 0;
                while (c.moveToNext()) {
                    max = Math.max(max, getLong(c, MediaStore.MediaColumns.DATE_MODIFIED));
                    idSum += getLong(c, MediaStore.MediaColumns._ID);
                }
                // Rows with ids 4, 5 and 9 and a newest time of 1700 give "3:1700:18". Replacing
                // row 5 by a new row 10 keeps the count but gives "3:1700:23".
                return c.getCount() + ":" + max + ":" + idSum;
            } finally {
                c.close();
            }
        } catch (RuntimeException e) {
            return "-";
        }
    }

    // ---------------------------------------------------------------- helpers

    private static void sort(List<ImageEntity> list) {
        // reverseOrder true means oldest first. It is read once per sort.
        final boolean ascending = Constants.reverseOrder;
        Collections.sort(list, new Comparator<ImageEntity>() {
            @Override
            public int compare(ImageEntity a, ImageEntity b) {
                // Collections.sort is stable, so equal times keep the merged order, images before
                // videos.
                int c = Long.compare(a.getDateTaken(), b.getDateTaken());
                return ascending ? c : -c;
            }
        });
    }

    /** Splits list, in its order, into runs of the same day titled with the date. */
    public static List<ImageGroupEntity> groupByDay(List<ImageEntity> list) {
        List<ImageGroupEntity> groups = new ArrayList<>();
        DateFormat format = DateFormat.getDateInstance(DateFormat.MEDIUM, Locale.getDefault());
        // The calendar uses the default time zone, so day boundaries follow the device's zone.
        Calendar calendar = Calendar.getInstance();
        int lastKey = Integer.MIN_VALUE;
        ImageGroupEntity current = null;
        for (ImageEntity e : list) {
            calendar.setTimeInMillis(e.getDateTaken());
            // Day of year never exceeds 366, so year*1000+day is unique per day: day 45 of year Y
            // gives Y*1000+45.
            int key = calendar.get(Calendar.YEAR) * 1000 + calendar.get(Calendar.DAY_OF_YEAR);
            // Only consecutive entities are joined, so an unsorted list can yield the same day
            // twice.
            if (current == null || key != lastKey) {
                // The title comes from the run's first entity.
                current = new ImageGroupEntity(format.format(new Date(e.getDateTaken())));
                groups.add(current);
                lastKey = key;
            }
            current.getImages().add(e);
        }
        return groups;
    }

    /** The buckets of list in order of their newest file, each with that file as cover. */
    private static List<GroupEntity> albumsOf(List<ImageEntity> list) {
        Map<Integer, GroupEntity> map = new LinkedHashMap<>();
        Map<Integer, Long> newest = new LinkedHashMap<>();
        for (ImageEntity e : list) {
            GroupEntity g = map.get(e.getBucketId());
            if (g == null) {
                g = new GroupEntity(e.getBucketId(), e.getBucketName());
                g.setBucketId(e.getBucketId());
                map.put(e.getBucketId(), g);
            }
            Long time = newest.get(e.getBucketId());
            // The strict comparison keeps the earliest list entry as cover when several files
            // share the newest time.
            if (time == null || e.getDateTaken() > time) {
                newest.put(e.getBucketId(), e.getDateTaken());
                g.setCoverPath(e.getPath());
            }
            g.setCount(g.getCount() + 1);
        }
        final Map<Integer, Long> times = newest;
        List<GroupEntity> albums = new ArrayList<>(map.values());
        Collections.sort(albums, new Comparator<GroupEntity>() {
            @Override
            public int compare(GroupEntity a, GroupEntity b) {
                // Newest album first. Every bucket in map also has an entry in times, so get never
                // returns null.
                return Long.compare(times.get(b.getBucketId()), times.get(a.getBucketId()));
            }
        });
        return albums;
    }

    /** MediaStore's bucket id of a folder: the hash of its lower-cased path. */
    public static int bucketIdOf(File folder) {
        // Lower-casing with Locale.ROOT makes the id independent of the device locale. Folders
        // that differ only in letter case share one id.
        return folder.getAbsolutePath().toLowerCase(Locale.ROOT).hashCode();
    }

    /** The mime type of a media file by its extension, or null when it is not one. */
    public static String guessMimeType(String path) {
        if (path == null) {
            return null;
        }
        int dot = path.lastIndexOf('.');
        // Names with no dot or ending in a dot, such as "photo" or "photo.", are not media.
        if (dot < 0 || dot == path.length() - 1) {
            return null;
        }
        String ext = path.substring(dot + 1).toLowerCase(Locale.ROOT);
        // Common extensions are answered here. Others go to MimeTypeMap and are kept only when it
        // names an image or video type.
        switch (ext) {
            case "jpg":
            case "jpeg":
                return "image/jpeg";
            case "png":
                return "image/png";
            case "gif":
                return "image/gif";
            case "webp":
                return "image/webp";
            case "bmp":
                return "image/bmp";
            case "heic":
                return "image/heic";
            case "heif":
                return "image/heif";
            case "mp4":
            case "m4v":
                return "video/mp4";
            case "3gp":
                return "video/3gpp";
            case "mkv":
                return "video/x-matroska";
            case "webm":
                return "video/webm";
            case "mov":
                return "video/quicktime";
            case "avi":
                return "video/x-msvideo";
            case "ts":
                return "video/mp2ts";
            default:
                String mime = MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext);
                return mime != null && (mime.startsWith("image/") || mime.startsWith("video/")) ? mime : null;
        }
    }

    /** An entity for a file on disk: its path, type, size, dates and folder as bucket. */
    public static ImageEntity fromFile(File file) {
        ImageEntity e = new ImageEntity(file.getAbsolutePath());
        // The type is guessed from the name alone; the file's content is never read.
        String mime = guessMimeType(file.getName());
        e.setMimeType(mime);
        // Files whose extension is unknown are treated as images.
        e.setMediaType(mime != null && mime.startsWith("video/") ? ImageEntity.MEDIA_TYPE_VIDEO : ImageEntity.MEDIA_TYPE_IMAGE);
        e.setSize(file.length());
        e.setDateModified(file.lastModified());
        // No metadata is read, so the taken date is the file's modification time in milliseconds.
        e.setDateTaken(file.lastModified());
        File parent = file.getParentFile();
        if (parent != null) {
            e.setBucketId(bucketIdOf(parent));
            e.setBucketName(parent.getName());
        }
        return e;
    }

    private static String stripExtension(String name) {
        int dot = name.lastIndexOf('.');
        // dot > 0 keeps names that only start with a dot, such as ".nomedia", whole. "a.b.jpg"
        // becomes "a.b".
        return dot > 0 ? name.substring(0, dot) : name;
    }
}
