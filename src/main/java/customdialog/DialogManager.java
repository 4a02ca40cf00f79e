/*
 * Pairs a per-dialog handle with a static, show-ordered list of the CustomDialogs on screen.
 * CustomDialog.show appends to the list, and CustomDialog.dismiss and its dismiss listener remove
 * from it. The static methods close the last entry, all entries, or the entries built from one
 * Builder.
 */
package customdialog;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.Window;

import java.util.ArrayList;
import java.util.List;

/**
 * A handle on one CustomDialog (from CustomDialog.create), plus the static registry of the
 * CustomDialogs on screen, in the order they were shown. The registry is used on the main thread
 * only.
 * <p>
 * dismiss() is static and closes the dialog shown last; through a handle it therefore closes the
 * top dialog, which is the handle's own when that dialog is in front.
 */
public class DialogManager {

    /**
     * The last element is the dialog shown most recently.
     */
    private static final List<CustomDialog> SHOWN = new ArrayList<>();

    private final CustomDialog dialog;

    public DialogManager(CustomDialog dialog) {
        this.dialog = dialog;
    }

    public void show() {
        dialog.show();
    }

    public boolean isShowing() {
        return dialog.isShowing();
    }

    public Window getWindow() {
        return dialog.getWindow();
    }

    /**
     * Called after the builder's own dismiss listeners.
     */
    public void setOnDismissListener(DialogInterface.OnDismissListener listener) {
        dialog.setOnDismissListener(listener);
    }

    /**
     * Closes the dialog shown last, if any.
     */
    public static void dismiss() {
        if (!SHOWN.isEmpty()) {
            // CustomDialog.dismiss removes the entry itself, so the next call reaches the dialog
            // below.
            SHOWN.get(SHOWN.size() - 1).dismiss();
        }
    }

    /**
     * Closes every dialog on screen.
     */
    public static void dismissAll() {
        // Iterates over a copy, because each dismiss removes its dialog from SHOWN during the
        // loop.
        for (CustomDialog dialog : new ArrayList<>(SHOWN)) {
            dialog.dismiss();
        }
        // Empties the list even if some entries were not removed by their dismiss.
        SHOWN.clear();
    }

    /**
     * Closes the dialogs built from builder in activity, whose dismissal calls the builder's
     * dismiss listeners. When none of them is on screen, the listeners are called at once with a
     * null dialog, so the caller hears of the end either way.
     */
    public static void dismissAndNotify(Activity activity, CustomDialog.Builder builder) {
        boolean found = false;
        for (CustomDialog dialog : new ArrayList<>(SHOWN)) {
            // Builders are matched by identity. A null activity matches dialogs of any owner,
            // including those with no owner.
            if (dialog.getBuilder() == builder && (activity == null || dialog.getOwnerActivity() == activity)) {
                found = true;
                dialog.dismiss();
            }
        }
        // With a null builder nothing is called, whether or not any dialog matched.
        if (!found && builder != null) {
            CustomDialog.notifyDismissed(builder, null);
        }
    }

    static void register(CustomDialog dialog) {
        // Showing the same dialog again adds no second entry.
        if (!SHOWN.contains(dialog)) {
            SHOWN.add(dialog);
        }
    }

    static void unregister(CustomDialog dialog) {
        SHOWN.remove(dialog);
    }
}
