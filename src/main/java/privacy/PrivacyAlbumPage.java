/*
 * Handles menu and click actions for the album-level vault page on top of PrivacyBasePage. Sort
 * and column choices are written to Settings and posted on the EventBus only when they differ from
 * the current value, so listeners refresh only on real changes. Other menu entries open
 * activities, and any unmatched id falls back to the base class. The default menu offers uninstall
 * protection only while device admin is inactive. The selection menu disables rename when more
 * than one folder is selected, when the only selected folder is the built-in vault album, or when
 * any image is selected.
 */
package privacy;

import android.view.View;

import app.lock.DeviceAdminManager;

import com.prisario.gallery.activity.AddPrivacyActivity;
import com.prisario.gallery.activity.MoveToPrivacyAlbumActivity;
import com.prisario.gallery.activity.TrashActivityEx;
import com.prisario.gallery.activity.VideoAlbumActivity;
import com.prisario.gallery.base.BaseGalleryActivity;
import com.prisario.gallery.entity.GroupEntity;
import com.prisario.lock.activity.UninstallProtectionActivity;

import event.ColumnCountChangedEvent;
import org.greenrobot.eventbus.EventBus;
import event.SortChangedEvent;

import util.Constants;
import util.Settings;

import java.util.ArrayList;
import java.util.List;

import locker.app.safe.applocker.R;

public abstract class PrivacyAlbumPage extends PrivacyBasePage {
    public PrivacyAlbumPage(BaseGalleryActivity activity) {
        super(activity);
    }

    @Override
    public void onMenuItemClick(menu.ActionItem item, View view) {
        // Sort type 1 goes with the sort_by_album item and type 2 with sort_by_privacy_time;
        // picking the type already stored posts nothing.
        if (item.getId() == R.string.sort_by_album) {
            if (Settings.getInstance().getPrivacySortType() != 1) {
                Settings.getInstance().setPrivacySortType(1);
                EventBus.getDefault().post(SortChangedEvent.create());
            }
        } else if (item.getId() == R.string.sort_by_privacy_time) {
            if (Settings.getInstance().getPrivacySortType() != 2) {
                Settings.getInstance().setPrivacySortType(2);
                EventBus.getDefault().post(SortChangedEvent.create());
            }
        } else if (item.getId() == 2) {
            if (Constants.columnCount != 2) {
                Settings.getInstance().setColumnCount(2);
                EventBus.getDefault().post(new ColumnCountChangedEvent());
            }
        } else if (item.getId() == 3) {
            if (Constants.columnCount != 3) {
                Settings.getInstance().setColumnCount(3);
                EventBus.getDefault().post(new ColumnCountChangedEvent());
            }
        } else if (item.getId() == 4) {
            if (Constants.columnCount != 4) {
                Settings.getInstance().setColumnCount(4);
                EventBus.getDefault().post(new ColumnCountChangedEvent());
            }
        } else if (item.getId() == 5) {
            if (Constants.columnCount != 5) {
                Settings.getInstance().setColumnCount(5);
                EventBus.getDefault().post(new ColumnCountChangedEvent());
            }
        } else if (item.getId() == R.string.move_to) {
            // Sends the images that the subclass reports through getCheckedItems to the move
            // screen.
            MoveToPrivacyAlbumActivity.openWithImages(activity, getCheckedItems());
        } else if (item.getId() == R.string.trash) {
            TrashActivityEx.launch(activity);
        } else if (item.getId() == R.string.videos) {
            VideoAlbumActivity.launchChecked(activity);
        } else if (item.getId() == R.string.uninstall_protection) {
            UninstallProtectionActivity.startProtection(activity);
        } else {
            // Ids not handled here, such as view_as or display_columns, go to PrivacyBasePage.
            super.onMenuItemClick(item, view);
        }
    }

    @Override
    public List<menu.ActionItem> getDefaultMenuItems() {
        List<menu.ActionItem> menuItems = new ArrayList<>();
        menuItems.add(menu.ActionItem.create(R.string.select));
        menuItems.add(menu.ActionItem.create(R.string.folder_sort_by));
        menuItems.add(menu.ActionItem.create(R.string.view_as));
        menuItems.add(menu.ActionItem.create(R.string.display_columns));
        menuItems.add(menu.ActionItem.create(R.string.videos));
        menuItems.add(menu.ActionItem.create(R.string.trash));
        // The uninstall protection entry is shown only while device admin is not active, so it
        // disappears once protection is on.
        if (!DeviceAdminManager.getInstance().isAdminActive()) {
            menuItems.add(menu.ActionItem.create(R.string.uninstall_protection));
        }

        return menuItems;
    }

    @Override
    public List<menu.ActionItem> getSelectionMenuItems() {
        List<menu.ActionItem> menuItems = new ArrayList<>();
        menu.ActionItem menuItem = menu.ActionItem.create(R.string.main_rename);
        // Example: if only the vault album itself is selected, the size is 1 and its id is
        // ID_PRIVACY_ALBUM, so rename is disabled.
        boolean disable = (getSelector().getSelectedGroups().size() == 1
                && (getSelector().getSelectedGroups().get(0).getId() == GroupEntity.ID_PRIVACY_ALBUM));
        // Rename stays enabled with nothing selected at all. It is greyed for two or more folders,
        // for the vault album alone, or once any image is selected.
        if (getSelector().getSelectedGroups().size() > 1 || disable ||
                getSelectionManager().getSelected().size() > 0) {
            menuItem.setEnabled(false);
        }

        menuItems.add(menuItem);
        menuItems.add(menu.ActionItem.create(R.string.move_to));
        menuItems.add(menu.ActionItem.create(R.string.main_share));

        return menuItems;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.add_privacy_view
                || id == R.id.import_privacy_button) {
            // Unlike the base handler, this override checks permission first. When the check
            // returns true, the import screen is not opened.
            if (BaseGalleryActivity.checkAndRequestPermission(activity)) {
                return;
            }
            // An empty album name is passed, so the add screen is not tied to a named album.
            AddPrivacyActivity.startWithAlbumName(activity, "");
        } else {
            super.onClick(v);
        }
    }
}
