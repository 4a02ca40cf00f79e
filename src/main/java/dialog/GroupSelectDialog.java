/*
 * Gives GroupPickerDialog a fixed album list and the add-to-album title.
 */
package dialog;

import com.prisario.gallery.base.BaseActivity;
import com.prisario.gallery.entity.GroupEntity;

import java.util.ArrayList;
import java.util.List;

import locker.app.safe.applocker.R;

/**
 * The album picker for adding files to the vault: the given albums (copied when the dialog is
 * made) under the title "Add to album".
 */
public class GroupSelectDialog extends GroupPickerDialog {

    private final List<GroupEntity> groups;

    public GroupSelectDialog(BaseActivity activity, List<GroupEntity> groups, Listener listener) {
        super(activity, listener);
        // The copy keeps later changes to the caller's list out of the dialog; null becomes an
        // empty list, so no album rows are shown.
        this.groups = groups == null ? new ArrayList<>() : new ArrayList<>(groups);
    }

    @Override
    protected List<GroupEntity> getGroups() {
        return groups;
    }

    @Override
    protected int getTitleId() {
        return R.string.gb_add_to_album;
    }
}
