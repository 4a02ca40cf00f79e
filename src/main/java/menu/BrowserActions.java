/*
 * Turns taps on the private browser's toolbar, bottom menu and tab-switcher buttons into actions.
 * onClick reads the current tab once from the TabManager singleton, then picks a branch by view
 * id. Some actions call TabManager or the activity directly; others are posted on the default
 * EventBus as ActionEvent codes for the activity to handle. The full-screen and volume-key
 * page-flip toggles are stored in AppLockPreferences before they take effect. A screenshot is
 * drawn into the activity's shared screenshotBitmap field and shown in its overlay.
 */
package menu;

import android.Manifest;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Build;
import android.view.View;

import com.android.webviewlib.CustomWebView;
import com.prisario.browser.activity.WebBrowserActivity;
import com.prisario.browser.activity.base.WebBaseActivity;

import org.greenrobot.eventbus.EventBus;

import browser.HomeController;
import browser.TabManager;
import config.RemoteConfig;
import data.DataManager;
import locker.app.safe.applocker.R;
import message.ActionEvent;
import permission.PermissionHelper;
import permission.PermissionRequest;
import app.applock.AppLockPreferences;
import toast.ToastUtils;

/** What the private browser's buttons and menu items do (TabManager's menu handler). */
public class BrowserActions implements View.OnClickListener {

    /**
     * Stored flag of the page-flip feature; its default comes from the remote config while it has
     * never been set.
     */
    private static final String KEY_PAGE_FLIP = "prisario_quick_page_flip_enable";
    /**
     * Stored index of the page-flip mode; only the value 1 counts as volume-key flipping in
     * isPageFlipOn.
     */
    private static final String KEY_PAGE_FLIP_INDEX = "prisario_quick_page_flip_index";
    /** Request code of the storage access a screenshot asks for (below Android 10). */
    private static final int REQUEST_SCREENSHOT_STORAGE = 3002;

    private final WebBrowserActivity activity;

    public BrowserActions(WebBrowserActivity activity) {
        this.activity = activity;
    }

    /** Whether the volume keys flip pages (index 1 of the page-flip setting). */
    public static boolean isPageFlipOn() {
        // Both settings must hold: e.g. enable true with index 0 gives false. Each falls back to
        // its remote config value while unset.
        return AppLockPreferences.getInstance().getBoolean(KEY_PAGE_FLIP, RemoteConfig.getInstance().getConfig().pageFlipEnabled)
                && AppLockPreferences.getInstance().getInt(KEY_PAGE_FLIP_INDEX, RemoteConfig.getInstance().getConfig().pageFlipIndex) == 1;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        TabManager tabs = TabManager.getInstance();
        // The current tab is read once, before the dispatch, and may be null. The branches that
        // use it test it in their own condition, so a tap does nothing when there is no page.
        CustomWebView page = tabs.getCurrentWebView();
        if (id == R.id.b4_back) {
            tabs.goBack();
        } else if (id == R.id.b4_forward) {
            tabs.goForward();
        } else if (id == R.id.b4_tabs || id == R.id.b4_menu_tabs) {
            activity.getHomeController().getTabController().showPage(HomeController.PAGE_TABS, true);
        } else if (id == R.id.b4_menu_home) {
            activity.getHomeController().getTabController().showPage(HomeController.PAGE_HOME, true);
        } else if (id == R.id.b4_menu) {
            activity.getBottomMenu().show();
        } else if (id == R.id.b4_voice) {
            activity.startVoiceSearch();
        } else if (id == R.id.b4_menu_new_tab) {
            // These codes go to whoever subscribes to ActionEvent: 101 new tab, 105 secret tab,
            // 1200 reload, 100 exit.
            EventBus.getDefault().post(new ActionEvent(101, null));
        } else if (id == R.id.b4_menu_secret_tab) {
            EventBus.getDefault().post(new ActionEvent(105, null));
        } else if (id == R.id.b4_menu_refresh) {
            EventBus.getDefault().post(new ActionEvent(1200, null));
        } else if (id == R.id.b4_menu_exit) {
            EventBus.getDefault().post(new ActionEvent(100, null));
        } else if (id == R.id.b4_tabs_new) {
            tabs.addTab(false);
        } else if (id == R.id.b4_tabs_close_all) {
            activity.closeAllTabs();
        } else if (id == R.id.b4_tabs_mode) {
            // Flips between normal and secret tabs.
            tabs.switchMode(!tabs.isSecretMode());
        } else if (id == R.id.b4_menu_add_home && page != null && page.getUrl() != null) {
            // The title falls back to the url when the page has none, so a shortcut always has a
            // label.
            DataManager.getInstance().add(page.getTitle() != null ? page.getTitle() : page.getUrl(), page.getUrl());
            ToastUtils.show(activity, R.string.b4_shortcut_added);
        } else if (id == R.id.b4_menu_share && page != null && page.getUrl() != null) {
            Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, page.getUrl());
            activity.startActivity(Intent.createChooser(send, activity.getString(R.string.b4_share)));
        } else if (id == R.id.b4_menu_screenshot && page != null) {
            takeScreenshot(page);
        } else if (id == R.id.b4_menu_resources) {
            activity.showResourceSniffer();
        } else if (id == R.id.b4_menu_full_screen) {
            // The stored value (default false) is inverted, saved, then applied to the window.
            boolean on = !AppLockPreferences.getInstance().getBoolean(WebBaseActivity.KEY_FULL_SCREEN, false);
            AppLockPreferences.getInstance().putBoolean(WebBaseActivity.KEY_FULL_SCREEN, on);
            activity.setFullScreen(on);
        } else if (id == R.id.b4_menu_page_flip) {
            // The new state is the opposite of the combined check, and the index is forced to 1 so
            // the check reads back as on. E.g. enable true with index 0 reads off, so this writes
            // true and 1, and the feature is then on.
            boolean on = !isPageFlipOn();
            AppLockPreferences.getInstance().putBoolean(KEY_PAGE_FLIP, on);
            AppLockPreferences.getInstance().putInt(KEY_PAGE_FLIP_INDEX, 1);
            ToastUtils.show(activity, on ? R.string.b4_page_flip_on : R.string.b4_page_flip_off);
        }
    }

    /**
     * Draws the page shown into the screen's screenshot overlay, which shares, saves or closes it.
     * Below Android 10 saving needs storage access, asked for here first.
     */
    private void takeScreenshot(CustomWebView page) {
        // A view that has not been laid out has size 0, and Bitmap.createBitmap rejects a zero
        // width or height with an exception.
        if (page.getWidth() == 0 || page.getHeight() == 0) {
            return;
        }
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q
                && !PermissionHelper.hasPermissions(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            // The request only starts the system dialog; the drawing below goes on at once without
            // waiting for the answer.
            PermissionHelper.requestPermissions(new PermissionRequest.Builder(activity, REQUEST_SCREENSHOT_STORAGE,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE).build());
        }
        // A full-size ARGB_8888 copy takes 4 bytes a pixel, e.g. about 8 MB for 1080×1920.
        Bitmap bitmap = Bitmap.createBitmap(page.getWidth(), page.getHeight(), Bitmap.Config.ARGB_8888);
        page.draw(new Canvas(bitmap));
        // The old bitmap is recycled before the field takes the new one, so only one screenshot is
        // held. The isRecycled check avoids recycling it twice.
        synchronized (activity) {
            if (activity.screenshotBitmap != null && !activity.screenshotBitmap.isRecycled()) {
                activity.screenshotBitmap.recycle();
            }
            activity.screenshotBitmap = bitmap;
        }
        activity.screenshotImage.setImageBitmap(bitmap);
        // The overlay is shown only after the bitmap is stored, so its actions find it in
        // screenshotBitmap.
        activity.screenshotLayout.setVisibility(View.VISIBLE);
    }
}
