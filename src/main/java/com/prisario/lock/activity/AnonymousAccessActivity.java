/*
 * Lists the intruder photos from LockedImageStore and manages whether they are taken. The switch's
 * wish is stored under KEY_ENABLED, but the switch shows as on only when that flag is set and the
 * camera permission is held. Turning it on without the permission unchecks it and asks for the
 * camera; onPermissionsGranted then checks it again, which runs setCameraEnabled once more and
 * stores the flag. onResume clears the new-photo count and reloads the list, and the adapter's
 * selection callbacks show and enable the delete action.
 */
package com.prisario.lock.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.core.app.ActivityCompat;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.prisario.gallery.view.recyclerview.GalleryRecyclerView;
import com.prisario.lock.activity.base.BaseLockActivity;
import com.prisario.lock.view.ALCustomToolbarLayout;

import java.util.ArrayList;
import java.util.List;

import app.applock.AppLockPreferences;
import app.lock.LockScreenController;
import app.lock.dialog.TimesSettingDialog;
import lock.LockedImageStore;
import model.FileItem;
import permission.PermissionHelper;
import ui.adapters.FileListAdapter;

import locker.app.safe.applocker.R;

/**
 * The intruder photos (LockedImageStore), newest first, with the switch that turns taking them
 * on (it needs the camera) and the number of wrong attempts that takes one (TimesSettingDialog).
 * A tap opens a photo; a long press starts selecting photos to delete.
 */
public class AnonymousAccessActivity extends BaseLockActivity implements FileListAdapter.FileSelectionListener {

    /**
     * Read only on a fresh start, where true checks the switch after the views are set up.
     */
    private static final String EXTRA_ENABLE = "enable_intruder_camera";
    /**
     * Preference key for whether capture is wanted; isCameraEnabled checks the camera permission
     * separately.
     */
    private static final String KEY_ENABLED = "save_anonymous_status";
    /**
     * Request code that ties the camera permission result back to this screen in
     * onPermissionsGranted.
     */
    private static final int REQUEST_CAMERA = 30701;

    private FileListAdapter adapter;
    /**
     * The list as last loaded; onFileClicked indexes it by adapter position, so it is the same
     * list handed to the adapter in reload.
     */
    private List<FileItem> files;
    private SwitchCompat cameraSwitch;
    private TextView deleteView;
    private TextView timesView;

    /** enable: turn intruder photos on at once (asking for the camera when needed). */
    public static void start(Activity activity, boolean enable) {
        activity.startActivity(new Intent(activity, AnonymousAccessActivity.class).putExtra(EXTRA_ENABLE, enable));
    }

    @Override
    protected int getLayoutId() {
        return R.layout.d4_activity_list;
    }

    @Override
    protected void initViews(View view, Bundle savedInstanceState) {
        super.initViews(view, savedInstanceState);
        ((ALCustomToolbarLayout) findViewById(R.id.custom_toolbar_layout)).setup(this, R.string.d4_intruder_photos);
        cameraSwitch = findViewById(R.id.d4_switch);
        cameraSwitch.setVisibility(View.VISIBLE);
        cameraSwitch.setText(R.string.d4_take_intruder_photos);
        // Set before the listener is attached, so showing the stored state writes nothing back.
        cameraSwitch.setChecked(isCameraEnabled());
        cameraSwitch.setOnCheckedChangeListener((button, checked) -> setCameraEnabled(checked));
        GalleryRecyclerView list = findViewById(R.id.d4_list);
        list.setLayoutManager(new LinearLayoutManager(this));
        adapter = new FileListAdapter(this, this);
        list.setAdapter(adapter);
        TextView empty = findViewById(R.id.d4_empty);
        empty.setText(R.string.d4_no_intruder_photos);
        list.setEmptyView(empty);
        deleteView = findViewById(R.id.d4_action);
        deleteView.setText(R.string.d4_delete);
        deleteView.setOnClickListener(v -> deleteSelected());
        timesView = findViewById(R.id.d4_times);
        timesView.setVisibility(View.VISIBLE);
        timesView.setOnClickListener(v -> TimesSettingDialog.showDialog(this, dialog -> showTimes()));
        showTimes();
        // Only when savedInstanceState is null, so recreating the activity does not check the
        // switch again; checking it runs the listener, which may ask for the camera.
        if (savedInstanceState == null && getIntent().getBooleanExtra(EXTRA_ENABLE, false)) {
            cameraSwitch.setChecked(true);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Opening the list counts as having seen the new photos, so the counter is reset on every
        // resume.
        AppLockPreferences.getInstance().setAnonymousAccessNewCount(0);
        reload();
    }

    private void reload() {
        // Wrapped in a new list, so the adapter keeps this list until the next reload.
        files = new ArrayList<>(LockedImageStore.getInstance().getImages());
        adapter.setFiles(files);
        adapter.notifyDataSetChanged();
    }

    /** The wrong attempts that take a photo, picked in TimesSettingDialog. */
    private void showTimes() {
        timesView.setText(getString(R.string.unlock_limit) + ": "
                + getString(R.string.anonymous_times, LockScreenController.getInstance().getCaptureErrorCount()));
    }

    private boolean isCameraEnabled() {
        return AppLockPreferences.getInstance().getBoolean(KEY_ENABLED, false) && PermissionHelper.hasCameraPermission(this);
    }

    private void setCameraEnabled(boolean enabled) {
        if (enabled && !PermissionHelper.hasCameraPermission(this)) {
            // Unchecking here runs the listener with false, which stores false before the request
            // is made; the switch is checked again only from onPermissionsGranted.
            cameraSwitch.setChecked(false);
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, REQUEST_CAMERA);
            return;
        }
        AppLockPreferences.getInstance().putBoolean(KEY_ENABLED, enabled);
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
        super.onPermissionsGranted(requestCode, perms);
        if (requestCode == REQUEST_CAMERA) {
            // Checking it runs the listener, which now finds the permission and stores true.
            cameraSwitch.setChecked(true);
        }
    }

    private void deleteSelected() {
        // Walks a copy of the selection, so the loop does not depend on whether removing images
        // changes the adapter's own list.
        for (FileItem item : new ArrayList<>(adapter.getSelectedFiles())) {
            LockedImageStore.getInstance().removeImage(item);
        }
        // Select mode is left before the list is reloaded from the store, so the removed images
        // disappear.
        adapter.setSelectMode(false);
        reload();
    }

    @Override
    public void onSelectionChanged(List<FileItem> selectedFiles) {
        // Delete is usable only while at least one file is selected.
        deleteView.setEnabled(!selectedFiles.isEmpty());
    }

    @Override
    public void onFileClicked(int position) {
        ImageLookActivity.start(this, files.get(position).getPath());
    }

    @Override
    public void onSelectModeChanged(boolean selectMode) {
        deleteView.setVisibility(selectMode ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onBackPressed() {
        // Back first leaves select mode; only a second press closes the screen.
        if (adapter.isSelectMode()) {
            adapter.setSelectMode(false);
        } else {
            super.onBackPressed();
        }
    }
}
