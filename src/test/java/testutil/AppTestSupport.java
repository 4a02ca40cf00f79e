/*
 * Static helpers for Robolectric tests. settle alternates between waiting on ThreadPool's
 * executor, which it reaches by reflection, and advancing the main looper, until neither has work
 * left. The device helpers grant app-ops and add shared storage through Robolectric shadows.
 * MediaStoreProvider keeps image and video rows in static lists, so rows a test inserts through a
 * ContentResolver can be queried back. The reset helpers overwrite static fields by reflection,
 * because singletons, the last tap time and purchase flags otherwise carry over from an earlier
 * test.
 */
package testutil;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AppOpsManager;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;
import util.LockUtils;
import data.MediaRepository;
import r5.BillingManager;
import r5.BillingProduct;
import thread.ThreadPool;

/** What the app's Robolectric tests share: waiting for background work, the device set-up, resets. */
public final class AppTestSupport {

    private AppTestSupport() {
    }

    // ---------------------------------------------------------------- background work

    /** Waits for the background pool and runs the main looper, step by step, until both are quiet. */
    public static void settle(Duration step) {
        // With a zero horizon nothingDue is always true, so only the pool and the looper being
        // idle count.
        settle(step, Duration.ZERO);
    }

    /**
     * Waits for the background pool and runs the main looper, step by step, until both are quiet:
     * the pool had nothing to do over a round, and no main-thread task is due within horizon.
     */
    public static void settle(Duration step, Duration horizon) {
        // idleFor moves the looper's clock forward by step and runs the main-thread tasks that
        // fall due, so posts delayed by up to step run in the same round.
        ShadowLooper main = shadowOf(Looper.getMainLooper());
        // Capped at 100 rounds, so work that keeps posting itself again fails the test instead of
        // hanging it.
        for (int round = 0; round < 100; round++) {
            boolean wasQuiet = waitForPool();
            main.idleFor(step);
            // wasQuiet is sampled before the looper runs and poolQuiet after it, because
            // main-thread tasks run by idleFor may hand new work to the pool. A round counts only
            // if the pool was empty both times.
            if (wasQuiet && poolQuiet() && main.isIdle() && nothingDue(main, horizon)) {
                return;
            }
        }
        throw new AssertionError("background work does not settle");
    }

    private static boolean nothingDue(ShadowLooper main, Duration horizon) {
        if (horizon.isZero()) {
            return true;
        }
        // A value of 0 is taken to mean no task is queued. Otherwise it is an uptime in ms: with a
        // 5 s horizon and the clock at 1000, a task at 7000 is 6000 ms away and lets settle end,
        // while one at 4000 keeps it going.
        long next = main.getNextScheduledTaskTime().toMillis();
        return next == 0 || next - SystemClock.uptimeMillis() > horizon.toMillis();
    }

    /** Whether thread.ThreadPool's executor runs and holds no task. */
    public static boolean poolQuiet() {
        try {
            // The private field is looked up by name, so renaming it in ThreadPool turns every
            // call into an AssertionError.
            Field f = ThreadPool.class.getDeclaredField("executor");
            f.setAccessible(true);
            ThreadPoolExecutor executor = (ThreadPoolExecutor) f.get(ThreadPool.getInstance());
            // Both counts must be zero: a running task shows only in getActiveCount, and a waiting
            // one only in the queue.
            return executor.getActiveCount() == 0 && executor.getQueue().isEmpty();
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** Waits until the pool stays quiet over a short pause; true when it had nothing to do. */
    public static boolean waitForPool() {
        // Stays true only if the first check already found the pool quiet; any pass through the
        // loop body clears it.
        boolean quiet = true;
        // Wall-clock time, not the looper's clock, because the pool's threads run in real time.
        // The assert fails the test 20 s after the wait began.
        long deadline = System.currentTimeMillis() + 20_000;
        // Quiet twice over a pause: a task between the queue and its worker counts as neither.
        while (!(poolQuiet() && pause() && poolQuiet())) {
            quiet = false;
            assertTrue("background work does not end", System.currentTimeMillis() < deadline);
        }
        return quiet;
    }

    /** Sleeps 10 ms of real time; always true, so it can stand in a condition. */
    public static boolean pause() {
        try {
            Thread.sleep(10);
        } catch (InterruptedException e) {
            // Sets the interrupt flag again, which catching the exception cleared, so the caller
            // can still see it; the pause is then shorter than 10 ms.
            Thread.currentThread().interrupt();
        }
        return true;
    }

    // ---------------------------------------------------------------- the device

    /** Sets the app's mode of one app-op (e.g. usage access, all-files access). */
    public static void setOp(Context app, String op, int mode) {
        // The mode is keyed by this app's uid and package name, so it applies to this app only.
        shadowOf(app.getSystemService(AppOpsManager.class)).setMode(op, app.getApplicationInfo().uid, app.getPackageName(), mode);
    }

    /** A device with shared storage ("sdcard"), and all-files access (API 30+) granted to the app. */
    public static void externalStorage(Context app) {
        ShadowEnvironment.addExternalDir("sdcard");
        setOp(app, AppOpsManager.OPSTR_MANAGE_EXTERNAL_STORAGE, AppOpsManager.MODE_ALLOWED);
    }

    /** Registers a fresh MediaStore stand-in, without rows, as authority "media". */
    public static void mediaStore() {
        // The lists are static, so rows left by an earlier test are dropped here; nextId is not
        // reset, so ids keep rising across tests.
        MediaStoreProvider.images.clear();
        MediaStoreProvider.videos.clear();
        Robolectric.buildContentProvider(MediaStoreProvider.class).create("media");
    }

    /**
     * MediaStore stand-in (authority "media"): external images and videos in memory, apart, and the
     * device's internal tones ("Beep", "Siren"), as the media store lists them to RingtoneManager.
     */
    public static class MediaStoreProvider extends ContentProvider {
        /**
         * Rows keyed by column name; insert adds _id, bucket_id and bucket_display_name to what
         * the caller gave.
         */
        public static final List<ContentValues> images = new ArrayList<>();
        public static final List<ContentValues> videos = new ArrayList<>();
        /**
         * One counter for both tables, so an image and a video never share an _id.
         */
        static long nextId = 1;
        private static final String[] TONES = {"Beep", "Siren"};

        static List<ContentValues> table(Uri uri) {
            // Any path containing /video/ picks videos and every other path picks images; e.g.
            // /external/video/media/3 gives videos, /external/images/media gives images.
            return uri.getPath().contains("/video/") ? videos : images;
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            // A path under /internal or with /audio/ in it goes to tones; all others go to the
            // image and video tables. An external audio path gets an empty cursor, since tones
            // fills rows only for /internal.
            return uri.getPath().startsWith("/internal") || uri.getPath().contains("/audio/")
                    ? tones(uri, projection) : media(uri, selection, args);
        }

        private static Cursor tones(Uri uri, String[] projection) {
            // The cursor takes the caller's projection as its columns, so the caller finds each
            // value under the name it asked for.
            MatrixCursor c = new MatrixCursor(projection);
            if (uri.getPath().startsWith("/internal")) {
                for (int i = 0; i < TONES.length; i++) {
                    Object[] row = new Object[projection.length];
                    for (int k = 0; k < projection.length; k++) {
                        // Per column: _id gets i + 1 (1 for Beep, 2 for Siren), a quoted entry
                        // such as "\"abc\"" gives abc without its quotes, and any other column
                        // gets the tone's name.
                        row[k] = "_id".equals(projection[k]) ? (Object) (i + 1L)
                                : projection[k].startsWith("\"") ? projection[k].replace("\"", "") : TONES[i];
                    }
                    c.addRow(row);
                }
            }
            return c;
        }

        private static Cursor media(Uri uri, String selection, String[] args) {
            String[] cols = {"_id", "_data", "mime_type", "_size", "datetaken", "date_modified", "width", "height",
                    "bucket_id", "bucket_display_name"};
            // A last segment of digits, as in .../images/media/7, makes this a one-row query for
            // _id 7; otherwise id is null and every row of the table is a candidate.
            String id = uri.getLastPathSegment().matches("\\d+") ? uri.getLastPathSegment() : null;
            MatrixCursor c = new MatrixCursor(cols);
            for (ContentValues v : table(uri)) {
                // && binds tighter than ||, so a row is skipped when an id was given and differs,
                // or when a selection was given and its value differs. Only "column=?" is
                // understood: the column name is the text before '=', compared as a string with
                // args[0]; e.g. "_data=?" with {"/sdcard/DCIM/a.jpg"} keeps just that row.
                if (id != null && !id.equals(v.getAsString("_id"))
                        || selection != null && !args[0].equals(v.getAsString(selection.substring(0, selection.indexOf('='))))) {
                    continue;
                }
                Object[] row = new Object[cols.length];
                for (int i = 0; i < cols.length; i++) {
                    // A column the row never got reads as null, since ContentValues.get returns
                    // null for a missing key.
                    row[i] = v.get(cols[i]);
                }
                c.addRow(row);
            }
            return c;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // The row is a copy, so the columns added below don't show up in the caller's values.
            ContentValues v = new ContentValues(values);
            // Post-increment: the first insert gets _id 1, the next 2.
            v.put("_id", nextId++);
            // _data must be a path with a parent folder; bucket_id and bucket_display_name both
            // describe that folder, e.g. /sdcard/DCIM/a.jpg gives the name DCIM.
            File parent = new File(values.getAsString("_data")).getParentFile();
            v.put("bucket_id", MediaRepository.bucketIdOf(parent));
            v.put("bucket_display_name", parent.getName());
            table(uri).add(v);
            // The result is the table URI plus the new id, e.g. .../images/media/1, which media()
            // reads back as a one-row query.
            return Uri.withAppendedPath(uri, v.getAsString("_id"));
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            int n = 0;
            // Rows match on _data against args[0] alone, whatever the selection text says. The
            // loop walks a copy so that removing from the table does not throw
            // ConcurrentModificationException.
            for (ContentValues v : new ArrayList<>(table(uri))) {
                if (args[0].equals(v.getAsString("_data"))) {
                    table(uri).remove(v);
                    n++;
                }
            }
            return n;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    // ---------------------------------------------------------------- state that outlives a test

    /** Drops the static "instance" of each singleton, so the next use starts it afresh. */
    public static void resetSingletons(Class<?>... types) {
        try {
            for (Class<?> type : types) {
                // Each type needs a static field named exactly instance, and the null target only
                // works because it is static. A type without one fails with an AssertionError.
                Field instance = type.getDeclaredField("instance");
                instance.setAccessible(true);
                instance.set(null, null);
            }
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** Sets the double-tap guard's last tap (LockUtils.lastClickTime), which another test's clock set. */
    public static void lastClickTime(long time) {
        try {
            Field tap = LockUtils.class.getDeclaredField("lastClickTime");
            tap.setAccessible(true);
            tap.set(null, time);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** Marks every product of the billing stand-in unbought again. */
    public static void unbuyAll() {
        try {
            // setBoolean needs purchased to be a boolean field. The products are changed in place
            // on whatever BillingManager instance is current.
            Field purchased = BillingProduct.class.getDeclaredField("purchased");
            purchased.setAccessible(true);
            for (BillingProduct product : BillingManager.getInstance().getProducts()) {
                purchased.setBoolean(product, false);
            }
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }
}
