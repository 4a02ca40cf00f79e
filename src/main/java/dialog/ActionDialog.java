/*
 * Builds a CustomDialog from DialogUtils with default light or dark options, anchored full-width
 * at the bottom with nothing dimmed behind, and fills in the message, Cancel and the action label.
 * The action dismisses the dialog and then passes the positive button view to the listener held by
 * this instance, so the listener can be set after construction, as make does by chaining.
 */
package dialog;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.webkit.URLUtil;

import customdialog.CustomDialog;
import dialogconfig.DefaultDialogOptions;
import helper.AppHelper;
import locker.app.safe.applocker.R;
import uikit.DialogUtils;

/**
 * A small sheet at the bottom of the browser with a message and one action button: the download
 * prompt for an address (make) or a note with an action of the caller's (makeWithAction).
 */
public class ActionDialog {

    public interface ClickListener {
        void onClick(View v);
    }

    private final CustomDialog dialog;
    private ClickListener listener;

    private ActionDialog(Activity activity, boolean night, String message, int actionText) {
        CustomDialog.Builder builder = DialogUtils.createBuilder(activity, new DefaultDialogOptions(activity).setDarkStyle(night));
        builder.gravity = Gravity.BOTTOM;
        builder.fullWidth = true;
        builder.dimBehind = false;
        builder.message = message;
        builder.negativeText = activity.getString(R.string.cancel);
        builder.positiveText = activity.getString(actionText);
        builder.positiveListener = (d, which) -> {
            d.dismiss();
            if (listener != null) {
                // The listener is read at click time, so one set after construction still runs;
                // with none, the action only closes the sheet.
                listener.onClick(((CustomDialog) d).findViewById(R.id.common_dialog_positive));
            }
        };
        dialog = new CustomDialog(activity, builder);
    }

    /** Asks whether to download the file at url, and downloads it on the action. */
    public static ActionDialog make(final Activity activity, final String url, boolean night) {
        // The name is guessed from the URL alone (no content disposition or MIME type); it labels
        // the prompt and is passed on for the download.
        final String name = URLUtil.guessFileName(url, null, null);
        return new ActionDialog(activity, night, activity.getString(R.string.b4_download_ask, name), R.string.download)
                .setOnActionClickListener(v -> AppHelper.download(activity, url, name));
    }

    /** Says the file name finished downloading, with an Open action for the caller's listener. */
    public static ActionDialog makeWithAction(Activity activity, String name, boolean night) {
        // No listener is set here; unless the caller adds one, Open only closes the sheet.
        return new ActionDialog(activity, night, activity.getString(R.string.b4_download_done, name), R.string.b4_open);
    }

    /**
     * Replaces any earlier listener and returns this for chaining.
     */
    public ActionDialog setOnActionClickListener(ClickListener listener) {
        this.listener = listener;
        return this;
    }

    public void show() {
        dialog.show();
    }
}
