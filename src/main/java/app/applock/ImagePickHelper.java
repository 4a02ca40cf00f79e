/*
 * Lets a gallery-based activity pick an image and hand it to a theme screen. requestImagePick
 * opens the picker directly, unless checkAndRequestPermission returns true. In that case
 * handlePermissionResult opens it when request code 2000 comes back. handleActivityResult takes
 * the picked Uri for request code 40709.
 */
package app.applock;

import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

import com.prisario.gallery.base.BaseActivity;
import com.prisario.gallery.base.BaseGalleryActivity;
import com.prisario.lock.activity.CustomThemesActivity;
import com.prisario.lock.activity.ThemeSettingActivity;

import java.util.List;

import app.lock.LockManager;
import locker.app.safe.applocker.R;
import toast.ToastUtils;

public class ImagePickHelper {
    private final BaseActivity activity;

    public ImagePickHelper(BaseActivity activity) {
        this.activity = activity;
    }

    public void requestImagePick() {
        if (BaseGalleryActivity.checkAndRequestPermission(activity)) return;
        launchImagePicker();
    }

    public void handleActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 40709) {
            LockManager.getInstance().setScreenOff(false);
            // A null result intent, as after backing out of the picker, is ignored without a
            // message; only a result with no Uri shows a toast.
            if (data != null) {
                Uri imageUri = data.getData();
                if (imageUri == null) {
                    ToastUtils.show(activity, R.string.skin_result_null);
                    return;
                }
                // Only the two theme activities act on the Uri; any other activity type drops it.
                if (activity instanceof CustomThemesActivity) {
                    ((CustomThemesActivity) activity).onImagePicked(imageUri);
                } else if (activity instanceof ThemeSettingActivity) {
                    ((ThemeSettingActivity) activity).openWallpaperEdit(imageUri);
                }
            }
        }
    }

    public void handlePermissionResult(int requestCode, List<String> permissions) {
        if (requestCode == 2000) {
            // Launches for request code 2000 without checking which permissions were granted.
            launchImagePicker();
        }
    }

    /**
     * Failures to start the picker, such as no app handling ACTION_PICK, are swallowed, so nothing
     * visible happens.
     */
    public void launchImagePicker() {
        try {
            Intent intent = new Intent(Intent.ACTION_PICK, null);
            intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
            activity.startActivityForResult(intent, 40709);
        } catch (Exception ignored) {}
    }
}
