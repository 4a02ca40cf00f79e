/*
 * The dialog calls attach, show and detach in that order over its window's life. All three do
 * nothing without an activity, and attach and show also do nothing without a window.
 */
package helper;

import android.os.Build;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.prisario.gallery.base.BaseGalleryActivity;

/**
 * Keeps the host activity's system bar state while one of its dialogs shows. A dialog window
 * that takes focus normally brings back the bars an immersive screen has hidden; so before the
 * window is added it is made not focusable and given the activity's system UI flags, and once it
 * shows it becomes focusable again. A dialog at the bottom also takes the activity's navigation
 * bar colour, so the sheet and the bar meet without a seam. After the dialog closes the activity
 * re-applies its own flags.
 */
public class WindowHelper {

    /**
     * Source of the system UI flags and of the navigation bar colour.
     */
    private final BaseGalleryActivity activity;
    /**
     * The dialog's gravity; only its vertical part is checked.
     */
    private final int gravity;

    public WindowHelper(BaseGalleryActivity activity, int gravity) {
        this.activity = activity;
        this.gravity = gravity;
    }

    /** Before the dialog window is added. */
    public void attach(Window window) {
        if (window == null || activity == null) {
            return;
        }
        window.addFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        copySystemUi(window);
        // Masking keeps only the vertical part, so Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL also
        // counts as bottom. The colour is set only from Lollipop, where setNavigationBarColor
        // exists.
        if ((gravity & Gravity.VERTICAL_GRAVITY_MASK) == Gravity.BOTTOM && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // setNavigationBarColor only takes effect when the window draws the system bar
            // backgrounds itself.
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setNavigationBarColor(activity.getWindow().getNavigationBarColor());
        }
    }

    /** After the dialog window shows. */
    public void show(Window window) {
        if (window == null || activity == null) {
            return;
        }
        // The flags are copied again before the window becomes focusable, so it gains focus with
        // the activity's flags already in place.
        copySystemUi(window);
        window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
    }

    /** After the dialog closed. */
    public void detach(Window window) {
        // A finishing activity is not updated.
        if (activity == null || activity.isFinishing()) {
            return;
        }
        activity.updateSystemUiFlags();
    }

    private void copySystemUi(Window window) {
        View decor = activity.getWindow().getDecorView();
        window.getDecorView().setSystemUiVisibility(decor.getSystemUiVisibility());
    }
}
