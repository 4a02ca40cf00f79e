/*
 * createContentView inflates the picker, adds a row per album from getGroups() to gb_group_list
 * and routes the new-album and cancel buttons through onClick. A tapped row dismisses and then
 * calls onGroupSelected; the new-album button dismisses and then calls showNewGroupDialog; cancel
 * goes to the base class. With a null listener, a pick only closes the dialog.
 */
package dialog;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.prisario.gallery.base.BaseActivity;
import com.prisario.gallery.entity.GroupEntity;

import java.util.List;

import theme.ThemeSettings;
import ui.BaseAlertDialog;

import locker.app.safe.applocker.R;

/**
 * Lets the user pick an album from a list, or ask for a new one. Each row shows the album's name
 * (the vault's own album, id 100, under its localized name) and item count. Picking closes the
 * dialog before the listener hears about it.
 */
public abstract class GroupPickerDialog extends BaseAlertDialog {

    public interface Listener {

        /** "Create a new album" was picked. */
        void showNewGroupDialog();

        /** An album was picked. */
        void onGroupSelected(GroupEntity group);
    }

    protected final Listener listener;

    protected GroupPickerDialog(BaseActivity activity, Listener listener) {
        super(activity);
        this.listener = listener;
    }

    /** The albums offered, in order. */
    protected abstract List<GroupEntity> getGroups();

    protected abstract int getTitleId();

    @Override
    protected View createContentView() {
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.gb_dialog_group_picker, null);
        ((TextView) view.findViewById(R.id.dialog_title)).setText(getTitleId());
        view.findViewById(R.id.gb_new_group).setOnClickListener(this);
        view.findViewById(R.id.dialog_cancel).setOnClickListener(this);
        ViewGroup list = view.findViewById(R.id.gb_group_list);
        List<GroupEntity> groups = getGroups();
        // A null list shows only the new-album and cancel buttons.
        if (groups != null) {
            for (final GroupEntity group : groups) {
                // Inflated against list without attaching, so the row gets the list's layout
                // params and is added once, below.
                View row = inflater.inflate(R.layout.gb_item_group, list, false);
                ((TextView) row.findViewById(R.id.gb_group_name)).setText(getDisplayName(group));
                ((TextView) row.findViewById(R.id.gb_group_count)).setText(String.valueOf(group.getCount()));
                row.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dismiss();
                        if (listener != null) {
                            listener.onGroupSelected(group);
                        }
                    }
                });
                list.addView(row);
            }
        }
        // Applied after the rows are added so they are themed too.
        ThemeSettings.getInstance().applyTheme(view);
        return view;
    }

    private String getDisplayName(GroupEntity group) {
        // Only the vault's album is renamed; every other album shows its bucket name.
        if (group.getId() == GroupEntity.ID_PRIVACY_ALBUM) {
            return context.getString(R.string.privacy_album_name);
        }
        return group.getBucketName();
    }

    @Override
    protected int getMaxHeight() {
        // At most two thirds of the screen, so a long list scrolls inside the dialog.
        return context.getResources().getDisplayMetrics().heightPixels * 2 / 3;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.gb_new_group) {
            dismiss();
            if (listener != null) {
                listener.showNewGroupDialog();
            }
        } else {
            // Anything but the new-album button, such as cancel, is left to the base handler.
            super.onClick(v);
        }
    }
}
