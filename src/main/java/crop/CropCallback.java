/*
 * Reports the outcome of a crop: one of the two methods is called for each attempt.
 */
package crop;

import android.graphics.Bitmap;

/** Result of cropping the visible part of a crop view. */
public interface CropCallback {
    void onCropFailed();

    void onCropSuccess(Bitmap bitmap);
}
