/*
 * Robolectric tests that drive the private browser screen by launching it with intents, delivering
 * further intents to the running screen, clicking its views and typing into its address field,
 * then checking tab counts, loaded addresses and view states. The fields web and webController
 * always point at the most recently opened browser, while every controller ever started is kept in
 * controllers so tearDown can wind them all down. TabManager and SecretMode are reset before and
 * after each test because their state would otherwise carry into the next one. Every interaction
 * ends in settle(), so posted and background work is finished before any assertion runs.
 */
package com.prisario.browser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AppOpsManager;
import android.app.Application;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.test.core.app.ApplicationProvider;

import com.android.webviewlib.CustomWebView;
import com.prisario.browser.activity.WebBrowserActivity;
import com.prisario.lock.activity.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaScannerConnection;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import browser.TabManager;
import locker.app.safe.applocker.R;
import app.applock.AppLockPreferences;
import secret.SecretMode;
import util.ActivityStack;
import testutil.AppTestSupport;

/**
 * The private browser, driven from the home's browser button and the intents the screen handles;
 * Robolectric's WebView shadow is the page, so no test reaches the network. Then the rules the
 * browser rests on.
 */
@RunWith(RobolectricTestRunner.class)
public class BrowserTest {

    /**
     * Two different addresses, so a shortcut, a tab switch or a back step shows up as a different
     * URL.
     */
    private static final String NEWS = "https://example.org/news";
    private static final String SPORT = "https://example.org/sport";

    private Application app;
    /**
     * Replaced by each open() and reassigned after recreate(), because recreation builds a new
     * activity instance.
     */
    private WebBrowserActivity web;
    private ActivityController<WebBrowserActivity> webController;
    /**
     * Every controller started, in start order; a test that destroys one itself must remove it
     * here so tearDown does not destroy it twice.
     */
    private final List<ActivityController<?>> controllers = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        app = ApplicationProvider.getApplicationContext();
        // Done before any activity is built in the test.
        ActivityStack.getInstance().init(app);
        // The home opens once the lock permissions and all-files access are granted.
        AppTestSupport.setOp(app, AppOpsManager.OPSTR_GET_USAGE_STATS, AppOpsManager.MODE_ALLOWED);
        AppTestSupport.externalStorage(app);
        ShadowSettings.setCanDrawOverlays(true);
        // Reset here as well as in tearDown, so a test still starts clean if an earlier teardown
        // stopped partway.
        freshTabs();
    }

    @After
    public void tearDown() throws Exception {
        for (ActivityController<?> c : controllers) {
            // Pause, stop, destroy is the lifecycle order Robolectric expects for a resumed
            // activity.
            c.pause().stop().destroy();
        }
        // Lets work posted during destruction run before the singletons are reset.
        settle();
        freshTabs();
    }

    /** The browser's singletons outlive a test: each starts without tabs, in normal mode. */
    private static void freshTabs() throws ReflectiveOperationException {
        AppTestSupport.resetSingletons(TabManager.class);
        SecretMode.getInstance().setSecretMode(false);
    }

    // ---------------------------------------------------------------- the browser in use

    @Test
    public void homeBrowserButtonOpensTheBrowserAndAUrlIntentLoadsThePage() {
        // Started through started(), so the home is also destroyed in tearDown.
        MainActivity home = started(Robolectric.buildActivity(MainActivity.class));
        click(home.findViewById(R.id.browser_layout));
        // Robolectric only records the started intent and launches nothing, so the test opens the
        // browser from that intent itself.
        Intent started = shadowOf(home).getNextStartedActivity();
        assertEquals(WebBrowserActivity.class.getName(), started.getComponent().getClassName());
        open(started);
        // A fresh browser shows one empty tab and its start page.
        assertEquals("1", text(R.id.b4_tabs));
        assertEquals(View.VISIBLE, web.findViewById(R.id.main_home_parent).getVisibility());

        // The host's web view reports the page's start and end to the clients.
        shadowOf(page()).performSuccessfulPageLoadClientCallbacks();
        newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(NEWS)));
        assertEquals(NEWS, shadowOf(page()).getLastLoadedUrl());
        assertEquals(NEWS, text(R.id.b4_url));
        // After the page load callbacks the progress bar is gone and the start page is hidden.
        assertEquals(View.GONE, web.findViewById(R.id.main_progress_bar).getVisibility());
        assertEquals(View.GONE, web.findViewById(R.id.main_home_parent).getVisibility());
        // A URL intent loads into the existing empty tab rather than adding one, so the count
        // stays 1.
        assertEquals(1, TabManager.getInstance().getTabCount());
    }

    @Test
    public void searchIntentLoadsTheChosenEnginesAddressWithTheWords() {
        // With index 4 the assertion below expects the DuckDuckGo address, and the spaces in the
        // words are encoded as %20 rather than '+'.
        AppLockPreferences.getInstance().putInt("prisario_search_engine", 4);
        // browserIntent(null) sets no action or data, so only the query extra decides what loads.
        Intent search = browserIntent(null).putExtra("com.android.browser.application_id", "com.example.notes")
                .putExtra("query", "private browsing tips");
        open(search);
        assertEquals("https://duckduckgo.com/?q=private%20browsing%20tips", shadowOf(page()).getLastLoadedUrl());
    }

    @Test
    public void newTabIntentAndTheTabListOpenAndCloseTabs() {
        open(browserIntent(NEWS));
        newIntent(new Intent("com.prisario.music.ACTION_TAB_ADD"));
        assertEquals("2", text(R.id.b4_tabs));
        // The added tab has loaded nothing yet, so its URL is null.
        assertNull("the new tab is empty", page().getUrl());

        click(web.findViewById(R.id.b4_tabs));
        ListView list = web.findViewById(R.id.b4_tabs_list);
        assertEquals(2, list.getAdapter().getCount());
        // The list heading uses a format string filled with the tab count, 2 here.
        assertEquals(app.getString(R.string.b4_tab_count, 2), text(R.id.b4_tabs_count));
        // Row 0 is built straight from the adapter, so the first tab's title and close button can
        // be used without the list laying out.
        View firstRow = list.getAdapter().getView(0, null, list);
        assertEquals(NEWS, ((TextView) firstRow.findViewById(R.id.b4_tab_title)).getText().toString());
        click(firstRow.findViewById(R.id.b4_tab_close));
        assertEquals("1", text(R.id.b4_tabs));
        // The same adapter object now reports one row, so the open list follows the live tab set.
        assertEquals(1, list.getAdapter().getCount());
    }

    @Test
    public void secretTabIntentOpensItsOwnTabSetInTheSecretLook() {
        open(browserIntent(SPORT));
        // A shortcut for an address other than the one shown opens it in a new tab; in normal mode
        // the banner holds no views.
        newIntent(new Intent().putExtra("web_browser_shortcut", NEWS));
        View banner = web.findViewById(R.id.web_browser_banner_layout);
        assertEquals(0, ((ViewGroup) banner).getChildCount());

        // The tabs are now SPORT, NEWS and the new secret tab, three in total, while the tab
        // button counts only the secret set.
        newIntent(new Intent("com.prisario.music.ACTION_SECRET_TAB_ADD"));
        assertTrue(web.isSecretMode());
        assertEquals(3, TabManager.getInstance().getTabCount());
        assertEquals("the normal tabs are not counted", "1", text(R.id.b4_tabs));
        assertEquals(app.getString(R.string.b4_search_secret), ((EditText) web.findViewById(R.id.b4_url)).getHint().toString());
        assertEquals(View.GONE, web.findViewById(R.id.main_title_parent).getVisibility());
        assertEquals(1, ((ViewGroup) banner).getChildCount());

        // The tab list's mode button goes back to the normal tabs, both counted again, where the page
        // still is.
        click(web.findViewById(R.id.b4_tabs));
        // The mode button switches back to the normal set, which is SPORT and NEWS, two tabs, with
        // NEWS still the current page.
        click(web.findViewById(R.id.b4_tabs_mode));
        assertFalse(web.isSecretMode());
        assertEquals("2", text(R.id.b4_tabs));
        assertEquals(app.getString(R.string.b4_tab_count, 2), text(R.id.b4_tabs_count));
        assertEquals(NEWS, page().getUrl());
        assertEquals(app.getString(R.string.b4_search), ((EditText) web.findViewById(R.id.b4_url)).getHint().toString());
        assertEquals(0, ((ViewGroup) banner).getChildCount());
    }

    @Test
    public void backGoesThroughThePageHistoryThenTheTabsThenLeaves() {
        open(browserIntent(NEWS));
        newIntent(new Intent("com.prisario.music.ACTION_TAB_ADD"));
        // An address typed without a scheme is loaded with https, as the assertion after the first
        // back step shows.
        type("example.org/weather");
        type(SPORT);
        assertEquals("2", text(R.id.b4_tabs));
        // type() pushed weather and then SPORT into the second tab's history, so going back is
        // possible.
        assertTrue(page().canGoBack());

        click(web.findViewById(R.id.b4_back));
        assertEquals("https://example.org/weather", page().getUrl());
        // Weather is that tab's first history entry, so this back has no page to return to and
        // closes the tab instead.
        click(web.findViewById(R.id.b4_back));
        assertEquals("the second tab closed", "1", text(R.id.b4_tabs));
        assertEquals(NEWS, page().getUrl());
        assertFalse(web.isFinishing());
        // The NEWS tab was opened by intent and has no pushed history, and it is the last tab, so
        // back finishes the screen and shows the data-deleted toast.
        click(web.findViewById(R.id.b4_back));
        assertTrue(web.isFinishing());
        assertEquals(app.getString(R.string.all_browsing_data_deleted), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void pageScreenshotIsSharedAndSavedToTheGallery() throws Exception {
        open(browserIntent(NEWS));
        // The screenshot needs a page with a nonzero size.
        fillPlace(page());
        click(web.findViewById(R.id.b4_menu));
        Dialog menu = ShadowDialog.getLatestDialog();
        assertTrue(menu.isShowing());
        click(menu.findViewById(R.id.b4_menu_screenshot));
        // Choosing an entry dismisses the menu.
        assertFalse(menu.isShowing());
        assertEquals(View.VISIBLE, web.findViewById(R.id.screenshot_layout).getVisibility());
        assertNotNull(web.screenshotBitmap);

        click(web.findViewById(R.id.screenshot_share));
        Intent chooser = shadowOf(web).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("image/jpeg", send.getType());
        // The shared image is offered through the app's file provider authority, not as a file
        // path.
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("locker.app.safe.applocker.fileprovider", stream.getAuthority());

        click(web.findViewById(R.id.screenshot_save));
        // Saving hides the screenshot overlay.
        assertEquals(View.GONE, web.findViewById(R.id.screenshot_layout).getVisibility());
        File[] saved = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "Browser")
                .listFiles((dir, name) -> name.startsWith("Screenshot_") && name.endsWith(".jpg"));
        assertEquals(1, saved.length);
        assertTrue(saved[0].length() > 0);
        assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(saved[0].getAbsolutePath()));
        assertEquals(app.getString(R.string.b4_screenshot_saved), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void downloadLinkBringsTheDownloadPrompt() {
        open(browserIntent(NEWS));
        // Calls the listener the screen registered on its web view, as a page would when a
        // download starts; the file name from the content disposition shows up in the prompt.
        shadowOf(page()).getDownloadListener().onDownloadStart("https://example.org/files/report.pdf",
                "Mozilla/5.0", "attachment; filename=report.pdf", "application/pdf", 2048);
        // The prompt dialog may be posted, so it is looked up only after settling.
        settle();
        Dialog prompt = ShadowDialog.getLatestDialog();
        assertTrue(prompt.isShowing());
        assertEquals(app.getString(R.string.b4_download_ask, "report.pdf"),
                ((TextView) prompt.findViewById(R.id.common_dialog_message)).getText().toString());

        // The positive button enqueues the request with the DownloadManager, whose shadow keeps it
        // queryable.
        click(prompt.findViewById(R.id.common_dialog_positive));
        DownloadManager manager = app.getSystemService(DownloadManager.class);
        try (Cursor c = manager.query(new DownloadManager.Query())) {
            assertTrue(c.moveToFirst());
            assertEquals("https://example.org/files/report.pdf", c.getString(c.getColumnIndexOrThrow(DownloadManager.COLUMN_URI)));
            assertEquals(1, c.getCount());
        }
        assertEquals(app.getString(R.string.downloading2), ShadowToast.getTextOfLatestToast());
    }

    // ---------------------------------------------------------------- rules

    @Test
    public void typedTextBecomesAnAddressOrASearchAndBlankLoadsNothing() {
        open(browserIntent(null));
        type("   ");
        // Whitespace only loads nothing, so the URL stays null.
        assertNull(page().getUrl());
        type("example.org");
        assertEquals("https://example.org", page().getUrl());
        // An engine index the app does not know falls back to the first engine.
        AppLockPreferences.getInstance().putInt("prisario_search_engine", 42);
        type("rain radar");
        // Text with a space is treated as a search, not as an address.
        assertEquals("https://www.google.com/search?q=rain%20radar", page().getUrl());
    }

    @Test
    public void closingTheLastSecretTabDropsBackToTheNormalTabs() {
        open(browserIntent(NEWS));
        newIntent(new Intent("com.prisario.music.ACTION_SECRET_TAB_ADD"));
        click(web.findViewById(R.id.b4_tabs));
        ListView list = web.findViewById(R.id.b4_tabs_list);
        // In secret mode row 0 is the only secret tab, so closing it empties the secret set.
        click(list.getAdapter().getView(0, null, list).findViewById(R.id.b4_tab_close));
        assertFalse(web.isSecretMode());
        assertFalse(SecretMode.getInstance().isSecretMode());
        // Leaving secret mode brings back the NEWS tab as the current page, with one normal tab.
        assertEquals(NEWS, page().getUrl());
        assertEquals("1", text(R.id.b4_tabs));
    }

    @Test
    public void aShortcutForThePageShownDoesNotReloadIt() {
        open(browserIntent(NEWS));
        newIntent(new Intent().putExtra("web_browser_shortcut", NEWS));
        // Same address as the page shown, so no tab is added and the count stays 1.
        assertEquals(1, TabManager.getInstance().getTabCount());
        newIntent(new Intent().putExtra("web_browser_shortcut", SPORT));
        assertEquals("a shortcut opens a new tab", 2, TabManager.getInstance().getTabCount());
        assertEquals(SPORT, page().getUrl());
    }

    @Test
    public void recreatingTheScreenKeepsTheNormalTabsOnly() {
        open(browserIntent(NEWS));
        // Gives the normal tab a history entry carried across the recreation, whose URL is checked
        // afterwards.
        shadowOf(page()).pushEntryToHistory(NEWS);
        newIntent(new Intent("com.prisario.music.ACTION_SECRET_TAB_ADD"));
        webController.recreate();
        web = webController.get();
        settle();
        // After recreation the secret tab is gone and only the NEWS tab is left.
        assertEquals(1, TabManager.getInstance().getTabCount());
        assertFalse(TabManager.getInstance().getTab(0).isSecret());
        assertEquals(NEWS, TabManager.getInstance().getTab(0).getWebView().getUrl());
    }

    @Test
    public void aRecreatedScreenLeavesOneShortcutListener() throws Exception {
        open(browserIntent(NEWS));
        // Reads the private listeners field of the DataManager instance; the list is fetched once
        // and its size read later, so the checks see it change.
        Field f = database.DataObservable.class.getDeclaredField("listeners");
        f.setAccessible(true);
        List<?> listeners = (List<?>) f.get(data.DataManager.getInstance());
        // Count with one browser running.
        int open = listeners.size();
        webController.recreate();
        settle();
        // Recreation removes the old screen's listener and adds the new one's, so the count is
        // unchanged.
        assertEquals(open, listeners.size());
        webController.pause().stop().destroy();
        // Destroyed by hand, so it is removed from controllers to keep tearDown from destroying it
        // again.
        controllers.remove(webController);
        // Destroying the screen removes exactly its one listener.
        assertEquals(open - 1, listeners.size());
    }

    // ---------------------------------------------------------------- helpers

    private Intent browserIntent(String url) {
        Intent intent = new Intent(app, WebBrowserActivity.class);
        if (url != null) {
            // Only a non-null URL turns the intent into a VIEW intent with data.
            intent.setAction(Intent.ACTION_VIEW).setData(Uri.parse(url));
        }
        return intent;
    }

    private void open(Intent intent) {
        // Earlier controllers stay in controllers and are still destroyed in tearDown.
        webController = Robolectric.buildActivity(WebBrowserActivity.class, intent);
        web = started(webController);
    }

    /** An intent delivered to the running browser. */
    private void newIntent(Intent intent) {
        webController.newIntent(intent);
        settle();
    }

    private <T extends android.app.Activity> T started(ActivityController<T> controller) {
        controllers.add(controller);
        // setup() runs create, start, post-create, resume and makes the window visible.
        controller.setup();
        settle();
        return controller.get();
    }

    /**
     * The host's web view leaves its frame to a provider that lays nothing out: it gets the frame of
     * its place, as on a device.
     */
    private static void fillPlace(View page) throws ReflectiveOperationException {
        View place = (View) page.getParent();
        // Only the right and bottom edges are set, with left and top left at 0, so a place of 1080
        // by 1920 gives the page a width of 1080 and a height of 1920.
        for (String edge : new String[]{"mRight", "mBottom"}) {
            Field f = View.class.getDeclaredField(edge);
            f.setAccessible(true);
            f.setInt(page, edge.equals("mRight") ? place.getWidth() : place.getHeight());
        }
        assertTrue(page.getWidth() > 0 && page.getHeight() > 0);
    }

    private static CustomWebView page() {
        // Reads whichever tab is current, so after a switch, add or close it returns the new
        // current web view.
        return TabManager.getInstance().getCurrentWebView();
    }

    private String text(int id) {
        return ((TextView) web.findViewById(id)).getText().toString();
    }

    /** Types text into the tab bar's address field and presses Go; a page loaded joins its history. */
    private void type(String text) {
        // Remembered so the step below can tell whether pressing Go loaded anything.
        String before = shadowOf(page()).getLastLoadedUrl();
        EditText url = web.findViewById(R.id.b4_url);
        url.setText(text);
        url.onEditorAction(EditorInfo.IME_ACTION_GO);
        settle();
        // The host's web view keeps no history of its own: the page goes there as a real one's would.
        String after = shadowOf(page()).getLastLoadedUrl();
        // A null or unchanged URL means nothing new loaded, so blank input or a repeated address
        // adds no history entry.
        if (after != null && !after.equals(before)) {
            shadowOf(page()).pushEntryToHistory(after);
        }
    }

    private static void click(View view) {
        assertNotNull(view);
        // performClick returns true only when a click listener is set, so a view with no listener
        // fails here.
        assertTrue(view.performClick());
        settle();
    }

    /** Waits for the background pool and runs the main looper (its delayed tasks too). */
    private static void settle() {
        // Each call waits up to 300 ms.
        AppTestSupport.settle(Duration.ofMillis(300));
    }
}
