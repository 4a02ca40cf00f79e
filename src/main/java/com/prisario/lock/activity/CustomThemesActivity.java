/*
 * Hosts CustomThemesFragment in d4_content and exposes refreshTitle, openThemeEditor, openTheme
 * and onImagePicked for others to call. New themes go through ImagePickHelper, which this activity
 * feeds with both activity results and permission grants; the picked image reaches onImagePicked,
 * which opens the editor. The toolbar's select button and back both act on the fragment's
 * selection first.
 */
package com.prisario.lock.activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.prisario.lock.activity.base.BaseLockActivity;
import com.prisario.lock.view.ALCustomToolbarLayout;

import java.util.List;

import app.applist.ui.CustomThemesFragment;
import app.applock.ImagePickHelper;

import locker.app.safe.applocker.R;

/**
 * Hosts the custom themes grid. A new theme starts from a picked image in the wallpaper editor;
 * a tap on a theme edits it. The toolbar's select button starts selecting, then selects all.
 */
public class CustomThemesActivity extends BaseLockActivity {

    private CustomThemesFragment fragment;
    private ImagePickHelper imagePicker;
    private ImageView selectView;

    public static void start(Context context) {
        context.startActivity(new Intent(context, CustomThemesActivity.class));
    }

    @Override
    protected int getLayoutId() {
        return R.layout.d4_activity_frame;
    }

    @Override
    protected void initViews(View view, Bundle savedInstanceState) {
        super.initViews(view, savedInstanceState);
        ((ALCustomToolbarLayout) findViewById(R.id.custom_toolbar_layout)).setup(this, R.string.d4_custom_themes);
        imagePicker = new ImagePickHelper(this);
        // After a configuration change the fragment manager has already restored the fragment, so
        // it is reused and a new one is created only on a first start.
        fragment = (CustomThemesFragment) getSupportFragmentManager().findFragmentById(R.id.d4_content);
        if (fragment == null) {
            fragment = new CustomThemesFragment();
            getSupportFragmentManager().beginTransaction().replace(R.id.d4_content, fragment).commit();
        }
        selectView = findViewById(R.id.d4_more);
        selectView.setImageResource(R.drawable.ic_select);
        selectView.setOnClickListener(v -> {
            if (fragment.isInSelectionMode()) {
                fragment.toggleSelectAll();
            } else {
                // The first press starts selection through the fragment's "edit" action; once
                // selecting, each press toggles select all.
                fragment.onSecondaryAction("edit");
            }
        });
    }

    /** Brings the select button in line with the grid: shown when there are themes. */
    public void refreshTitle() {
        // Hidden while the grid is empty, so selection cannot start with nothing to select.
        selectView.setVisibility(fragment.getItemCount() > 0 ? View.VISIBLE : View.GONE);
        // Drawn as selected only when every theme is selected during selection mode.
        selectView.setSelected(fragment.isInSelectionMode() && fragment.isAllSelected());
    }

    /** Creates a theme: picks an image, which onImagePicked takes to the editor. */
    public void openThemeEditor() {
        imagePicker.requestImagePick();
    }

    public void onImagePicked(Uri uri) {
        CustomWallpaperEditActivity.start(this, uri);
    }

    public void openTheme(String id) {
        CustomWallpaperEditActivity.startModify(this, id);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result is passed on with no filter on request code.
        imagePicker.handleActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
        super.onPermissionsGranted(requestCode, perms);
        // Grants are passed to the helper unfiltered as well.
        imagePicker.handlePermissionResult(requestCode, perms);
    }

    @Override
    public void onBackPressed() {
        // When exitSelectionMode returns true the press is used up; false lets back close the
        // screen.
        if (!fragment.exitSelectionMode()) {
            super.onBackPressed();
        }
    }
}
