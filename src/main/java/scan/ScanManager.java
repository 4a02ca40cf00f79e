/*
 * Runs one sync at a time on the thread pool, guarded by an atomic flag. It first prunes the vault
 * index and the expired trash, then reloads the albums and the gallery. It posts a general
 * DataChangeEvent only when those two steps report a positive total.
 */
package scan;

import org.greenrobot.eventbus.EventBus;

import java.util.concurrent.atomic.AtomicBoolean;

import data.GroupRepository;
import data.ImageManager;
import data.MediaRepository;
import event.DataChangeEvent;
import thread.ThreadPool;

/**
 * Brings the vault and the gallery lists up to date with the disk: drops index rows of files
 * deleted outside the app, purges expired trash, reloads the albums and the gallery. One scan
 * runs at a time; a DataChangeEvent follows when the vault changed.
 */
public class ScanManager {

    private static volatile ScanManager instance;
    private final AtomicBoolean scanning = new AtomicBoolean();

    /**
     * Double-checked locking; volatile makes the fully built instance visible to other threads.
     */
    public static ScanManager getInstance() {
        if (instance == null) {
            synchronized (ScanManager.class) {
                if (instance == null) {
                    instance = new ScanManager();
                }
            }
        }
        return instance;
    }

    public boolean isScanning() {
        return scanning.get();
    }

    /** Starts a scan in the background unless one is running. */
    public void startScan() {
        // Claims the flag atomically, so a call made during a scan returns at once instead of
        // queuing a second scan.
        if (!scanning.compareAndSet(false, true)) {
            return;
        }
        ThreadPool.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    ImageManager manager = ImageManager.getInstance();
                    // Both pruning steps run before the reloads, so the album and gallery lists
                    // are rebuilt from the pruned vault.
                    int changed = manager.syncIndex() + manager.deleteExpiredImages();
                    GroupRepository.refresh();
                    MediaRepository.getInstance().reload();
                    if (changed > 0) {
                        EventBus.getDefault().post(DataChangeEvent.create(DataChangeEvent.TYPE_GENERAL));
                    }
                } finally {
                    // Cleared in finally, so a failing step still frees the flag for the next
                    // scan.
                    scanning.set(false);
                }
            }
        });
    }
}
