/*
 * Hosts the browser screen: it builds the home page, tab bar, bottom menu and web view controller,
 * then hands tab work to the shared TabManager singleton. Launch intents, EventBus events, key
 * presses, clicks and activity results are routed from here into TabManager or the home
 * controller's tab controller. The secret-mode flag and the fullScreen flag from the base activity
 * drive which views are shown, so both are re-read whenever tabs or the screen mode change. A
 * screenshot bitmap is shared between the UI thread and ThreadPool tasks, and every access to it
 * is guarded by locking on this activity.
 */
package com.prisario.browser.activity;

import dialog.ActionDialog;
import app.ui.DialogFactory;
import app.dialog.ResourceSnifferDialog;
import app.lock.LockManager;
import app.applock.DisplayMode;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.drawable.GradientDrawable;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.speech.RecognizerIntent;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.widget.ImageViewCompat;

import theme.ThemeSettings;

import com.android.webviewlib.CustomWebView;
import com.android.webviewlib.CustomWebViewClient;
import com.android.webviewlib.FullscreenHandler;
import com.android.webviewlib.WebViewController;
import com.android.webviewlib.entity.DownloadFile;
import com.prisario.browser.activity.base.WebBaseActivity;

import browser.HomeController;
import browser.TabBar;
import browser.TabManager;
import browser.WebCallbacks;

import config.RemoteConfig;

import data.DataManager;

import database.DataObservable;

import thread.ThreadPool;

import secret.SecretMode;

import helper.BottomMenu;
import helper.StoragePermissionHelper;
import app.applock.AppLockPreferences;
import helper.AppHelper;
import helper.ThemeUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import listener.ThemeListener;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import locker.app.safe.applocker.R;

import util.AccreditUtils;
import util.ActivityStack;
import app.util.DensityUtil;
import toast.ToastUtils;
import utils.ColorStates;
import util.Logger;

import menu.BrowserActions;

import message.ActionEvent;
import message.CustomViewEvent;
import message.DownloadCompleteEvent;
import message.DownloadStartEvent;
import message.DownloadUrlEvent;
import message.HideCustomViewEvent;
import message.PageAddEvent;
import message.PageEvent;
import message.ShowCustomViewEvent;

import dialogconfig.DefaultDialogOptions;
import dialogconfig.DialogConfig;

import permission.Bus;
import permission.Callback;

import customdialog.CustomDialog;

import task.DelayedTaskScheduler;

/**
 * Besides being the screen, it is the click listener for its own buttons, the WebViewController
 * callback for tab-count and tab-state changes, and a web view scroll listener.
 */
public class WebBrowserActivity extends WebBaseActivity implements View.OnClickListener, WebViewController.Callback, CustomWebView.OnScrollChangedListener {

    public View backgroundWallpaper;
    public View actionBarMarginTop;
    public View mainTitleParent;
    public BottomMenu bottomMenu;
    public ProgressBar progressBar;
    private ViewGroup bannerContainer;
    private AppCompatImageView flipTopButton;
    private AppCompatImageView fullscreenButton;
    public View screenshotLayout;
    public AppCompatImageView screenshotImage;
    /**
     * Kept until the file chooser's result arrives for request 202 in onActivityResult, then
     * cleared so the value is delivered once.
     */
    private ValueCallback<Uri> fileChooserCallback;

    private HomeController homeController;
    private TabBar tabBar;
    /**
     * Read and recycled under a lock on this activity by the close button, the back key and both
     * ThreadPool tasks, so it can be recycled while a task still holds it only after that task
     * leaves the lock.
     */
    public Bitmap screenshotBitmap;
    /**
     * Kept so that a second voice-search failure does not open another dialog while the first is
     * still showing.
     */
    private CustomDialog speechDialog;
    /**
     * Kept so configuration changes can be passed on to the open sniffer dialog.
     */
    private ResourceSnifferDialog snifferDialog;
    private long lastBackPressTime = 0;
    /**
     * Held so onDestroy can remove exactly the listener that initView added to DataManager.
     */
    private DataObservable.Listener dataListener;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_web_browser;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        // Views are looked up in the order later code needs them; the tab bar must exist before
        // handleIntent runs because the search action focuses it.
        backgroundWallpaper = findViewById(R.id.background_wallpaper);
        actionBarMarginTop = findViewById(R.id.action_bar_margin_top);
        mainTitleParent = findViewById(R.id.main_title_parent);

        bottomMenu = new BottomMenu(this);

        progressBar = findViewById(R.id.main_progress_bar);


        bannerContainer = findViewById(R.id.web_browser_banner_layout);

        flipTopButton = findViewById(R.id.flip_top);
        flipTopButton.setOnClickListener(this);

        fullscreenButton = findViewById(R.id.fullscreen_button);
        fullscreenButton.setOnClickListener(this);

        ViewGroup homeParent = findViewById(R.id.main_home_parent);
        // The home controller is passed to the web view controller as well, so both share one tab
        // controller for counts, pages and custom views.
        homeController = new HomeController(this, homeParent);

        ViewGroup webParent = findViewById(R.id.main_web_parent);
        WebCallbacks webCallbacks = new WebCallbacks(this);

        WebViewController webPage = new WebViewController(
                this, webParent, webCallbacks, webCallbacks, homeController, this, savedInstanceState);

        // The controller is stored in the TabManager singleton, so all later tab calls in this
        // class reach this screen's web views through it.
        TabManager.getInstance().setWebViewController(webPage);
        TabManager.getInstance().setMenuHandler(new BrowserActions(this));

        findViewById(R.id.screenshot_close).setOnClickListener(this);

        TextView shareBtn = findViewById(R.id.screenshot_share);
        shareBtn.setOnClickListener(this);
        TextView saveBtn = findViewById(R.id.screenshot_save);
        saveBtn.setOnClickListener(this);
        // The share and save buttons get a 1 dp outline in the theme's primary color; if a
        // background is not a GradientDrawable, the cast throws and the buttons keep their default
        // look.
        try {
            int dp1 = DensityUtil.dp2px(this, 1f);
            GradientDrawable gdShare = (GradientDrawable) shareBtn.getBackground();
            gdShare.setStroke(dp1, ThemeSettings.getInstance().getPrimaryColor());
            GradientDrawable gdSave = (GradientDrawable) saveBtn.getBackground();
            gdSave.setStroke(dp1, ThemeSettings.getInstance().getPrimaryColor());
        } catch (Exception ignored) {
        }

        screenshotLayout = findViewById(R.id.screenshot_layout);
        screenshotImage = findViewById(R.id.screenshot_image);

        tabBar = new TabBar(this);
        // The launch intent is handled only on a fresh start; after a restore the saved tabs come
        // back through savedInstanceState, so the intent does not load its URL a second time.
        if (savedInstanceState == null) {
            handleIntent(getIntent());
        }

        // When stored data changes, the tab controller reloads and then refreshes its data so the
        // home page shows the new content.
        DataManager.getInstance().addListener(dataListener = new DataObservable.Listener() {
            @Override
            public void onDataChanged() {
                homeController.getTabController().loadData();
                homeController.getTabController().refreshData();
            }
        });
        // Storage permission requests raised elsewhere through Bus come back here and are asked
        // for with request code 3 against this activity.
        Bus.getInstance().setCallback(new Callback() {
            @Override
            public void onRequest() {
                StoragePermissionHelper.request(WebBrowserActivity.this, 3);
            }
        });
        AccreditUtils.init(this);
    }

    @Override
    public boolean beforeSetContentView() {
        // Registered before the layout is set, so events posted while views are built are still
        // delivered; onDestroy unregisters it.
        EventBus.getDefault().register(this);
        ThemeSettings.getInstance().addListener(new ThemeListener());
        return super.beforeSetContentView();
    }

    @Override
    public void initData() {
        super.initData();
        // Runs after initView: tab counts, secret-mode layout, a hidden flip-top button, full
        // screen state and system bars are applied once before the user sees the page.
        onStackCountChanged(TabManager.getInstance().getTabCount());
        onTabStateChanged(isSecretMode(), false);
        setFlipTopVisibility(View.GONE);
        updateFullScreenMode();
        updateSystemBars();
    }

    /**
     * Returns after the first case that matches: the four custom actions first, then a search
     * intent, then a shortcut extra, then a plain URL from the data or the "query" extra. A null
     * intent or one with no URL does nothing.
     */
    private void handleIntent(Intent intent) {
        if (intent == null) {
            return;
        }
        String action = intent.getAction();
        if ("com.prisario.music.ACTION_SEARCH".equals(action)) {
            tabBar.focusSearch();
            return;
        }
        if ("com.prisario.music.ACTION_BOOKMARK".equals(action)) {
            homeController.showHome(true);
            return;
        }
        if ("com.prisario.music.ACTION_TAB_ADD".equals(action)) {
            // The new-tab and new-secret-tab actions differ only in the secret-mode flag set
            // before the tab is added.
            SecretMode.getInstance().setSecretMode(false);
            TabManager.getInstance().addTab(false);
            return;
        }
        if ("com.prisario.music.ACTION_SECRET_TAB_ADD".equals(action)) {
            SecretMode.getInstance().setSecretMode(true);
            TabManager.getInstance().addTab(false);
            return;
        }
        Bundle bundle = intent.getExtras();
        if (bundle != null) {
            // A search intent carries this extra; the query text wins, and the intent's data
            // string is used only when the query is empty.
            if (bundle.get("com.android.browser.application_id") != null) {
                String searchUrl = bundle.getString("query");
                searchUrl =
                        TextUtils.isEmpty(searchUrl) ? intent.getDataString() : searchUrl;
                boolean newSearch = bundle.getBoolean("new_search");
                TabManager.getInstance().loadUrl(searchUrl, newSearch);
                return;
            }
            if (bundle.containsKey("web_browser_shortcut")) {
                String shortCut = (String) bundle.get("web_browser_shortcut");
                if (!TextUtils.isEmpty(shortCut)) {
                    CustomWebView customWebView = TabManager.getInstance().getCurrentWebView();
                    // A shortcut for the page already open in the current tab is ignored so the
                    // page is not reloaded.
                    if (customWebView != null && shortCut.equals(customWebView.getUrl())) {
                        return;
                    }
                    TabManager.getInstance().loadUrl(shortCut, true);
                }
            }
        }

        // Check for a search query.
        String webUrl = intent.getDataString();
        if (TextUtils.isEmpty(webUrl)) {
            webUrl = intent.getStringExtra("query");
        }
        if (TextUtils.isEmpty(webUrl)) {
            return;
        } else {
            TabManager.getInstance().loadUrl(webUrl, false);
        }
    }

    /**
     * Called on every tab-state change: the wallpaper shows only in secret mode under display mode
     * 2, the title area hides in secret mode, and the tab bar hides only when full screen is on
     * outside secret mode.
     */
    private void updateLayoutVisibility() {
        if (DisplayMode.getMode() == 2) {
            backgroundWallpaper.setVisibility(isSecretMode() ? View.VISIBLE : View.GONE);
        } else {
            backgroundWallpaper.setVisibility(View.GONE);
        }
        actionBarMarginTop.setVisibility(isSecretMode() ? View.GONE : View.VISIBLE);
        mainTitleParent.setVisibility(isSecretMode() ? View.GONE : View.VISIBLE);
        AppHelper.updateStatusBar(this);
        updateBannerAds();
        fullscreenButton.setVisibility(fullScreen && !isSecretMode() ? View.VISIBLE : View.GONE);
        tabBar.setVisibility(!isSecretMode() && fullScreen ? View.GONE : View.VISIBLE);
    }

    /**
     * The ad container is inflated only when the banner holder is empty, so repeated secret-mode
     * changes never stack a second copy; leaving secret mode removes it.
     */
    private void updateBannerAds() {
        if (isSecretMode()) {
            if (bannerContainer.getChildCount() > 0) {
                return;
            }
            bannerContainer.addView(View.inflate(this, R.layout.layout_banner_ads_container, null));
        } else {
            bannerContainer.removeAllViews();
        }
    }

    @Override
    public void onClick(View v) {
        // Flip-top pages up and then scrolls to the origin, so the page ends at its very top.
        int id = v.getId();
        if (id == R.id.flip_top) {
            TabManager.getInstance().pageUp();
            TabManager.getInstance().scrollTo(0, 0);
        } else if (id == R.id.fullscreen_button) {
            // Turning full screen off here is saved in preferences before the screen changes, so
            // the choice survives a restart.
            AppLockPreferences.getInstance().putBoolean(KEY_FULL_SCREEN, false);
            setFullScreen(false);
            ToastUtils.showMessage(this, R.string.full_screen_off);
        } else if (id == R.id.screenshot_close) {
            screenshotLayout.setVisibility(View.GONE);
            // Under the lock of the share and save tasks, so a bitmap being written is not freed.
            synchronized (this) {
                if (screenshotBitmap != null && !screenshotBitmap.isRecycled()) {
                    screenshotBitmap.recycle();
                }
            }
        } else if (id == R.id.screenshot_share) {
            // Sharing writes the bitmap to a temporary file off the UI thread and leaves the
            // bitmap alive, so the user can still save it afterward.
            ThreadPool.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    synchronized (WebBrowserActivity.this) {
                        if (screenshotBitmap != null && !screenshotBitmap.isRecycled()) {
                            File tempFile = AppHelper.saveBitmap(screenshotBitmap, "ScreenshotTemp.jpg", false);
                            if (tempFile != null) {
                                AppHelper.shareImage(WebBrowserActivity.this, tempFile.getPath());
                            }
                        }
                    }
                }
            });
        } else if (id == R.id.screenshot_save) {
            screenshotLayout.setVisibility(View.GONE);
            // Saving uses a timestamped name so saves never overwrite each other, then recycles
            // the bitmap because the overlay is already hidden.
            ThreadPool.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    synchronized (WebBrowserActivity.this) {
                        if (screenshotBitmap != null && !screenshotBitmap.isRecycled()) {
                            String fileName = "Screenshot_" + System.currentTimeMillis() + ".jpg";
                            AppHelper.saveBitmap(screenshotBitmap, fileName, true);
                            screenshotBitmap.recycle();
                        }
                    }
                }
            });
        }
    }

    public HomeController getHomeController() {
        return homeController;
    }

    public BottomMenu getBottomMenu() {
        return bottomMenu;
    }

    /**
     * Reads the mode from TabManager; countVisibleTabs reads it from SecretMode instead.
     */
    public boolean isSecretMode() {
        return TabManager.getInstance().isSecretMode();
    }

    /**
     * Used by the volume-key paging; a missing audio service counts as nothing playing.
     */
    public boolean isMusicPlaying() {
        final AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        return audioManager != null && audioManager.isMusicActive();
    }

    /**
     * Counts the tabs visible in the current mode. Secret tabs are counted first; outside secret
     * mode the count becomes the rest. With 5 tabs of which 2 are secret, this gives 2 in secret
     * mode and 3 otherwise. The mode is read from SecretMode, not from TabManager as
     * isSecretMode() does.
     */
    public int countVisibleTabs() {
        boolean isSecret = SecretMode.getInstance().isSecretMode();
        int count = 0;
        for (int i = 0; i < TabManager.getInstance().getTabCount(); i++) {
            if (TabManager.getInstance().getTab(i).isSecret()) {
                count++;
            }
        }
        if (!isSecret) {
            count = TabManager.getInstance().getTabCount() - count;
        }
        // No tab in the current mode is never shown: outside secret mode a normal tab is added,
        // inside it the mode is switched off, and the count is taken again under the new state.
        if (count == 0) {
            if (!SecretMode.getInstance().isSecretMode()) {
                TabManager.getInstance().addTab(false);
            } else {
                SecretMode.getInstance().setSecretMode(false);
            }
            count = countVisibleTabs();
        }
        return count;
    }

    public void closeAllTabs() {
        homeController.getTabController().closeAllTabs();
    }

    /**
     * Loads into the current tab rather than a new one, which is how voice results and finished
     * downloads open.
     */
    public void openUrl(String url) {
        TabManager.getInstance().loadUrl(url, false);
    }

    public void openUrlInTab(String url, boolean incognito) {
        TabManager.getInstance().openInNewTab(url, incognito);
    }

    @Override
    public void onStackCountChanged(final int count) {
        // The labels are updated 100 ms later, under a fixed tag, and use countVisibleTabs at that
        // moment, so they show the current mode's tabs rather than the total passed in.
        DelayedTaskScheduler.schedule(
                "TagOnStackCountChanged",
                new Runnable() {
                    @Override
                    public void run() {
                        int visibleStackCount = countVisibleTabs();
                        homeController.getTabController().setTabCount(visibleStackCount);
                        bottomMenu.setTabCount(visibleStackCount);
                        tabBar.setTabCount(visibleStackCount);
                    }
                },
                100);
    }

    @Override
    public void setFullScreen(boolean isFullScreen) {
        // The base class sets fullScreen first; the button and tab bar then follow the same rule
        // as updateLayoutVisibility.
        super.setFullScreen(isFullScreen);
        fullscreenButton.setVisibility(fullScreen && !isSecretMode() ? View.VISIBLE : View.GONE);
        fullscreenButton.setSelected(fullScreen);
        tabBar.setVisibility(!isSecretMode() && fullScreen ? View.GONE : View.VISIBLE);
    }

    @Override
    public void applyTheme() {
        // Any failure while theming is logged and the remaining steps are skipped, so the screen
        // stays usable with a partial theme.
        try {
            super.applyTheme();
            bottomMenu.applyTheme();
            TabManager.getInstance().applyTheme();
            homeController.applyTheme();
            tabBar.applyTheme();
            actionBarMarginTop.setBackgroundColor(ThemeUtils.getBackgroundColor(false));
            mainTitleParent.setBackgroundColor(ThemeUtils.getBackgroundColor(false));
            AppHelper.updateStatusBar(this);
            // The flip-top icon is tinted white in night mode and gray in day mode, with a
            // matching background.
            ImageViewCompat.setImageTintList(flipTopButton,
                    new ColorStateList(new int[][]{ColorStates.DEFAULT},
                            new int[]{ThemeSettings.getInstance().isNightMode() ? 0xFFFFFFFF : 0xFF666666}));
            flipTopButton.setBackgroundResource(ThemeSettings.getInstance().isNightMode()
                    ? R.drawable.flip_top_bg_night
                    : R.drawable.flip_top_bg_day);
            int primaryColor = ThemeSettings.getInstance().getPrimaryColor();
            int iconColor = ThemeSettings.getInstance().getIconColor();
            // The full screen icon has an enabled variant, so the button shows whether full screen
            // is on.
            int iconRes = fullScreen ? R.drawable.ic_full_screen_24dp_enable
                    : R.drawable.ic_full_screen_24dp;
            fullscreenButton.setImageDrawable(
                    ThemeUtils.getTintedDrawable(getResources(), iconRes, primaryColor, iconColor));
        } catch (Exception e) {
            Logger.error(e.getMessage());
        }
    }

    @Override
    public void onTabStateChanged(boolean incognitoMode, boolean animate) {
        // The tab bar changes mode first; the count and layout that follow read the new mode.
        tabBar.updateState(incognitoMode, animate);
        // The tab count shown is the new mode's.
        onStackCountChanged(TabManager.getInstance().getTabCount());
        updateLayoutVisibility();
        // -1 only hides the flip-top button on the secret page
        setFlipTopVisibility(-1);
    }

    @Override
    public void onWebScrollChanged(
            WebView webView,
            int scrollX,
            int scrollY,
            int oldScrollX,
            int oldScrollY,
            boolean isScrollUp) {
    }

    /**
     * A value other than -1 is applied both to this button and to the current web view. With -1
     * nothing changes outside secret mode, while in secret mode the button is hidden in both
     * places unless it is already gone. The null check covers calls made before initView has found
     * the button.
     */
    public void setFlipTopVisibility(int visibility) {
        if (flipTopButton == null) {
            return;
        }
        if (visibility != -1) {
            flipTopButton.setVisibility(visibility);
            if (TabManager.getInstance().getCurrentWebView() != null) {
                TabManager.getInstance().getCurrentWebView().setFlipTopVisibility(visibility);
            }
        } else {
            if (isSecretMode() && flipTopButton.getVisibility() == View.GONE) {
                return;
            }
            if (isSecretMode()) {
                flipTopButton.setVisibility(View.GONE);
                if (TabManager.getInstance().getCurrentWebView() != null) {
                    TabManager.getInstance().getCurrentWebView().setFlipTopVisibility(View.GONE);
                }
            }
        }
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> permissions) {
        // Only these two denied request codes lead to the explanation dialog, with dialog types 1
        // and 3; other codes are ignored.
        if (requestCode == 3002) {
            requestStoragePermission(1);
        } else if (requestCode == 3006) {
            requestStoragePermission(3);
        }
    }

    private void requestStoragePermission(final int dialogType) {
        // The dialog is shown only when the app targets a level below Android 13 or the device
        // runs below it.
        if (ActivityStack.getInstance().getApplication().getApplicationInfo().targetSdkVersion < Build.VERSION_CODES.TIRAMISU
                || Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
            DialogConfig config =
                    new DefaultDialogOptions(this)
                            .setShowIcon(true)
                            .setStyle(DialogFactory.getStyle())
                            .setCancelable(true)
                            .setFullWidth(true);
            CustomDialog.Builder builder =
                    StoragePermissionHelper.buildPermissionDialog(this, dialogType, config);
            builder.negativeListener =
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            if (dialogType == 1) {
                                onScreenshotDialogDismissed();
                            }
                        }
                    };

            builder.keyListener =
                    new DialogInterface.OnKeyListener() {
                        @Override
                        public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                            // Back is acted on when the key is released, and false is returned so
                            // the key is not marked handled.
                            if (keyCode == KeyEvent.KEYCODE_BACK
                                    && event.getAction() == KeyEvent.ACTION_UP) {
                                dialog.dismiss();
                                if (dialogType == 1) {
                                    onScreenshotDialogDismissed();
                                }
                            }
                            return false;
                        }
                    };

            DialogFactory.show(
                    this, builder, config, R.drawable.ic_dialog_permission_storage);
            CustomDialog.showDialog(this, builder);
        }
    }

    private void onScreenshotDialogDismissed() {
    }

    public void startVoiceSearch() {
        // If no activity can take the speech intent, starting it throws and a dialog offers to
        // install a speech app instead.
        try {
            Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
            intent.putExtra(
                    RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
            intent.putExtra(RecognizerIntent.EXTRA_PROMPT, getString(R.string.starting_speech));
            // Request code 206 brings the spoken text back to onActivityResult.
            startActivityForResult(intent, 206);
        } catch (Exception e) {
            if (speechDialog != null && speechDialog.isShowing()) {
                return;
            }
            CustomDialog.Builder builder = AppHelper.createDialogBuilder(this);
            builder.title = getString(R.string.tips);
            builder.message = getString(R.string.download_speech);
            builder.negativeText = getString(R.string.cancel);
            builder.positiveText = getString(R.string.download);
            builder.positiveListener =
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            Uri uri = Uri.parse("https://play.google.com/store/apps/details?id=com.google.android.googlequicksearchbox");
                            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                            startActivity(intent);
                        }
                    };
            builder.negativeListener =
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    };
            speechDialog = new CustomDialog(this, builder);
            speechDialog.show();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        handleIntent(intent);
    }

    public void showResourceSniffer() {
        // The sniffer lists the files the current page's client has collected; opening it clears
        // the client's new-resource flag, and an empty list only shows a toast.
        CustomWebView webView = TabManager.getInstance().getCurrentWebView();
        if (webView == null) {
            return;
        }
        CustomWebViewClient customWebViewClient = webView.getCustomWebViewClient();
        List<DownloadFile> downloadFiles = customWebViewClient.getDownloadFiles();
        if (downloadFiles != null && downloadFiles.size() > 0) {
            snifferDialog = new ResourceSnifferDialog(this, downloadFiles);
            snifferDialog.show();
            customWebViewClient.setHasNewResource(false);
        } else {
            ToastUtils.show(this, R.string.resource_sniffer_no_resource);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The check keeps a second unregister from failing if the activity was never registered.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        // The shortcut listener goes with this screen, so a new screen does not add a second one.
        DataManager.getInstance().removeListener(dataListener);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(DownloadUrlEvent event) {
        // Each download URL event opens an action dialog themed for day or night.
        ActionDialog.make(this, event.url, ThemeSettings.getInstance().isNightMode()).show();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(PageAddEvent event) {
        // A new page is added and then the current page is shown with the animation flag set.
        getHomeController().getTabController().addPage(event.getPage());
        getHomeController().getTabController().showPage(homeController.getTabController().getCurrentPage(), true);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(final DownloadCompleteEvent event) {
        ActionDialog.makeWithAction(this, event.name, ThemeSettings.getInstance().isNightMode()).setOnActionClickListener(new ActionDialog.ClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the action opens the finished file by its file URI in the current tab.
                openUrl(Uri.fromFile(new File(event.path)).toString());
            }
        }).show();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(ActionEvent event) {
        // Action codes not listed here are ignored.
        switch (event.getAction()) {
            case 101:
                TabManager.getInstance().createTab();
                TabManager.getInstance().switchToNewTab();
                break;
            case 105:
                TabManager.getInstance().createIncognitoTab();
                break;
            case 100:
                TabManager.getInstance().exitBrowser();
                break;
            case 1200:
                TabManager.getInstance().reloadPage();
                break;
            case 1201:
                TabManager.getInstance().loadUrl((String) event.getData(), true);
                break;
            case 107:
                TabManager.getInstance().loadUrl((String) event.getData(), false);
                break;
            case 1202:
                // The data for this action must be an Integer visibility or -1, as
                // setFlipTopVisibility expects.
                setFlipTopVisibility((Integer) event.getData());
                break;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(CustomViewEvent event) {
        homeController.getTabController().toggleCustomView(false, event.view);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(ShowCustomViewEvent event) {
        // A show event without a view is ignored; hide events are passed on even with a null view.
        if (event.view == null) {
            return;
        }
        homeController.getTabController().toggleCustomView(true, event.view);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(HideCustomViewEvent event) {
        homeController.getTabController().toggleCustomView(false, event.view);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(PageEvent event) {
        homeController.getTabController().showPage(event.getName(), false);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(DownloadStartEvent downloadEvent) {
        ToastUtils.showMessage(this, R.string.downloading2);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Volume keys page the web view only when quick page flip is on and its index is 1; both
        // preferences fall back to the remote config values.
        if (AppLockPreferences.getInstance().getBoolean("prisario_quick_page_flip_enable", RemoteConfig.getInstance().getConfig().pageFlipEnabled)
                && AppLockPreferences.getInstance().getInt("prisario_quick_page_flip_index", RemoteConfig.getInstance().getConfig().pageFlipIndex) == 1) {
            switch (keyCode) {
                case KeyEvent.KEYCODE_VOLUME_DOWN:
                    // While music plays, a toast warns of the conflict and the key falls through
                    // to the system, so the volume still changes.
                    if (!isMusicPlaying()) {
                        // When paging fails, for example at the end of the page, the key also
                        // falls through to the default handling.
                        if (TabManager.getInstance().pageDown()) {
                            return true;
                        }
                    } else {
                        ToastUtils.showText(this, getString(R.string.valume_btn_conflict));
                    }
                    break;
                case KeyEvent.KEYCODE_VOLUME_UP:
                    if (!isMusicPlaying()) {
                        if (TabManager.getInstance().pageUp()) {
                            return true;
                        }
                    } else {
                        ToastUtils.showText(this, getString(R.string.valume_btn_conflict));
                    }
                    break;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> permissions) {
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // These null checks cover configuration changes that arrive before initView has built the
        // controller.
        if (homeController != null) {
            homeController.onConfigurationChanged(newConfig);
        }
        if (snifferDialog != null) {
            snifferDialog.onConfigurationChanged(newConfig);
        }
    }

    @Override
    public void onBackPressed() {
        // Back closes the first open layer in this order: the screenshot overlay, then the bottom
        // menu, then a full screen web video, and only then leaves the screen.
        if (screenshotLayout.getVisibility() == View.VISIBLE) {
            screenshotLayout.setVisibility(View.GONE);
            synchronized (this) {
                if (screenshotBitmap != null && !screenshotBitmap.isRecycled()) {
                    screenshotBitmap.recycle();
                }
            }
            return;
        }

        if (bottomMenu.isShowing()) {
            bottomMenu.dismiss();
            return;
        }

        if (TabManager.getInstance().getCurrentWebView() != null) {
            FullscreenHandler fullscreenHandler =
                    TabManager.getInstance().getCurrentWebView().getCustomChromeClient().getFullscreenHandler();
            if (fullscreenHandler != null && fullscreenHandler.isShowing()) {
                fullscreenHandler.hide();
                return;
            }
        }

        ToastUtils.show(getResources().getString(R.string.all_browsing_data_deleted));
        super.onBackPressed();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            // Result of the file chooser.
            case 202:
                try {
                    // A result with no waiting callback is dropped; a cancel or missing data
                    // passes null so the chooser call still finishes.
                    if (fileChooserCallback == null) return;
                    Uri result =
                            data == null || resultCode != RESULT_OK
                                    ? null
                                    : data.getData();
                    if (fileChooserCallback != null) {
                        fileChooserCallback.onReceiveValue(result);
                        fileChooserCallback = null;
                    }
                } catch (Exception e) {
                }
                break;
            case 205:
                try {
                    if (resultCode == RESULT_OK) {
                        // The tab controller reloads its data only when the started activity
                        // reported success.
                        homeController.getTabController().refreshData();
                    }
                } catch (Exception e) {
                }
                break;
            // Request code of the voice recognition activity.
            case 206:
                try {
                    // The lock manager's screen-off flag is cleared when the speech screen
                    // returns, before the result is read.
                    LockManager.getInstance().setScreenOff(false);
                    if (resultCode == RESULT_OK) {
                        ArrayList<String> matches =
                                data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
                        if (matches != null && matches.size() > 0) {
                            // The first recognized phrase is the best match and is opened as a URL
                            // in the current tab.
                            openUrl(matches.get(0));
                        }
                    }
                } catch (Exception e) {
                }

        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // A finishing activity destroys the tabs; a plain stop only stops them so they can resume.
        if (isFinishing()) {
            TabManager.getInstance().onDestroy();
        } else {
            TabManager.getInstance().onStop();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        TabManager.getInstance().onPause();
        if (homeController != null) {
            homeController.getTabController().onPause();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        TabManager.getInstance().onResume();
        if (homeController != null) {
            homeController.getTabController().onResume();
        }
        bottomMenu.onResume();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        TabManager.getInstance().onLowMemory();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The tab state is saved by TabManager itself, not into outState.
        TabManager.getInstance().onSaveInstanceState();
    }
}
