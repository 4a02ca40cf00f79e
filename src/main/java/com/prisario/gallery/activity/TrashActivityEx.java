/*
 * Builds on the trash screen so that the settings menu entry opens a keep-days dialog in place.
 * Select and restore-all are offered only while the trash has items, and every load also passes
 * the trash list to `deleteExpiredImages`. Choosing 0 days while items remain asks for
 * confirmation first. The chosen value is then stored in `Constants` and `Settings`, and the list
 * reloads.
 */
package com.prisario.gallery.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.prisario.gallery.base.BaseActivity;
import com.prisario.gallery.entity.ImageEntity;

import menu.ActionItem;

import util.Constants;
import util.ImageActions;
import util.Settings;

import thread.ThreadPool;

import java.util.ArrayList;
import java.util.List;

import util.CollectionUtils;

import app.ids.StringIds;
import app.ids.ViewIds;

import app.dialog2.ConfirmDialog;
import app.dialog2.KeepDaysDialog;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import event.DataChangeEvent;
import x7.TrashChangeEvent;

import data.ImageManager;

public class TrashActivityEx extends TrashActivity {

    private TextView titleView;
    private ImageView menuIcon;

    @Override
    public void onMenuItemClick(ActionItem item, View anchor) {
        if (item.getTitleId() == StringIds.settings) {
            // The chosen number of days becomes the keep-days value.
            new KeepDaysDialog(this, (days) -> chooseKeepDays(days)).show();
        } else {
            super.onMenuItemClick(item, anchor);
        }
    }

    /**
     * Reads the trash straight from `ImageManager` rather than from the adapter. An empty trash
     * leaves only the settings entry.
     */
    @Override
    public List<ActionItem> getSheetItems() {
        List<ImageEntity> items = ImageManager.getInstance().getTrashImages();
        List<ActionItem> list = new ArrayList<>();
        if (CollectionUtils.size(items) > 0) {
            list.add(ActionItem.create(StringIds.select));
            list.add(ActionItem.create(StringIds.restore_all));
        }
        list.add(ActionItem.create(StringIds.settings));
        return list;
    }

    /**
     * Any non-zero value, or any value when the trash is empty, applies at once. For example, 0
     * days with 4 items in the trash goes through the confirm dialog first.
     */
    private void chooseKeepDays(int days) {
        List<ImageEntity> items = ImageManager.getInstance().getTrashImages();
        if (days != 0 || items == null || items.isEmpty()) {
            applyKeepDays(days);
        } else {
            ConfirmDialog disposeDialog = new ConfirmDialog(this, getString(StringIds.delete_forever), getString(StringIds.keep_days_zero_message),
                    view -> onClearConfirmed(days, view));
            disposeDialog.show();
        }
    }

    /**
     * Updates `Constants.trashKeepDays` but not the parent's `lastKeepDays`. The next `onResume`
     * therefore sees a difference and reloads once more.
     */
    private void applyKeepDays(int days) {
        Constants.trashKeepDays = days;
        Settings.getInstance().setTrashKeepDays(days);
        ThreadPool.get().execute(this);
        titleView.setText(getString(StringIds.keep_days_format, Constants.trashKeepDays));
        titleView.setVisibility(Constants.trashKeepDays == -1 ? View.GONE : View.VISIBLE);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDataChangeEx(DataChangeEvent event) {
        onDataChange(event);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDataChangeEx(TrashChangeEvent event) {
        onDataChange(event);
    }

    /**
     * The parent's `updateTrashList` is queued before `showTrashItems`. The menu icon therefore
     * ends up visible even when the list is empty.
     */
    @Override
    public void run() {
        super.run();
        List<ImageEntity> items = ImageManager.getInstance().getTrashImages();
        runOnUiThread(() -> showTrashItems(items));
    }

    private void showTrashItems(List<ImageEntity> items) {
        menuIcon.setVisibility(View.VISIBLE);
        ImageActions.deleteExpiredImages(this, items, null);
    }

    public static void launch(BaseActivity activity) {
        Intent intent = new Intent(activity, TrashActivityEx.class);
        activity.startActivity(intent);
    }

    /**
     * Runs after the parent's `initView` so the views exist. These are the same menu and keep-days
     * views the parent holds privately.
     */
    @Override
    protected void initView(View view, Bundle bundle) {
        super.initView(view, bundle);
        menuIcon = findViewById(ViewIds.menu);
        titleView = findViewById(ViewIds.keep_days);
    }

    /**
     * The dialog's view argument is ignored. Confirming just applies the chosen days.
     */
    private void onClearConfirmed(int days, View view) {
        applyKeepDays(days);
    }
}
