package util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.graphics.Bitmap;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import androidx.documentfile.provider.DocumentFile;
import androidx.test.core.app.ApplicationProvider;

import app.applock.CharLimitWatcher;
import app.taskqueue.TaskQueue;

import com.prisario.gallery.entity.ImageEntity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import util.storage.DocumentFiles;

/** J31: the helpers that other parts call. */
@RunWith(RobolectricTestRunner.class)
public class HelpersTest {

    private final Application app = ApplicationProvider.getApplicationContext();

    @Test
    public void videoFrameThumbnailReachesTheListenerOnTheMainThread() throws Exception {
        Bitmap frame = Bitmap.createBitmap(8, 6, Bitmap.Config.ARGB_8888);
        ShadowMediaMetadataRetriever.addFrame("/sdcard/DCIM/clip.mp4", 1500 * 1000L + 1, frame);
        final List<Object[]> delivered = new ArrayList<>();
        BitmapLoader loader = new BitmapLoader();
        loader.setListener((priority, entity, bitmap) -> delivered.add(new Object[]{
                priority, entity, bitmap, Looper.myLooper() == Looper.getMainLooper()}));
        ImageEntity video = new ImageEntity("/sdcard/DCIM/clip.mp4");
        loader.load(2, video, 1500);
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
        executor.execute(new PriorityExecutor.PriorityTask(1, () -> ran.add("low")));
        executor.execute(new PriorityExecutor.PriorityTask(3, () -> ran.add("high")));
        executor.execute(new PriorityExecutor.PriorityTask(2, () -> ran.add("middle")));
        executor.execute(new PriorityExecutor.PriorityTask(-1, done::countDown));
        gate.countDown();
        assertTrue(done.await(5, TimeUnit.SECONDS));
        assertEquals(List.of("high", "middle"), ran);
    }

    @Test
    public void timeFormatterBoundaries() {
        assertEquals("00:00:00", TimeFormatter.formatDuration(1));
        assertEquals("00:00:01", TimeFormatter.formatDuration(2));
        assertEquals("00:00:01", TimeFormatter.formatDuration(1999));
        assertEquals("01:02:05", TimeFormatter.formatDuration(3725000));
        assertEquals("100:00:00", TimeFormatter.formatDuration(360000000L));
    }

    @Test
    public void taskQueueReplacesSameKeyAndRunsTasksAddedWhileRunning() {
        List<String> ran = new ArrayList<>();
        TaskQueue queue = new TaskQueue();
        queue.enqueue(task("a", () -> ran.add("first a")), false);
        queue.enqueue(task("a", () -> {
            ran.add("second a");
            queue.enqueue(task("b", () -> ran.add("b")), true);
        }), true);
        queue.runAll();
        assertEquals(List.of("second a", "b"), ran);
    }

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
        assertEquals("0/5", counter.getText().toString());
        editText.setText("abcdefg");
        assertEquals("abcde", editText.getText().toString());
        assertEquals("5/5", counter.getText().toString());
        assertEquals(5, editText.getSelectionEnd());
    }

    @Test
    public void documentUriIsBuiltFromTheTreeAndTheRelativePath() {
        ActivityStack.getInstance().init(app);
        DocumentFile file = DocumentFiles.findDocumentFileByUri(
                new File("/storage/emulated/0/Download/a b/c.txt"),
                "/storage/emulated/0/Download",
                "content://com.android.externalstorage.documents/tree/primary%3ADownload");
        assertNotNull(file);
        assertEquals("content://com.android.externalstorage.documents/tree/primary%3ADownload"
                        + "/document/primary%3ADownload%2Fa%20b%2Fc.txt",
                file.getUri().toString());
        assertEquals(null, DocumentFiles.findDocumentFileByUri(new File("/x"), "", "content://x"));
    }
}
