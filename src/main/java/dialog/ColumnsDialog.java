/*
 * Offers four choices, 2 to 5 columns, where index i stands for i + 2 columns both ways. The
 * current count is read from Constants.columnCount, while a new one is written through Settings.
 */
package dialog;

import com.prisario.gallery.base.BaseActivity;

import org.greenrobot.eventbus.EventBus;

import event.ColumnCountChangedEvent;
import util.Constants;
import util.Settings;

import locker.app.safe.applocker.R;

/**
 * How many columns the image grids have, 2 to 5. A new count is saved and announced with
 * ColumnCountChangedEvent; picking the current one changes nothing.
 */
public class ColumnsDialog extends ChoiceDialog {

    private static final int MIN_COLUMNS = 2;
    private static final int MAX_COLUMNS = 5;

    public ColumnsDialog(BaseActivity activity, int style) {
        super(activity, style);
    }

    @Override
    protected int getTitleId() {
        return R.string.display_columns;
    }

    @Override
    protected CharSequence[] getChoices() {
        // 5 - 2 + 1 = 4 choices: index 0 is 2 columns, index 3 is 5.
        CharSequence[] choices = new CharSequence[MAX_COLUMNS - MIN_COLUMNS + 1];
        for (int i = 0; i < choices.length; i++) {
            choices[i] = context.getString(R.string.gb_columns_format, MIN_COLUMNS + i);
        }
        return choices;
    }

    @Override
    protected int getCheckedIndex() {
        // E.g. 3 columns gives index 1; a count outside 2 to 5 gives an index with no button, so
        // none is checked.
        return Constants.columnCount - MIN_COLUMNS;
    }

    @Override
    protected void onChoiceSelected(int index) {
        int columns = MIN_COLUMNS + index;
        // Comparing with the current count skips the save and the event when nothing changes.
        if (columns != Constants.columnCount) {
            Settings.getInstance().setColumnCount(columns);
            EventBus.getDefault().post(new ColumnCountChangedEvent());
        }
    }
}
