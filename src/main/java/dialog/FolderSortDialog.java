/*
 * Maps choice positions to Settings sort constants through SORT_TYPES, whose order must match the
 * labels in getChoices. Always shown in the centre.
 */
package dialog;

import com.prisario.gallery.base.BaseActivity;

import org.greenrobot.eventbus.EventBus;

import event.SortChangedEvent;
import util.Settings;

import locker.app.safe.applocker.R;

/**
 * How the vault orders its folders: by album name or by the time files were hidden. A new order
 * is saved and announced with SortChangedEvent; picking the current one changes nothing.
 */
public class FolderSortDialog extends ChoiceDialog {

    /**
     * Index 0 is album order and 1 privacy time, the same order as the labels.
     */
    private static final int[] SORT_TYPES = {Settings.SORT_BY_ALBUM, Settings.SORT_BY_PRIVACY_TIME};

    public FolderSortDialog(BaseActivity activity) {
        super(activity, STYLE_CENTER);
    }

    @Override
    protected int getTitleId() {
        return R.string.folder_sort_by;
    }

    @Override
    protected CharSequence[] getChoices() {
        return new CharSequence[]{context.getString(R.string.sort_by_album), context.getString(R.string.sort_by_privacy_time)};
    }

    @Override
    protected int getCheckedIndex() {
        int current = Settings.getInstance().getPrivacySortType();
        for (int i = 0; i < SORT_TYPES.length; i++) {
            if (SORT_TYPES[i] == current) {
                return i;
            }
        }
        // A stored sort type not in the array leaves no button checked.
        return -1;
    }

    @Override
    protected void onChoiceSelected(int index) {
        int type = SORT_TYPES[index];
        // Saving and posting only on a change keeps listeners from reloading for nothing.
        if (type != Settings.getInstance().getPrivacySortType()) {
            Settings.getInstance().setPrivacySortType(type);
            EventBus.getDefault().post(SortChangedEvent.create());
        }
    }
}
