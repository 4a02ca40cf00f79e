/*
 * Lets ChoiceDialog draw the rows and map the tapped row back to a day count through the DAYS
 * table.
 */
package app.dialog2;

import com.prisario.gallery.base.BaseActivity;

import dialog.ChoiceDialog;
import util.Constants;

import locker.app.safe.applocker.R;

/**
 * How long deleted files stay in the trash: right away (0), 7, 15, 30 or 60 days, or until the
 * user deletes them (-1). The current value (Constants.trashKeepDays) is checked; the picked
 * number of days goes to the listener, which stores it.
 */
public class KeepDaysDialog extends ChoiceDialog {

    /**
     * Row order is the order of this array, so a tapped index maps straight back to its day count;
     * -1 means keep until deleted by hand.
     */
    private static final int[] DAYS = {0, 7, 15, 30, 60, -1};

    public interface Listener {

        void onKeepDaysChosen(int days);
    }

    private final Listener listener;

    public KeepDaysDialog(BaseActivity activity, Listener listener) {
        super(activity, STYLE_CENTER);
        this.listener = listener;
    }

    @Override
    protected int getTitleId() {
        return R.string.gb_keep_days_title;
    }

    @Override
    protected CharSequence[] getChoices() {
        CharSequence[] choices = new CharSequence[DAYS.length];
        for (int i = 0; i < DAYS.length; i++) {
            // 0 and negative values have their own strings; any other value is formatted with its
            // number, e.g. 15 fills gb_keep_days_format with 15.
            if (DAYS[i] == 0) {
                choices[i] = context.getString(R.string.gb_keep_days_now);
            } else if (DAYS[i] < 0) {
                choices[i] = context.getString(R.string.gb_keep_days_forever);
            } else {
                choices[i] = context.getString(R.string.gb_keep_days_format, DAYS[i]);
            }
        }
        return choices;
    }

    @Override
    protected int getCheckedIndex() {
        for (int i = 0; i < DAYS.length; i++) {
            if (DAYS[i] == Constants.trashKeepDays) {
                return i;
            }
        }
        // A stored value outside the table, e.g. 10, leaves no row checked.
        return -1;
    }

    @Override
    protected void onChoiceSelected(int index) {
        if (listener != null) {
            // The index is the position of the tapped row; nothing is stored here, only passed on.
            listener.onKeepDaysChosen(DAYS[index]);
        }
    }
}
