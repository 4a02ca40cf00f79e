/*
 * Robolectric tests for helpers used across the app: BitmapLoader's frame delivery,
 * PriorityExecutor's dropping of queued tasks and its idle thread, VideoFrameParser's retry after
 * a failed open, TimeFormatter, TaskQueue's replacement by key, CharLimitWatcher and
 * DocumentFiles' tree URIs. Video frames come from ShadowMediaMetadataRetriever, which the tests
 * fill by path and time. Documents come from EmptyDocuments, a DocumentsProvider registered under
 * the external-storage authority that records what it is asked to create. Tests that reach
 * DocumentFiles first init ActivityStack with the application.
 */
package util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.os.CancellationSignal;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.provider.DocumentsProvider;
import android.widget.EditText;
import android.widget.TextView;

import androidx.documentfile.provider.DocumentFile;
import androidx.test.core.app.ApplicationProvider;

import app.applock.CharLimitWatcher;
import app.taskqueue.TaskQueue;
import app.video.VideoFrameParser;

import com.lzy.okserver.model.ProgressExtra1;

import com.prisario.gallery.entity.ImageEntity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileNotFoundException;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import task.DownloadTask;
import util.storage.DocumentFiles;

/** The helpers that other parts call. */
@RunWith(RobolectricTestRunner.class)
public class HelpersTest {

    private final Application app = ApplicationProvider.getApplicationContext();

    @Test
    public void videoFrameThumbnailReachesTheListenerOnTheMainThread() throws Exception {
        Bitmap frame = Bitmap.createBitmap(8, 6, Bitmap.Config.ARGB_8888);
        // The shadow gives back a frame only for the exact time it was added under: 1500 ms is
        // 1,500,000 µs, plus 1. The test therefore passes only if load(…, 1500) asks for that very
        // time.
        ShadowMediaMetadataRetriever.addFrame("/sdcard/DCIM/clip.mp4", 1500 * 1000L + 1, frame);
        final List<Object[]> delivered = new ArrayList<>();
        BitmapLoader loader = new BitmapLoader();
        loader.setListener((priority, entity, bitmap) -> delivered.add(new Object[]{
                priority, entity, bitmap, Looper.myLooper() == Looper.getMainLooper()}));
        ImageEntity video = new ImageEntity("/sdcard/DCIM/clip.mp4");
        loader.load(2, video, 1500);
        // The main looper runs posted work only when idled here, so each round sleeps in real time
        // and then idles it, for at most 200 × 10 ms = 2 s.
        for (int i = 0; i < 200 && delivered.isEmpty(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(1, delivered.size());
        assertEquals(2, delivered.get(0)[0]);
        assertSame(video, delivered.get(0)[1]);
        Bitmap bitmap = (Bitmap) delivered.get(0)[2];
        assertEquals(8, bitmap.getWidth());
        assertEquals(6, bitmap.getHeight());
        assertEquals(true, delivered.get(0)[3]);
    }

    @Test
    public void priorityExecutorDropsQueuedTasksOfLowerOrEqualPriority() throws Exception {
        PriorityExecutor executor = new PriorityExecutor();
        CountDownLatch gate = new CountDownLatch(1);
        CountDownLatch done = new CountDownLatch(1);
        List<String> ran = Collections.synchronizedList(new ArrayList<>());
        // A -1 task is never cancelled: it holds the single thread so the next ones queue.
        executor.execute(new PriorityExecutor.PriorityTask(-1, () -> {
            try {
                gate.await(5, TimeUnit.SECONDS);
            } catch (InterruptedException ignored) {
            }
        }));
        // These three queue behind the blocking task, in the order low (1), high (3), middle (2).
        executor.execute(new PriorityExecutor.PriorityTask(1, () -> ran.add("low")));
        executor.execute(new PriorityExecutor.PriorityTask(3, () -> ran.add("high")));
        executor.execute(new PriorityExecutor.PriorityTask(2, () -> ran.add("middle")));
        // Queued last on the single thread, so done opens only after the tasks before it have run
        // or been dropped.
        executor.execute(new PriorityExecutor.PriorityTask(-1, done::countDown));
        gate.countDown();
        assertTrue(done.await(5, TimeUnit.SECONDS));
        // When high (3) arrives, the queued low (1) ranks lower and is expected to be dropped.
        // Middle (2) arrives later and is kept, and high stays because it ranks above middle.
        assertEquals(List.of("high", "middle"), ran);
    }

    @Test
    public void priorityExecutorThreadEndsWhenIdle() throws Exception {
        PriorityExecutor executor = new PriorityExecutor();
        Field field = PriorityExecutor.class.getDeclaredField("executor");
        field.setAccessible(true);
        // The private executor field is read by reflection to reach the pool and its thread count.
        ThreadPoolExecutor pool = (ThreadPoolExecutor) field.get(executor);
        // A short idle time instead of the minute, so the test need not wait that long.
        pool.setKeepAliveTime(10, TimeUnit.MILLISECONDS);
        CountDownLatch done = new CountDownLatch(1);
        executor.execute(new PriorityExecutor.PriorityTask(-1, done::countDown));
        assertTrue(done.await(5, TimeUnit.SECONDS));
        // Waits up to 200 × 10 ms = 2 s of real time for the idle worker to time out.
        for (int i = 0; i < 200 && pool.getPoolSize() > 0; i++) {
            Thread.sleep(10);
        }
        assertEquals(0, pool.getPoolSize());
    }

    @Test
    public void videoFrameParserOpensAPathAgainAfterAFailedOpen() {
        String path = "/sdcard/DCIM/late.mp4";
        // Opening this path through the shadow now throws IllegalArgumentException.
        ShadowMediaMetadataRetriever.addException(DataSource.toDataSource(path), new IllegalArgumentException("unreadable"));
        VideoFrameParser parser = new VideoFrameParser();
        ImageEntity video = new ImageEntity(path);
        // The failed open is expected to give null, not an exception.
        assertNull(parser.getFrame(video, 0));
        // reset clears the shadow's registered exceptions and frames, which are static, so the
        // same path now opens and has a frame.
        ShadowMediaMetadataRetriever.reset();
        ShadowMediaMetadataRetriever.addFrame(path, 1, Bitmap.createBitmap(8, 6, Bitmap.Config.ARGB_8888));
        // A frame now shows that the earlier failure was not kept for this path.
        assertNotNull(parser.getFrame(video, 0));
    }

    @Test
    public void timeFormatterBoundaries() {
        assertEquals("00:00:00", TimeFormatter.formatDuration(1));
        assertEquals("00:00:01", TimeFormatter.formatDuration(2));
        // 1999 ms shows as 1 s, so part seconds are not rounded up to the next whole second.
        assertEquals("00:00:01", TimeFormatter.formatDuration(1999));
        // 3725000 ms is 3725 s, which is 1 h 2 min 5 s.
        assertEquals("01:02:05", TimeFormatter.formatDuration(3725000));
        // 360000000 ms is 100 h, so hours neither wrap at 24 nor stop at two digits.
        assertEquals("100:00:00", TimeFormatter.formatDuration(360000000L));
    }

    @Test
    public void taskQueueReplacesSameKeyAndRunsTasksAddedWhileRunning() {
        List<String> ran = new ArrayList<>();
        TaskQueue queue = new TaskQueue();
        queue.enqueue(task("a", () -> ran.add("first a")), false);
        // Same key "a" as the task queued just before, so "first a" is expected never to run.
        queue.enqueue(task("a", () -> {
            ran.add("second a");
            // Added while runAll is running; the expected list shows it runs in the same call.
            queue.enqueue(task("b", () -> ran.add("b")), true);
        }), true);
        queue.runAll();
        assertEquals(List.of("second a", "b"), ran);
    }

    /**
     * Wraps a Runnable in an anonymous TaskQueue.Task with the given key.
     */
    private static TaskQueue.Task task(String key, Runnable body) {
        return new TaskQueue.Task(key) {
            @Override
            public void run() {
                body.run();
            }
        };
    }

    @Test
    public void charLimitWatcherCapsTextAndCounts() {
        EditText editText = new EditText(app);
        TextView counter = new TextView(app);
        editText.addTextChangedListener(new CharLimitWatcher(5, editText, counter));
        // Checked before any typing: the count shows as soon as the watcher is added.
        assertEquals("0/5", counter.getText().toString());
        // Seven characters go in; only the first five stay, and the cursor is expected at their
        // end (5).
        editText.setText("abcdefg");
        assertEquals("abcde", editText.getText().toString());
        assertEquals("5/5", counter.getText().toString());
        assertEquals(5, editText.getSelectionEnd());
    }

    @Test
    public void documentUriIsBuiltFromTheTreeAndTheRelativePath() {
        ActivityStack.getInstance().init(app);
        // The file's path relative to /storage/emulated/0/Download is "a b/c.txt". It joins the
        // tree's id primary:Download and is percent-encoded (':' as %3A, '/' as %2F, ' ' as %20)
        // as the document part of the tree URI.
        DocumentFile file = DocumentFiles.findDocumentFileByUri(
                new File("/storage/emulated/0/Download/a b/c.txt"),
                "/storage/emulated/0/Download",
                "content://com.android.externalstorage.documents/tree/primary%3ADownload");
        assertNotNull(file);
        assertEquals("content://com.android.externalstorage.documents/tree/primary%3ADownload"
                        + "/document/primary%3ADownload%2Fa%20b%2Fc.txt",
                file.getUri().toString());
        // An empty base folder with an unrelated file is expected to give null.
        assertEquals(null, DocumentFiles.findDocumentFileByUri(new File("/x"), "", "content://x"));
    }

    @Test
    public void documentFileForATaskIsCreatedWithItsMimeType() {
        ActivityStack.getInstance().init(app);
        // DocumentsProvider.attachInfo throws SecurityException unless the provider is exported,
        // grants URI permissions and needs MANAGE_DOCUMENTS for both read and write, so all four
        // are set.
        ProviderInfo info = new ProviderInfo();
        info.authority = "com.android.externalstorage.documents";
        info.exported = true;
        info.grantUriPermissions = true;
        info.readPermission = Manifest.permission.MANAGE_DOCUMENTS;
        info.writePermission = Manifest.permission.MANAGE_DOCUMENTS;
        Robolectric.buildContentProvider(EmptyDocuments.class).create(info);
        // ProgressExtra1 holds the base folder, the tree URI and the MIME type the new document is
        // checked for.
        DownloadTask task = new DownloadTask("https://example.com/a.png", "/storage/emulated/0/Download/a.png",
                new ProgressExtra1("/storage/emulated/0/Download",
                        "content://com.android.externalstorage.documents/tree/primary%3ADownload", "image/png"));
        // The provider's folders list nothing, so the file must be created; the next line checks
        // createDocument got image/png and the name a.png.
        assertNotNull(DocumentFiles.findDocumentFileForTask(new File(task.filePath), false, task));
        assertEquals(List.of("image/png a.png"), EmptyDocuments.created);
    }

    /** A documents provider whose folders are empty; it records the files created in it. */
    public static class EmptyDocuments extends DocumentsProvider {
        /**
         * Static, so the test can read it, and cleared in onCreate so each registration starts
         * empty.
         */
        static final List<String> created = new ArrayList<>();

        @Override
        public boolean onCreate() {
            created.clear();
            return true;
        }

        @Override
        public Cursor queryRoots(String[] projection) {
            // Empty cursors with the asked columns: every folder is empty and every lookup finds
            // nothing.
            return new MatrixCursor(projection);
        }

        @Override
        public Cursor queryDocument(String documentId, String[] projection) {
            return new MatrixCursor(projection);
        }

        @Override
        public Cursor queryChildDocuments(String parentDocumentId, String[] projection, String sortOrder) {
            return new MatrixCursor(projection);
        }

        @Override
        public ParcelFileDescriptor openDocument(String documentId, String mode, CancellationSignal signal) throws FileNotFoundException {
            throw new FileNotFoundException(documentId);
        }

        @Override
        public String createDocument(String parentDocumentId, String mimeType, String displayName) {
            created.add(mimeType + " " + displayName);
            // The new document's id is its parent's id plus "/" and its display name.
            return parentDocumentId + "/" + displayName;
        }
    }
}
