/*
 * createContentView inflates the input layout, titles it by mode, lets the listener prefill the
 * field, then sets select-all on focus and focuses it. The confirm button and the keyboard's done
 * action both go through confirm(), which hands the text to the listener without dismissing;
 * cancel goes to the base handler. With no listener, confirm just closes the dialog.
 */
package dialog;

import android.app.Dialog;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.prisario.gallery.base.BaseActivity;

import theme.ThemeSettings;
import ui.BaseAlertDialog;

import locker.app.safe.applocker.R;

/**
 * Asks for a name: renaming a folder ({@link #MODE_RENAME}) or naming a new album
 * ({@link #MODE_CREATE}). The listener fills the field when the dialog is built and checks the
 * name on OK (or the keyboard's done key); the dialog stays open until the listener dismisses it,
 * so a rejected name can be corrected.
 */
public class InputDialog extends BaseAlertDialog {

    /** Title "Rename folder". */
    public static final int MODE_RENAME = 1;
    /** Title "New album". */
    public static final int MODE_CREATE = 2;

    public interface Listener {

        /** Fill the field (text, hint) before the dialog shows. */
        void initNameInput(EditText nameInput);

        /** OK with the text as typed; dismiss the dialog to accept it. */
        void onNameConfirmed(Dialog dialog, String name);
    }

    private final int mode;
    private final Listener listener;
    /**
     * Set in createContentView; confirm reads it, so it works only after the view is built.
     */
    private EditText input;

    public InputDialog(BaseActivity activity, int mode, Listener listener) {
        super(activity);
        this.mode = mode;
        this.listener = listener;
    }

    @Override
    protected View createContentView() {
        View view = LayoutInflater.from(context).inflate(R.layout.gb_dialog_input, null);
        ((TextView) view.findViewById(R.id.dialog_title))
                .setText(mode == MODE_RENAME ? R.string.gb_rename_folder : R.string.gb_new_album);
        input = view.findViewById(R.id.gb_input);
        if (listener != null) {
            listener.initNameInput(input);
        }
        // Set after the listener fills the field, so the prefilled name is selected and typing
        // replaces it.
        input.setSelectAllOnFocus(true);
        input.requestFocus();
        input.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    confirm();
                    // Returning true consumes done; other actions fall back to the keyboard's
                    // default handling.
                    return true;
                }
                return false;
            }
        });
        view.findViewById(R.id.dialog_cancel).setOnClickListener(this);
        view.findViewById(R.id.gb_confirm).setOnClickListener(this);
        ThemeSettings.getInstance().applyTheme(view);
        return view;
    }

    @Override
    protected boolean isAdjustResize() {
        // Opens the keyboard with the dialog.
        return true;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.gb_confirm) {
            confirm();
        } else {
            super.onClick(v);
        }
    }

    private void confirm() {
        if (listener != null) {
            // The text goes as typed, untrimmed; the listener decides whether it is accepted.
            listener.onNameConfirmed(this, input.getText().toString());
        } else {
            dismiss();
        }
    }
}
