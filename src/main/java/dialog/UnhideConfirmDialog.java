/*
 * Gives ConfirmDialog the unhide title, message and listener, and changes only the confirm
 * button's label.
 */
package dialog;

import android.view.View;

import com.prisario.gallery.base.BaseActivity;

import app.dialog2.ConfirmDialog;

import locker.app.safe.applocker.R;

/**
 * Asks to confirm moving the selected files out of the vault; "Unhide" closes the dialog and
 * hands over to the listener, which does the unhiding.
 */
public class UnhideConfirmDialog extends ConfirmDialog {

    public UnhideConfirmDialog(BaseActivity activity, View.OnClickListener unhideListener) {
        super(activity, activity.getString(R.string.gb_unhide_title),
                activity.getString(R.string.gb_unhide_message), unhideListener);
    }

    @Override
    protected int getConfirmTextId() {
        // Only the label changes; closing and calling unhideListener are left to ConfirmDialog.
        return R.string.gallery_unhide;
    }
}
