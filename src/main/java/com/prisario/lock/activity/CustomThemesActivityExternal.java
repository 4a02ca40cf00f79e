/*
 * Same screen as CustomThemesActivity with the two editor entry points redirected: picked images
 * and taps on existing themes open CustomWallpaperEditActivityExternal instead.
 */
package com.prisario.lock.activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/**
 * The custom themes opened from the lock screen's theme pages: editing goes to the external
 * editor.
 */
public class CustomThemesActivityExternal extends CustomThemesActivity {

    public static void start(Context context) {
        context.startActivity(new Intent(context, CustomThemesActivityExternal.class));
    }

    @Override
    public void onImagePicked(Uri uri) {
        CustomWallpaperEditActivityExternal.start(this, uri);
    }

    @Override
    public void openTheme(String id) {
        CustomWallpaperEditActivityExternal.startModify(this, id);
    }
}
