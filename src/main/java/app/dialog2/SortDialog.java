/*
 * Offers the sort orders of one list type as single-choice rows and saves the pick. Row positions
 * and SORT_ codes differ, so a per-type array maps them. getChoices labels each code in the array.
 * getCheckedIndex finds where the saved code sits in it, and onChoiceSelected turns the picked
 * position back into a code. A changed order is written to Settings under this dialog's type and
 * then posted as a SortChangedEvent; picking the current order does nothing.
 */
package app.dialog2;

import com.prisario.gallery.base.BaseActivity;

import org.greenrobot.eventbus.EventBus;

import dialog.ChoiceDialog;
import event.SortChangedEvent;
import util.Settings;

import locker.app.safe.applocker.R;

/**
 * The sort order of a list: {@link #TYPE_FILES} (a flat list of photos or videos) by date, name
 * or size, each way round; {@link #TYPE_ALBUMS} (a list of albums) by name, date or number of
 * items. The order is saved per list type in Settings (getSortType / setSortType) and a change is
 * announced with SortChangedEvent.
 */
public class SortDialog extends ChoiceDialog {

    public static final int TYPE_FILES = 0;
    public static final int TYPE_ALBUMS = 1;

    public static final int SORT_DATE_NEWEST = 0;
    public static final int SORT_DATE_OLDEST = 1;
    public static final int SORT_NAME_AZ = 2;
    public static final int SORT_NAME_ZA = 3;
    public static final int SORT_SIZE_LARGEST = 4;
    public static final int SORT_SIZE_SMALLEST = 5;
    public static final int SORT_COUNT = 6;

    /**
     * Row order for file lists: row i shows and selects FILE_SORTS[i].
     */
    private static final int[] FILE_SORTS = {SORT_DATE_NEWEST, SORT_DATE_OLDEST, SORT_NAME_AZ,
            SORT_NAME_ZA, SORT_SIZE_LARGEST, SORT_SIZE_SMALLEST};
    /**
     * Album lists leave out the size orders and add SORT_COUNT. So SORT_NAME_AZ is row 0 here but
     * row 2 for files, and row 4 means SORT_COUNT.
     */
    private static final int[] ALBUM_SORTS = {SORT_NAME_AZ, SORT_NAME_ZA, SORT_DATE_NEWEST,
            SORT_DATE_OLDEST, SORT_COUNT};

    private final int type;

    public SortDialog(BaseActivity activity, int type) {
        super(activity, STYLE_CENTER);
        this.type = type;
    }

    private int[] getSorts() {
        // Any type other than TYPE_ALBUMS gets the file orders.
        return type == TYPE_ALBUMS ? ALBUM_SORTS : FILE_SORTS;
    }

    /**
     * An unknown code falls through to the newest-first text instead of failing.
     */
    private static int getTextId(int sort) {
        switch (sort) {
            case SORT_DATE_OLDEST:
                return R.string.gb_sort_date_oldest;
            case SORT_NAME_AZ:
                return R.string.gb_sort_name_az;
            case SORT_NAME_ZA:
                return R.string.gb_sort_name_za;
            case SORT_SIZE_LARGEST:
                return R.string.gb_sort_size_largest;
            case SORT_SIZE_SMALLEST:
                return R.string.gb_sort_size_smallest;
            case SORT_COUNT:
                return R.string.gb_sort_count;
            case SORT_DATE_NEWEST:
            default:
                return R.string.gb_sort_date_newest;
        }
    }

    @Override
    protected int getTitleId() {
        return R.string.sort_by;
    }

    @Override
    protected CharSequence[] getChoices() {
        int[] sorts = getSorts();
        CharSequence[] choices = new CharSequence[sorts.length];
        for (int i = 0; i < sorts.length; i++) {
            choices[i] = context.getString(getTextId(sorts[i]));
        }
        return choices;
    }

    @Override
    protected int getCheckedIndex() {
        int current = Settings.getInstance().getSortType(type);
        int[] sorts = getSorts();
        for (int i = 0; i < sorts.length; i++) {
            if (sorts[i] == current) {
                return i;
            }
        }
        // Reached when the saved code is not in this type's array, for example SORT_SIZE_LARGEST
        // (4) saved under TYPE_ALBUMS.
        return -1;
    }

    @Override
    protected void onChoiceSelected(int index) {
        // Row index back to sort code: for albums, row 4 gives SORT_COUNT (6); for files, row 4
        // gives SORT_SIZE_LARGEST (4).
        int sort = getSorts()[index];
        if (sort != Settings.getInstance().getSortType(type)) {
            // The setting is saved before the event is posted, so it already holds the new order
            // when the event goes out.
            Settings.getInstance().setSortType(type, sort);
            EventBus.getDefault().post(SortChangedEvent.create());
        }
    }
}
