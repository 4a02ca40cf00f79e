/*
 * Decodes an image in the background with down-sampling and optional rotation, then shows it
 * through PhotoView's zoom and pan. crop redraws the drawable through the current image matrix
 * into a bitmap the size of the view. Because computeBase is overridden to cover the view, the
 * image fills both dimensions even at zoom 1, so the result never has empty margins. crop has
 * nothing to draw, and reports failure, until loadImage has delivered a bitmap.
 */
package com.prisario.gallery.module.crop;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.content.Context;
import android.util.AttributeSet;

import com.prisario.gallery.view.photoview.PhotoView;

import java.io.InputStream;

import crop.CropCallback;
import crop.LoadCallback;
import thread.ThreadPool;
import util.Logger;
import util.StreamUtils;

/**
 * A crop view the size of the result: the image always covers the whole view, the user zooms and
 * pans it, and crop() returns exactly the visible part at the view's size.
 */
public class MaxImageView extends PhotoView {
    /** Longest side a loaded image is sampled down to. */
    private static final int MAX_SIDE = 2048;

    public MaxImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Loads uri off the main thread, turned by rotation degrees, and shows it. */
    public void loadImage(Activity activity, Uri uri, int rotation, LoadCallback callback) {
        // Decoding runs on the pool and the result is handled on the UI thread. If the activity
        // was destroyed in the meantime, the result is dropped and neither callback runs.
        ThreadPool.getInstance().execute(() -> {
            Bitmap bitmap = decode(activity, uri, rotation);
            activity.runOnUiThread(() -> {
                if (activity.isDestroyed()) {
                    return;
                }
                if (bitmap == null) {
                    callback.onLoadFailed();
                } else {
                    setImageBitmap(bitmap);
                    callback.onLoadSuccess();
                }
            });
        });
    }

    /** The visible part of the image as a bitmap of the view's size. */
    public void crop(CropCallback callback) {
        Drawable drawable = getDrawable();
        if (drawable == null || getWidth() == 0 || getHeight() == 0) {
            callback.onCropFailed();
            return;
        }
        try {
            // Concatenating the image matrix reproduces exactly what is on screen, so parts of the
            // image outside the view fall off the canvas. Running out of memory for the output
            // bitmap reports onCropFailed.
            Bitmap out = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(out);
            canvas.concat(getImageMatrix());
            drawable.draw(canvas);
            callback.onCropSuccess(out);
        } catch (OutOfMemoryError e) {
            callback.onCropFailed();
        }
    }

    /** Covers the view (centre crop), so no empty border can be cropped. */
    @Override
    protected void computeBase(RectF src, RectF dst, Matrix base) {
        // Taking the larger ratio makes the image cover both sides. A 2000×1000 image in a 500×500
        // view gets max(0.25, 0.5) = 0.5 and becomes 1000×500. It is then shifted by (500 − 1000)
        // / 2 = −250 horizontally to centre it.
        float scale = Math.max(dst.width() / src.width(), dst.height() / src.height());
        base.setScale(scale, scale);
        base.postTranslate((dst.width() - src.width() * scale) / 2, (dst.height() - src.height() * scale) / 2);
    }

    private static Bitmap decode(Context context, Uri uri, int rotation) {
        InputStream in = null;
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            // The first pass reads only the dimensions. The stream is then closed and opened again
            // for the real decode, since the first pass has consumed it.
            options.inJustDecodeBounds = true;
            in = context.getContentResolver().openInputStream(uri);
            BitmapFactory.decodeStream(in, null, options);
            StreamUtils.closeQuietly(in);
            options.inSampleSize = 1;
            // Doubles the sample size until the longer side fits MAX_SIDE. For a 6000-pixel side:
            // 1 gives 6000, 2 gives 3000 and 4 gives 1500, so 4 is used.
            while (Math.max(options.outWidth, options.outHeight) / options.inSampleSize > MAX_SIDE) {
                options.inSampleSize *= 2;
            }
            options.inJustDecodeBounds = false;
            in = context.getContentResolver().openInputStream(uri);
            Bitmap bitmap = BitmapFactory.decodeStream(in, null, options);
            // Any multiple of 360, including 0 and negative ones, skips the extra copy. Other
            // angles produce a rotated, filtered copy of the decoded bitmap.
            if (bitmap == null || rotation % 360 == 0) {
                return bitmap;
            }
            Matrix matrix = new Matrix();
            matrix.setRotate(rotation);
            return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        } catch (Exception | OutOfMemoryError e) {
            Logger.error("MaxImageView", e);
            return null;
        } finally {
            StreamUtils.closeQuietly(in);
        }
    }
}
