/*
 * Lets a wallpaper picker read the current key and report each tapped view and item.
 */
package app.listener;

import android.view.View;

import entity.ThemeItem;

/**
 * Chooses one wallpaper of a theme: tells which key is chosen now and receives a new pick.
 */
public interface ThemePickListener {

    String getSelectedKey();

    void onItemPicked(View view, ThemeItem item);
}
