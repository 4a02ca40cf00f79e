/*
 * Maps a yes/no setting onto a two-row ChoiceDialog. Row 0 is true and row 1 is false, both when
 * the checked row is worked out from the callback and when a picked row is turned back into a
 * value. Subclasses supply the title and the two string ids. The callback is read every time, so
 * the dialog keeps no copy of the setting.
 */
package app.dialog2;

import com.prisario.gallery.base.BaseActivity;

import dialog.ChoiceDialog;

/**
 * A yes/no setting offered as two choices: the first stands for true, the second for false.
 * Subclasses give the title and the two texts; the callback holds the setting.
 */
public abstract class OptionDialog extends ChoiceDialog {

    /** The setting the dialog shows and changes. */
    public interface Callback {

        boolean getValue();

        void setValue(boolean value);
    }

    private final Callback callback;

    protected OptionDialog(BaseActivity activity, int style, Callback callback) {
        super(activity, style);
        this.callback = callback;
    }

    /** Text of the choice that means true. */
    protected abstract int getTrueTextId();

    /** Text of the choice that means false. */
    protected abstract int getFalseTextId();

    @Override
    protected CharSequence[] getChoices() {
        return new CharSequence[]{context.getString(getTrueTextId()), context.getString(getFalseTextId())};
    }

    @Override
    protected int getCheckedIndex() {
        // Reads the callback on each call, so the checked row follows the setting's current value.
        return callback.getValue() ? 0 : 1;
    }

    /** Changes the setting only when the other choice was picked. */
    @Override
    protected void onChoiceSelected(int index) {
        // Any index other than 0 counts as false.
        boolean value = index == 0;
        // Picking the row that is already checked never reaches setValue, so the callback's side
        // effects run only on a real change.
        if (value != callback.getValue()) {
            callback.setValue(value);
        }
    }
}
