/*
 * Decides whether a move can run now or must wait for a vault lock, then runs it. moveWithPrivacy
 * snapshots the images and takes one of two paths: it either parks them on a BaseActivity with a
 * ResumeCallback and opens SecuritySettingActivity, or it calls hide at once. resumePendingMove
 * later runs the parked callback. hide counts the files ImageManager moved and then posts a
 * refresh event, a toast and the callback's answer.
 */
package privacy;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.prisario.gallery.activity.SecuritySettingActivity;
import com.prisario.gallery.base.BaseActivity;
import com.prisario.gallery.entity.ImageEntity;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.List;

import data.ImageManager;
import data.OperationCallback;
import event.DataChangeEvent;
import locker.app.safe.applocker.R;
import thread.ThreadPool;
import toast.ToastUtils;
import util.ActivityStack;
import util.DelayExecutor;
import util.Settings;

/**
 * Moves gallery files into the vault. The vault is enabled while a password or fingerprint lock
 * guards it; a move asked for while it is not opens the security setup first and resumes when
 * the activity comes back (BaseActivity.setPendingImages and onResume). The move itself runs on
 * the background pool; its result comes back on the main thread.
 */
public class PrivacyManager {

    /** Carries on a move that waited for the privacy setup. */
    public interface ResumeCallback {
        /**
         * Given the activity and the parked image list when the move resumes.
         */
        void onPrivacyReady(Activity activity, List<ImageEntity> images);
    }

    /** Whether the vault is guarded by a password or fingerprint lock. */
    public static boolean isPrivacyEnabled() {
        Settings settings = Settings.getInstance();
        // Either lock is enough; with neither set, a move goes through the setup first.
        return settings.isPasswordLockEnabled() || settings.isFingerprintLockEnabled();
    }

    /**
     * Hides images into the vault album named album (null: each image's target album name, else
     * the default album), then tells callback (may be null) whether any moved.
     */
    public static void moveWithPrivacy(Activity activity, List<ImageEntity> images, final String album, final OperationCallback callback) {
        if (images == null || images.isEmpty()) {
            // An empty or null list answers false through the same posted path a finished move
            // uses.
            finish(callback, false);
            return;
        }
        // A copy, so later changes to the caller's list do not alter a move that is parked or
        // running.
        List<ImageEntity> copy = new ArrayList<>(images);
        // Only a BaseActivity can park the move; any other activity moves the files at once, lock
        // or not.
        if (!isPrivacyEnabled() && activity instanceof BaseActivity) {
            ((BaseActivity) activity).setPendingImages(copy, new ResumeCallback() {
                @Override
                public void onPrivacyReady(Activity activity, List<ImageEntity> images) {
                    hide(activity, images, album, callback);
                }
            });
            // Setup opens after the move is parked, so the activity already holds it when it
            // resumes.
            openPrivacySetup(activity);
            return;
        }
        hide(activity, copy, album, callback);
    }

    /** Runs a move that waited for the privacy setup (BaseActivity.onResume calls this). */
    public static void resumePendingMove(Activity activity, List<ImageEntity> images, ResumeCallback callback) {
        // A missing callback or an empty list makes this a no-op.
        if (callback != null && images != null && !images.isEmpty()) {
            callback.onPrivacyReady(activity, images);
        }
    }

    /** Opens the vault's security settings, where its lock is set up. */
    public static void openPrivacySetup(Activity activity) {
        // A null activity opens nothing.
        if (activity != null) {
            activity.startActivity(new Intent(activity, SecuritySettingActivity.class));
        }
    }

    private static void hide(final Activity activity, final List<ImageEntity> images, final String album, final OperationCallback callback) {
        ThreadPool.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                // hideImages runs off the main thread; its count of moved files decides everything
                // posted next.
                final int moved = ImageManager.getInstance().hideImages(images, album);
                DelayExecutor.getInstance().post(new Runnable() {
                    @Override
                    public void run() {
                        // With no activity, the toasts use the activity stack's current context.
                        Context context = activity != null ? activity : ActivityStack.getInstance().getContext();
                        if (moved > 0) {
                            // Pages that subscribe to DataChangeEvent, such as VaultAlbumPage,
                            // reload on this.
                            EventBus.getDefault().post(DataChangeEvent.create(DataChangeEvent.TYPE_GENERAL));
                            if (context != null) {
                                // The count fills the message; for example, 3 moved files give the
                                // hidden message with 3.
                                ToastUtils.show(context, context.getString(R.string.gallery_data_hidden, moved));
                            }
                        } else {
                            ToastUtils.show(context, R.string.gallery_data_operation_failed);
                        }
                        if (callback != null) {
                            // Success means at least one file moved, so 1 of 5 still counts as
                            // true.
                            callback.onComplete(moved > 0);
                        }
                    }
                });
            }
        });
    }

    private static void finish(final OperationCallback callback, final boolean success) {
        // There is nothing to post without a callback.
        if (callback == null) {
            return;
        }
        DelayExecutor.getInstance().post(new Runnable() {
            @Override
            public void run() {
                callback.onComplete(success);
            }
        });
    }
}
