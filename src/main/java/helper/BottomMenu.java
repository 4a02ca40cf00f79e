/*
 * Builds the browser's menu sheet from a layout each time show() runs, and keeps the last dialog
 * so it can be queried and refreshed. The layout holds rows of TextViews. Every item first
 * dismisses the sheet, then passes its view to TabManager's menu handler, which tells items apart
 * by view. bind() writes the tab count and the on/off colours; it runs when the sheet opens, and
 * again on onResume or a new tab count while the sheet shows.
 */
package helper;

import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.webviewlib.CustomWebView;
import com.prisario.browser.activity.WebBrowserActivity;
import com.prisario.browser.activity.base.WebBaseActivity;

import browser.TabManager;
import customdialog.CustomDialog;
import locker.app.safe.applocker.R;
import menu.BrowserActions;
import app.applock.AppLockPreferences;
import theme.ThemeSettings;

/**
 * The private browser's menu, a sheet at the bottom of the screen. An item closes it and goes to
 * TabManager's menu handler; the items that are on (full screen, page flip, resources found on
 * the page) show in the accent colour, and the tabs item shows the tab count.
 */
public class BottomMenu {

    private final WebBrowserActivity activity;
    /**
     * Null until the first show(); after that it holds the last sheet built, even once that sheet
     * is dismissed.
     */
    private CustomDialog dialog;
    /**
     * Kept while the sheet is closed, so the next show() displays the latest count.
     */
    private int tabCount;

    public BottomMenu(WebBrowserActivity activity) {
        this.activity = activity;
    }

    public void show() {
        CustomDialog.Builder builder = AppHelper.createDialogBuilder(activity);
        builder.gravity = Gravity.BOTTOM;
        builder.fullWidth = true;
        // Two levels are expected: each child of the root is a row ViewGroup, and each child of a
        // row is a TextView. Any other layout makes the casts below throw ClassCastException.
        ViewGroup menu = (ViewGroup) LayoutInflater.from(activity).inflate(R.layout.b4_bottom_menu, null);
        for (int r = 0; r < menu.getChildCount(); r++) {
            ViewGroup row = (ViewGroup) menu.getChildAt(r);
            for (int i = 0; i < row.getChildCount(); i++) {
                ((TextView) row.getChildAt(i)).setTextColor(builder.primaryTextColor);
                row.getChildAt(i).setOnClickListener(v -> {
                    // The sheet closes first, so an item that opens another screen or dialog does
                    // not leave the sheet behind it.
                    dismiss();
                    TabManager.getInstance().getMenuHandler().onClick(v);
                });
            }
        }
        builder.contentView = menu;
        dialog = new CustomDialog(activity, builder);
        // bind() reads the dialog's builder, so it must come after the dialog exists.
        bind();
        dialog.show();
    }

    public boolean isShowing() {
        return dialog != null && dialog.isShowing();
    }

    public void dismiss() {
        if (isShowing()) {
            dialog.dismiss();
        }
    }

    /** Shows the items' states again, as they may have changed meanwhile. */
    public void onResume() {
        if (isShowing()) {
            bind();
        }
    }

    public void setTabCount(int count) {
        tabCount = count;
        // The label is refreshed here only while the sheet shows.
        onResume();
    }

    /** An open menu opens again in the current theme. */
    public void applyTheme() {
        if (isShowing()) {
            // The builder's colours are fixed when it is created, so the sheet is rebuilt rather
            // than rebound.
            dismiss();
            show();
        }
    }

    private void bind() {
        View menu = dialog.getBuilder().contentView;
        ((TextView) menu.findViewById(R.id.b4_menu_tabs)).setText(activity.getString(R.string.b4_menu_tabs, tabCount));
        CustomWebView view = TabManager.getInstance().getCurrentWebView();
        mark(menu, R.id.b4_menu_full_screen, AppLockPreferences.getInstance().getBoolean(WebBaseActivity.KEY_FULL_SCREEN, false));
        mark(menu, R.id.b4_menu_page_flip, BrowserActions.isPageFlipOn());
        // No current web view counts as no new resources.
        mark(menu, R.id.b4_menu_resources, view != null && view.getCustomWebViewClient().hasNewResource());
    }

    /**
     * Items that are on take ThemeSettings' primary colour and the rest the dialog's primary text
     * colour, so a state that turns off also loses its accent.
     */
    private void mark(View menu, int id, boolean on) {
        ((TextView) menu.findViewById(id)).setTextColor(on ? ThemeSettings.getInstance().getPrimaryColor()
                : dialog.getBuilder().primaryTextColor);
    }
}
