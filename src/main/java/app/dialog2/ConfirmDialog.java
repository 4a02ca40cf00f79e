/*
 * Inflates its own layout in createContentView and routes both buttons through onClick.
 */
package app.dialog2;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.prisario.gallery.base.BaseActivity;

import theme.ThemeSettings;
import ui.BaseAlertDialog;

import locker.app.safe.applocker.R;

/**
 * Asks to confirm an action: a title, a message, cancel and OK. OK closes the dialog and then
 * hands its button to the listener; cancel only closes.
 */
public class ConfirmDialog extends BaseAlertDialog {

    private final CharSequence title;
    private final CharSequence message;
    /**
     * May be null; confirming then only closes the dialog.
     */
    private final View.OnClickListener confirmListener;

    public ConfirmDialog(BaseActivity activity, CharSequence title, CharSequence message, View.OnClickListener confirmListener) {
        super(activity);
        this.title = title;
        this.message = message;
        this.confirmListener = confirmListener;
    }

    /** The confirm button's text; OK by default. */
    protected int getConfirmTextId() {
        return R.string.ok;
    }

    @Override
    protected View createContentView() {
        View view = LayoutInflater.from(context).inflate(R.layout.gb_dialog_confirm, null);
        TextView titleView = view.findViewById(R.id.dialog_title);
        titleView.setText(title);
        // A null or empty title hides the title row instead of leaving a blank line.
        titleView.setVisibility(title == null || title.length() == 0 ? View.GONE : View.VISIBLE);
        ((TextView) view.findViewById(R.id.dialog_message)).setText(message);
        TextView confirm = view.findViewById(R.id.gb_confirm);
        confirm.setText(getConfirmTextId());
        confirm.setOnClickListener(this);
        view.findViewById(R.id.dialog_cancel).setOnClickListener(this);
        // The theme is applied after all texts and listeners are set, on the whole inflated view.
        ThemeSettings.getInstance().applyTheme(view);
        return view;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.gb_confirm) {
            // The dialog is already dismissed when the listener runs, and the listener receives
            // the confirm button as its view.
            dismiss();
            if (confirmListener != null) {
                confirmListener.onClick(v);
            }
        } else {
            // Every other click, including cancel, gets the base dialog's handling.
            super.onClick(v);
        }
    }
}
