/*
 * Runs the user-facing image operations. Operations that hand images to other apps build a content
 * URI with uriOf(), grant read access (and write access for editing), then start a chooser, with a
 * toast when no app answers. Trash and vault operations ask through confirm() and run their Work
 * on the ThreadPool through runInBackground(). On the main thread they then show a toast with the
 * count, post a DataChangeEvent and call the callback. done() and DelayExecutor put every callback
 * on the main thread. Each operation reports false on empty input, a refused dialog or zero
 * handled files.
 */
package util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.text.InputType;
import android.text.TextUtils;
import android.widget.EditText;

import androidx.core.content.FileProvider;
import androidx.exifinterface.media.ExifInterface;

import com.prisario.gallery.base.BaseActivity;
import com.prisario.gallery.entity.ImageEntity;

import org.greenrobot.eventbus.EventBus;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import customdialog.CustomDialog;
import data.ImageManager;
import data.MediaRepository;
import data.OperationCallback;
import dialogconfig.DefaultDialogOptions;
import event.DataChangeEvent;
import locker.app.safe.applocker.R;
import menu.ActionSheet;
import menu.BaseActionMenu;
import thread.ThreadPool;
import toast.ToastUtils;
import uikit.DialogUtils;

/**
 * The gallery's operations on images as the screens start them: with the confirmation dialog,
 * the file work on the background pool, then on the main thread a toast, a DataChangeEvent and
 * the callback (which may be null) with the result. Intents to other apps carry content URIs:
 * MediaStore's for gallery files, the app's FileProvider's for files of the private store.
 */
public class ImageActions {

    /**
     * Log tag for exceptions from file rotation and URI building.
     */
    private static final String TAG = "ImageActions";

    // ---------------------------------------------------------------- other apps

    /** Shares images with the app the user picks. */
    public static void share(Activity activity, List<ImageEntity> images) {
        if (activity == null || images == null || images.isEmpty()) {
            return;
        }
        // Images without a readable URI are skipped, and only the kept ones decide the MIME type
        // below.
        ArrayList<Uri> uris = new ArrayList<>();
        boolean allImages = true;
        boolean allVideos = true;
        for (ImageEntity image : images) {
            Uri uri = uriOf(activity, image);
            if (uri != null) {
                uris.add(uri);
                allImages &= !image.isVideo();
                allVideos &= image.isVideo();
            }
        }
        // Nothing could be shared, so the same no-app toast as a failed start is shown.
        if (uris.isEmpty()) {
            ToastUtils.show(activity, R.string.gallery_data_no_app);
            return;
        }
        Intent intent;
        if (uris.size() == 1) {
            intent = new Intent(Intent.ACTION_SEND);
            intent.putExtra(Intent.EXTRA_STREAM, uris.get(0));
            intent.setType(mimeOf(images.get(0)));
        } else {
            intent = new Intent(Intent.ACTION_SEND_MULTIPLE);
            intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
            intent.setType(allImages ? "image/*" : allVideos ? "video/*" : "*/*");
        }
        // The read grant lets the receiving app open FileProvider URIs of the private store, which
        // it could not read otherwise.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        start(activity, Intent.createChooser(intent, activity.getString(R.string.gallery_data_share)));
    }

    /** Opens image in the editor the user picks. */
    public static void edit(Activity activity, ImageEntity image) {
        Uri uri = activity == null || image == null ? null : uriOf(activity, image);
        if (uri == null) {
            return;
        }
        Intent intent = new Intent(Intent.ACTION_EDIT);
        intent.setDataAndType(uri, mimeOf(image));
        // The write grant lets the editor save back to the same URI.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        start(activity, Intent.createChooser(intent, activity.getString(R.string.gallery_data_edit)));
    }

    /** Offers image to the apps that can use it as wallpaper, contact photo… */
    public static void setAs(Activity activity, ImageEntity image) {
        Uri uri = activity == null || image == null ? null : uriOf(activity, image);
        if (uri == null) {
            return;
        }
        Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
        intent.setDataAndType(uri, mimeOf(image));
        intent.putExtra("mimeType", mimeOf(image));
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        start(activity, Intent.createChooser(intent, activity.getString(R.string.set_as)));
    }

    /** Opens image in a crop tool; where none is installed, in an editor. */
    public static void crop(Activity activity, ImageEntity image) {
        Uri uri = activity == null || image == null ? null : uriOf(activity, image);
        if (uri == null) {
            return;
        }
        // Only some camera or gallery apps declare this action, so it is resolved first, and
        // edit() is used when nothing handles it.
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", "true");
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        if (intent.resolveActivity(activity.getPackageManager()) != null) {
            start(activity, intent);
        } else {
            edit(activity, image);
        }
    }

    // ---------------------------------------------------------------- in place

    /** Marks image as a favourite, or unmarks it. */
    public static void favorite(Activity activity, ImageEntity image) {
        if (image == null || image.getPath() == null) {
            return;
        }
        // Reads the current mark and writes its opposite, so two taps end where they started.
        boolean favorite = !Settings.getInstance().isFavorite(image.getPath());
        Settings.getInstance().setFavorite(image.getPath(), favorite);
        ToastUtils.show(activity, favorite ? R.string.gallery_data_favorite_added : R.string.gallery_data_favorite_removed);
        // TYPE_UPDATED lets listing screens redraw the favourite state.
        EventBus.getDefault().post(DataChangeEvent.create(DataChangeEvent.TYPE_UPDATED));
    }

    /**
     * Turns a still image clockwise by degrees (90, 180, 270): a JPEG through its EXIF
     * orientation, other formats by redrawing the pixels. Videos and GIFs are left as they are.
     */
    public static void rotate(final ImageEntity image, final int degrees) {
        // Returns early for full turns: 0 or 360 gives 360 % 360 == 0, and so does any other
        // multiple of 360.
        if (image == null || image.getPath() == null || !image.isImage() || image.isGif() || degrees % 360 == 0) {
            return;
        }
        ThreadPool.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                // The file work runs on the pool; only its result is passed back to the main
                // thread for the event or the toast.
                final boolean done = rotateFile(image, degrees);
                DelayExecutor.getInstance().post(new Runnable() {
                    @Override
                    public void run() {
                        if (done) {
                            EventBus.getDefault().post(DataChangeEvent.create(DataChangeEvent.TYPE_UPDATED));
                        } else {
                            // No activity is kept for the background task, so null is passed as
                            // the context.
                            ToastUtils.show(null, R.string.gallery_data_operation_failed);
                        }
                    }
                });
            }
        });
    }

    private static boolean rotateFile(ImageEntity image, int degrees) {
        File file = new File(image.getPath());
        String mime = mimeOf(image);
        try {
            // A JPEG keeps its pixels and only the orientation tag changes, so no quality is lost.
            if ("image/jpeg".equals(mime)) {
                ExifInterface exif = new ExifInterface(file.getAbsolutePath());
                if (exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_UNDEFINED)
                        == ExifInterface.ORIENTATION_UNDEFINED) {
                    // No orientation tag (read as undefined), which rotate() would leave undefined.
                    exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(ExifInterface.ORIENTATION_NORMAL));
                }
                // rotate() adds the degrees to the current orientation, and saveAttributes()
                // rewrites the file's metadata in place.
                exif.rotate(degrees);
                exif.saveAttributes();
            } else {
                // Other formats are decoded in full, turned, and re-encoded over the original
                // file.
                Bitmap source = BitmapFactory.decodeFile(file.getAbsolutePath());
                if (source == null) {
                    return false;
                }
                Matrix matrix = new Matrix();
                matrix.postRotate(degrees);
                // filter=true smooths the resampled pixels.
                Bitmap rotated = Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix, true);
                // PNG and WebP keep their format; every other type is written as JPEG at quality
                // 95 under the same file name.
                Bitmap.CompressFormat format = "image/png".equals(mime) ? Bitmap.CompressFormat.PNG
                        : "image/webp".equals(mime) ? Bitmap.CompressFormat.WEBP : Bitmap.CompressFormat.JPEG;
                FileOutputStream out = new FileOutputStream(file);
                try {
                    rotated.compress(format, 95, out);
                } finally {
                    // The stream is closed in finally, even when compress throws.
                    StreamUtils.close(out);
                }
            }
        } catch (IOException | RuntimeException e) {
            // Any IO or runtime failure is logged and reported as false, and the entity's sizes
            // stay unchanged.
            Logger.logException(TAG, e);
            return false;
        }
        // A quarter turn swaps the dimensions: 90 or 270 leaves a remainder of 90, while 180
        // leaves 0 and keeps them.
        if (degrees % 180 != 0) {
            image.setSize(image.getHeight(), image.getWidth());
        }
        // Re-encoding or new EXIF data changes the file length, so the stored size is refreshed.
        image.setSize(file.length());
        return true;
    }

    /** Asks for a new name for image and renames its file (the extension stays). */
    public static void rename(final Activity activity, final ImageEntity image) {
        // Needs a host that can show a dialog and an image with a path; otherwise nothing happens.
        if (!CustomDialog.canShowIn(activity) || image == null || image.getPath() == null) {
            return;
        }
        final EditText input = new EditText(activity);
        input.setSingleLine(true);
        input.setInputType(InputType.TYPE_CLASS_TEXT);
        String name = new File(image.getPath()).getName();
        int dot = name.lastIndexOf('.');
        // Only the base name is edited. A dot at index 0 counts as no extension, so in that case
        // the whole name is shown.
        input.setText(dot > 0 ? name.substring(0, dot) : name);
        input.setSelectAllOnFocus(true);
        input.setHint(R.string.gallery_data_rename_hint);
        CustomDialog.Builder builder = DialogUtils.createBuilder(activity, new DefaultDialogOptions(activity));
        builder.title = activity.getString(R.string.rename);
        builder.contentView = input;
        builder.negativeText = activity.getString(android.R.string.cancel);
        builder.positiveText = activity.getString(android.R.string.ok);
        builder.positiveListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(final DialogInterface dialog, int which) {
                // Trimmed, so a name made only of spaces counts as empty.
                final String newName = input.getText().toString().trim();
                if (TextUtils.isEmpty(newName)) {
                    ToastUtils.show(activity, R.string.gallery_data_rename_hint);
                    // Returns without dismissing the dialog, so the user can type again.
                    return;
                }
                ThreadPool.getInstance().execute(new Runnable() {
                    @Override
                    public void run() {
                        // The rename runs on the pool. The dialog is dismissed only on success; on
                        // failure it is left open for a corrected name.
                        final boolean renamed = ImageManager.getInstance().renameImage(image, newName);
                        DelayExecutor.getInstance().post(new Runnable() {
                            @Override
                            public void run() {
                                if (renamed) {
                                    dialog.dismiss();
                                    EventBus.getDefault().post(DataChangeEvent.create(DataChangeEvent.TYPE_UPDATED));
                                } else {
                                    ToastUtils.show(activity, R.string.gallery_data_rename_exists);
                                }
                            }
                        });
                    }
                });
            }
        };
        CustomDialog.show(activity, builder);
    }

    // ---------------------------------------------------------------- trash and vault

    /**
     * After a confirmation, deletes images to the trash (those already in the trash are deleted
     * forever).
     */
    public static void delete(final Activity activity, final List<ImageEntity> images, final OperationCallback callback) {
        // Reported through done(), so the callback still hears false, and on the main thread.
        if (activity == null || images == null || images.isEmpty()) {
            done(callback, false);
            return;
        }
        confirm(activity, R.string.delete, activity.getString(R.string.gallery_data_delete_message, images.size()),
                R.string.delete, callback, new Runnable() {
                    @Override
                    public void run() {
                        // Runs only after the user confirms; confirm() reports false on cancel.
                        runInBackground(activity, callback, DataChangeEvent.TYPE_DELETED, R.string.gallery_data_deleted, new Work() {
                            @Override
                            public int run() {
                                // A positive delete time marks an item already in the trash. Those
                                // items are deleted for good, the rest are moved to the trash, and
                                // the two counts are added; for example, 2 live items and 1
                                // trashed item give at most 3.
                                List<ImageEntity> trashed = new ArrayList<>();
                                List<ImageEntity> live = new ArrayList<>();
                                for (ImageEntity image : images) {
                                    (image.getDeleteTime() > 0 ? trashed : live).add(image);
                                }
                                ImageManager manager = ImageManager.getInstance();
                                return manager.moveToTrash(live) + manager.deleteForever(trashed);
                            }
                        });
                    }
                });
    }

    /** After a confirmation, deletes images (usually from the trash) for good. */
    public static void deleteForever(final Activity activity, final List<ImageEntity> images, final OperationCallback callback) {
        if (activity == null || images == null || images.isEmpty()) {
            done(callback, false);
            return;
        }
        confirm(activity, R.string.delete_forever, activity.getString(R.string.gallery_data_delete_forever_message, images.size()),
                R.string.delete, callback, new Runnable() {
                    @Override
                    public void run() {
                        runInBackground(activity, callback, DataChangeEvent.TYPE_DELETED, R.string.gallery_data_deleted_forever, new Work() {
                            @Override
                            public int run() {
                                // The returned count drives the outcome: zero shows the failure
                                // toast and gives the callback false.
                                return ImageManager.getInstance().deleteForever(images);
                            }
                        });
                    }
                });
    }

    /** After a confirmation, takes images out of the trash. */
    public static void restore(final Activity activity, final List<ImageEntity> images, final OperationCallback callback) {
        if (activity == null || images == null || images.isEmpty()) {
            done(callback, false);
            return;
        }
        confirm(activity, R.string.restore, activity.getString(R.string.gallery_data_restore_message, images.size()),
                R.string.restore, callback, new Runnable() {
                    @Override
                    public void run() {
                        runInBackground(activity, callback, DataChangeEvent.TYPE_RESTORED, R.string.gallery_data_restored, new Work() {
                            @Override
                            public int run() {
                                // The count of restored files is also the argument of the result
                                // toast.
                                return ImageManager.getInstance().restoreImages(images);
                            }
                        });
                    }
                });
    }

    /**
     * Deletes forever, without asking, those of images (trash items) that are older than the
     * keep-days setting; the callback hears whether any were.
     */
    public static void deleteExpiredImages(Activity activity, final List<ImageEntity> images, final OperationCallback callback) {
        // No dialog, toast or event here; only the callback hears the result, and only whether
        // anything was deleted.
        ThreadPool.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                List<ImageEntity> expired = new ArrayList<>();
                if (images != null) {
                    for (ImageEntity image : images) {
                        // isExpired() applies the trash keep-days rule to each image.
                        if (ImageManager.getInstance().isExpired(image)) {
                            expired.add(image);
                        }
                    }
                }
                // deleteForever() is called only with a non-empty list, and the callback gets true
                // once at least one file went.
                int deleted = expired.isEmpty() ? 0 : ImageManager.getInstance().deleteForever(expired);
                done(callback, deleted > 0);
            }
        });
    }

    /** Moves vault files back to the gallery (unhide); the confirmation was asked before. */
    public static void decrypt(Activity activity, final List<ImageEntity> images, OperationCallback callback) {
        if (images == null || images.isEmpty()) {
            done(callback, false);
            return;
        }
        // The copy keeps the background work independent of later changes to the caller's list.
        final List<ImageEntity> copy = new ArrayList<>(images);
        // On success this posts TYPE_GENERAL rather than a delete or restore event.
        runInBackground(activity, callback, DataChangeEvent.TYPE_GENERAL, R.string.gallery_data_unhidden, new Work() {
            @Override
            public int run() {
                return ImageManager.getInstance().exportImages(copy);
            }
        });
    }

    /** Shows the current screen's operations (its sheet items) as an action sheet. */
    public static void showOperationDialog(Activity activity) {
        // Both interfaces are needed because ActionSheet takes the activity both as its host and
        // as the listener for the chosen item.
        if (activity instanceof BaseActivity && activity instanceof BaseActionMenu.ActionListener
                && CustomDialog.canShowIn(activity)) {
            new ActionSheet((BaseActivity) activity, (BaseActionMenu.ActionListener) activity)
                    .show(activity.getWindow().getDecorView());
        }
    }

    // ---------------------------------------------------------------- helpers

    private interface Work {
        /** Does the file work off the main thread; returns how many files it handled. */
        int run();
    }

    /**
     * Runs work off the main thread, then posts its count back; the toast, the event and the
     * callback all run on the main thread, in that order.
     */
    private static void runInBackground(final Activity activity, final OperationCallback callback, final int eventType,
                                         final int resultText, final Work work) {
        ThreadPool.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                final int count = work.run();
                DelayExecutor.getInstance().post(new Runnable() {
                    @Override
                    public void run() {
                        // The activity may be null, as decrypt() accepts any, so the application
                        // context from ActivityStack is used instead; that is null before
                        // ActivityStack.init().
                        Context context = activity != null ? activity : ActivityStack.getInstance().getContext();
                        if (count > 0) {
                            if (context != null) {
                                // resultText takes the count as its format argument, so 3 deleted
                                // files show 3 in the toast.
                                ToastUtils.show(context, context.getString(resultText, count));
                            }
                            // The event goes out only when something changed, so listeners reload
                            // only after real work.
                            EventBus.getDefault().post(DataChangeEvent.create(eventType));
                        } else {
                            ToastUtils.show(context, R.string.gallery_data_operation_failed);
                        }
                        if (callback != null) {
                            // Success means at least one file was handled, even if others failed.
                            callback.onComplete(count > 0);
                        }
                    }
                });
            }
        });
    }

    /** Asks title/message; yes runs onYes, no or dismissing tells callback false. */
    private static void confirm(Activity activity, int title, String message, int positive,
                                final OperationCallback callback, final Runnable onYes) {
        // When no dialog can be shown, the callback hears false at once.
        if (!CustomDialog.canShowIn(activity)) {
            done(callback, false);
            return;
        }
        // A one-element array, so both anonymous listeners can set and read the same flag.
        final boolean[] answered = {false};
        CustomDialog.Builder builder = DialogUtils.createBuilder(activity, new DefaultDialogOptions(activity));
        builder.title = activity.getString(title);
        builder.message = message;
        builder.negativeText = activity.getString(android.R.string.cancel);
        builder.positiveText = activity.getString(positive);
        builder.positiveListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Set before dismiss(), because dismissing fires the dismiss listener, which would
                // otherwise report false for a confirmed action.
                answered[0] = true;
                dialog.dismiss();
                onYes.run();
            }
        };
        // Cancel, back and tapping outside all end here without an answer and report false.
        builder.onDismissListener = new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (!answered[0]) {
                    done(callback, false);
                }
            }
        };
        CustomDialog.show(activity, builder);
    }

    /**
     * Posts to the main thread, so callbacks run there even when done() is called from a pool
     * thread, as in deleteExpiredImages().
     */
    private static void done(final OperationCallback callback, final boolean success) {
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

    private static void start(Activity activity, Intent intent) {
        try {
            // When no app handles the intent, a toast is shown instead of letting the exception
            // escape.
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            ToastUtils.show(activity, R.string.gallery_data_no_app);
        }
    }

    private static String mimeOf(ImageEntity image) {
        if (image.getMimeType() != null) {
            return image.getMimeType();
        }
        String mime = MediaRepository.guessMimeType(image.getPath());
        return mime != null ? mime : image.isVideo() ? "video/*" : "image/*";
    }

    /**
     * A content URI another app may read: MediaStore's for a gallery file that has a row, else the
     * app's FileProvider's (authority: package name + ".fileprovider").
     */
    private static Uri uriOf(Context context, ImageEntity image) {
        if (image.getPath() == null) {
            return null;
        }
        // A path that is already a content URI is used as it is.
        if (image.getPath().startsWith("content://")) {
            return Uri.parse(image.getPath());
        }
        // Private vault files never get a MediaStore URI, and gallery files without a row also
        // fall through to FileProvider.
        if (!ImageManager.getInstance().isPrivate(image)) {
            Uri uri = MediaRepository.getInstance().getContentUri(image);
            if (uri != null) {
                return uri;
            }
        }
        File file = new File(image.getPath());
        try {
            // The authority must match the FileProvider declared for this package, or no URI is
            // built.
            return FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file);
        } catch (IllegalArgumentException e) {
            // No FileProvider entry for this file's folder.
            Logger.logException(TAG, e);
            return null;
        }
    }
}
