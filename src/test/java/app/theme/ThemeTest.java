/*
 * Exercises the lock-screen theme screens against a ThemeServer running on a temporary folder:
 * catalogue writes XML and noise PNGs there, the server's URL is stored under
 * ConfigCallback.KEY_SERVER_URL, and ResourceConfig refreshes bring the catalogue into
 * ResourceDownloader and ThemeManager. Each test builds its screens through started and next, so
 * navigation follows the intents the app itself queues, and the results are checked on disk, in
 * LockDatabase and through LockThemeManager's stored keys. setUp clears the singletons,
 * repositories, resource folders, bought products, passwords and styles that outlive a test;
 * tearDown destroys the screens, closes the database, stops the server and deletes its folder.
 */
package app.theme;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AppOpsManager;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.test.core.app.ApplicationProvider;

import com.prisario.lock.activity.ALPasswordActivity;
import com.prisario.lock.activity.CustomThemesActivity;
import com.prisario.lock.activity.CustomWallpaperEditActivity;
import com.prisario.lock.activity.DownloadProgressActivity;
import com.prisario.lock.activity.DownloadProgressActivityExternal;
import com.prisario.lock.activity.LockActivity;
import com.prisario.lock.activity.MainActivity;
import com.prisario.lock.activity.RemoveAdsActivityExternal;
import com.prisario.lock.activity.StylePreviewActivity;
import com.prisario.lock.activity.StylePreviewActivityExternal;
import com.prisario.lock.activity.ThemeSettingActivity;
import com.prisario.lock.activity.ThemeSettingActivityExternal;
import com.prisario.lock.activity.ThemeSettingChildActivity;
import com.prisario.lock.activity.ThemeSettingChildColorActivity;
import com.prisario.lock.activity.ThemeSettingChildColorActivityExternal;
import com.prisario.lock.activity.ThemeSettingMoreActivityExternal;
import com.prisario.lock.activity.ThemeSettingMoreColorActivity;
import com.prisario.lock.activity.ThemeSettingMoreColorActivityExternal;
import com.prisario.lock.activity.WallpaperDownloadActivity;
import com.prisario.lock.activity.WallpaperDownloadActivityExternal;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;
import java.util.concurrent.ThreadPoolExecutor;

import javax.imageio.ImageIO;

import app.applock.AppLockPreferences;
import app.applock.LockThemeManager;
import app.applock.CustomThemeManager;
import app.applock.WallpaperExecutor;
import app.lock.LockManager;
import app.lock.LockScreenController;
import callback.ConfigCallback;
import color.ColorConfigManager;
import database.LockDatabase;
import download.DownloadRepository;
import entity.ColorItem;
import entity.StyleSettings;
import entity.ThemeItem;
import image.ImageConfigManager;
import image.ImageRepository;
import locker.app.safe.applocker.R;
import r5.BillingManager;
import styleview.DownloadPatternViewer;
import styleview.PatternViewer0002;
import themeserver.ThemeServer;
import util.ActivityStack;
import testutil.AppTestSupport;

/**
 * The lock-screen themes: the catalogue, downloads from the theme server (the stand-in
 * server on a folder the test writes) and custom themes, each driven from its screen's own start;
 * then the rules they rest on.
 */
@RunWith(RobolectricTestRunner.class)
public class ThemeTest {

    private Application app;
    /**
     * The folder the server serves; write and png place files relative to it, with downloadable
     * files under files/ and catalogue files under image/ and resource/.
     */
    private File site;
    private ThemeServer server;
    /**
     * Every controller started here; tearDown destroys the ones whose activity still lives.
     */
    private final List<ActivityController<?>> controllers = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        app = ApplicationProvider.getApplicationContext();
        ActivityStack.getInstance().init(app);
        // Storage and the lock permissions are granted, so the screens open without a detour.
        AppTestSupport.externalStorage(app);
        AppTestSupport.setOp(app, AppOpsManager.OPSTR_GET_USAGE_STATS, AppOpsManager.MODE_ALLOWED);
        ShadowSettings.setCanDrawOverlays(true);
        // The catalogue singletons outlive a test: each test starts them afresh.
        AppTestSupport.resetSingletons(ResourceDownloader.class, ThemeManager.class, ResourceConfig.class, LockDatabase.class,
                LockManager.class, LockScreenController.class);
        // The double-tap guard keeps the last tap's time, which another test's clock set.
        AppTestSupport.lastClickTime(-10_000L);
        // Both lists are emptied; ImageRepository's items field is private, so a new empty list is
        // set on the instance through reflection.
        DownloadRepository.getInstance().getThemes().clear();
        Field items = ImageRepository.class.getDeclaredField("items");
        items.setAccessible(true);
        items.set(ImageRepository.getInstance(), new ArrayList<>());
        // The downloaded resource, color, image and custom theme folders are deleted, so files
        // from an earlier test do not show up in any grid.
        for (String dir : new String[]{ResourceConfig.resourceDir, ColorConfigManager.getInstance().getResourceDir(),
                ImageConfigManager.getInstance().getResourceDir(), CustomThemeManager.ROOT_PATH}) {
            delete(new File(dir));
        }
        AppTestSupport.unbuyAll();
        // A 4-digit PIN and a pattern are set; the PIN is in use, with the default styles.
        AppLockPreferences.getInstance().setSaveNumberPassword("1234");
        AppLockPreferences.getInstance().setSavePatternPassword("0124");
        // Password model 1000 is the one in force with the PIN; the tests read 2000 after a
        // pattern style is applied.
        LockThemeManager.setPasswordModel(1000);
        LockThemeManager.setNumberStyle(LockThemeManager.DEFAULT_NUMBER_STYLE);
        LockThemeManager.setPatternStyle(LockThemeManager.DEFAULT_PATTERN_STYLE);
        // A new server on a new temp folder for each test; its URL goes into preferences, so every
        // catalogue fetch and download goes to it.
        site = Files.createTempDirectory("theme-site").toFile();
        server = new ThemeServer(site).start();
        AppLockPreferences.getInstance().putString(ConfigCallback.KEY_SERVER_URL, server.url());
    }

    @After
    public void tearDown() {
        for (ActivityController<?> c : controllers) {
            // isDestroyed skips controllers whose screen has already been destroyed, so tearDown
            // never destroys one twice.
            if (!c.get().isDestroyed()) {
                c.pause().stop().destroy();
            }
        }
        // Work posted while the screens were destroyed runs before the database is closed and the
        // server stopped.
        settle();
        LockDatabase.getInstance().close();
        server.stop();
        delete(site);
    }

    // ---------------------------------------------------------------- the server's files

    private void write(String path, String text) throws Exception {
        // Writes UTF-8 text under the served folder, creating any missing parent folders first.
        File f = new File(site, path);
        f.getParentFile().mkdirs();
        Files.write(f.toPath(), text.getBytes(StandardCharsets.UTF_8));
    }

    /** A PNG of noise, so a large one stays large and downloads in many pieces. */
    private void png(String path, int size) throws Exception {
        File f = new File(site, path);
        f.getParentFile().mkdirs();
        BufferedImage image = new BufferedImage(size, size, BufferedImage.TYPE_INT_RGB);
        // Seeded with the size, so each image is the same on every run; index i covers size times
        // size pixels at column i % size and row i / size, so for size 8, i = 10 sets pixel (2,
        // 1).
        Random noise = new Random(size);
        for (int i = 0; i < size * size; i++) {
            image.setRGB(i % size, i / size, noise.nextInt());
        }
        // ImageIO.write returns false when no PNG writer is found, which would leave the server
        // without the file.
        assertTrue(ImageIO.write(image, "png", f));
    }

    /**
     * The catalogue the server offers: two categories, the built-in styles and, under Nature, a
     * free number style "n1" and a VIP pattern style "p1" to download.
     */
    private void catalogue() throws Exception {
        // Each catalogue is a version file plus a config file; version codes 3 and 7 are what
        // later refreshes compare, as theCatalogueIsFetchedAgainOnlyForANewVersion shows.
        write("image/version.xml", "<version code=\"3\" interval=\"86400000\"/>");
        // Color carries an empty value and Nature names an icon path, which the png call below
        // serves under files/.
        write("image/config.xml", "<items><item name=\"Color\" value=\"\"/>"
                + "<item name=\"Nature\" value=\"category/nature.png\"/></items>");
        png("files/category/nature.png", 8);
        write("resource/version.xml", "<version code=\"7\" interval=\"86400000\"/>");
        // Three rows come from the assets and two are downloaded; the two 0002 rows share an id
        // but differ in type, one number and one pattern.
        write("resource/config.xml", "<items>"
                + "<item id=\"0001\" type=\"number\" category=\"Color\" source=\"assets\"/>"
                + "<item id=\"0002\" type=\"number\" category=\"Color\" source=\"assets\"/>"
                + "<item id=\"0002\" type=\"pattern\" category=\"Color\" source=\"assets\"/>"
                + "<item id=\"n1\" name=\"Fern\" type=\"number\" category=\"Nature\" path=\"nature/fern.png\""
                + " thumb=\"nature/fern_thumb.png\"/>"
                + "<item id=\"p1\" name=\"Moss\" type=\"pattern\" category=\"Nature\" path=\"nature/moss.png\" vip=\"true\"/>"
                + "</items>");
        // The 160-pixel fern is the large file whose download reports progress; its thumbnail and
        // the 64-pixel moss are small.
        png("files/nature/fern.png", 160);
        png("files/nature/fern_thumb.png", 16);
        png("files/nature/moss.png", 64);
    }

    // ---------------------------------------------------------------- helpers

    private <T extends Activity> T started(ActivityController<T> controller) {
        controllers.add(controller);
        // setup runs the full create-to-resume lifecycle; settle then lets posted work finish
        // before the screen is returned.
        controller.setup();
        settle();
        return controller.get();
    }

    /** The screen that from's last call started, built from the intent the code made. */
    private <T extends Activity> T next(Activity from, Class<T> type) {
        // Consumes the next queued intent of from, so each call matches exactly one start; the
        // message names the source screen when nothing was queued.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("nothing started from " + from.getClass().getSimpleName(), intent);
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return started(Robolectric.buildActivity(type, intent));
    }

    private static void click(View v) {
        // performClick is true only when a listener ran, so a button with no handler fails here.
        assertTrue(v.performClick());
        settle();
    }

    /** The laid-out rows of a list. */
    private static List<View> rows(RecyclerView list) {
        // Measures and lays out at a fixed 1080 by 4000 pixels so a list that has never been laid
        // out creates its child views; only rows that fit within that height are returned.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        List<View> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            rows.add(list.getChildAt(i));
        }
        return rows;
    }

    private static List<String> titles(RecyclerView list) {
        List<String> titles = new ArrayList<>();
        for (View row : rows(list)) {
            // Every row must have a TextView with id title.
            titles.add(((TextView) row.findViewById(R.id.title)).getText().toString());
        }
        return titles;
    }

    private static void settle() {
        // A 300 millisecond window of scheduled work is advanced after every click and start.
        AppTestSupport.settle(Duration.ofMillis(300));
    }

    private static void delete(File f) {
        // Depth first: children are removed before their folder because File.delete removes only
        // empty folders; listFiles gives null for a plain file or a missing path, which ends the
        // recursion.
        File[] children = f.listFiles();
        if (children != null) {
            for (File c : children) {
                delete(c);
            }
        }
        f.delete();
    }

    // ---------------------------------------------------------------- catalogue

    /**
     * The home's theme button opens the categories the server names; Color leads to its
     * number and pattern rows and the pattern "more" grid; a background there previews, and Apply
     * makes pattern style 0002 on that background the lock screen's.
     */
    @Test
    public void catalogueAppliesAPatternStyleThatTheLockScreenShows() throws Exception {
        // The catalogue files are written but no refresh is called; the screens below fetch them
        // from the server themselves.
        catalogue();
        MainActivity home = started(Robolectric.buildActivity(MainActivity.class));
        click(home.findViewById(R.id.theme_layout));
        ThemeSettingActivity themes = next(home, ThemeSettingActivity.class);
        RecyclerView categories = themes.findViewById(R.id.recycler_view);
        // Category titles appear in the order the server's config.xml lists them.
        assertEquals(List.of("Color", "Nature"), titles(categories));

        // Row 0 is Color; its tap target is the child view with id click, not the row itself.
        click(rows(categories).get(0).findViewById(R.id.click));
        ThemeSettingChildColorActivity color = next(themes, ThemeSettingChildColorActivity.class);
        assertEquals(15, ((RecyclerView) color.findViewById(R.id.pin_recycler_view)).getAdapter().getItemCount());
        assertEquals(15, ((RecyclerView) color.findViewById(R.id.pin2_recycler_view)).getAdapter().getItemCount());
        click(color.findViewById(R.id.pattern_more));
        ThemeSettingMoreColorActivity more = next(color, ThemeSettingMoreColorActivity.class);
        List<View> tiles = rows((RecyclerView) more.findViewById(R.id.recycler_view));
        // The fifth tile of the pattern grid opens the preview whose Apply sets pattern style 0002
        // with its background.
        click(tiles.get(4));
        StylePreviewActivity preview = next(more, StylePreviewActivity.class);
        click(preview.findViewById(R.id.apply));
        assertTrue(preview.isFinishing());
        // Applying a pattern style moves the password model from 1000, set in setUp, to 2000.
        assertEquals(2000, LockThemeManager.getPasswordModelValue());
        assertEquals("0002", LockThemeManager.getPatternStyleKey());

        // The lock screen is started from home, and its pad and background show the style that was
        // just applied: a PatternViewer0002 found in the view tree and the
        // wallpaper_background_0005 drawable.
        LockActivity.start(home);
        LockActivity lock = next(home, LockActivity.class);
        ViewGroup pad = lock.findViewById(R.id.password_operation_view);
        assertNotNull(find(pad, PatternViewer0002.class));
        ImageView background = lock.findViewById(R.id.v4_background);
        assertEquals(R.drawable.wallpaper_background_0005,
                shadowOf(background.getDrawable()).getCreatedFromResId());

        // Over the lock, its skin button opens the twins: Nature lists the pattern styles, "Moss"
        // with its VIP badge; downloaded and applied, it asks for premium until one is bought.
        click(lock.findViewById(R.id.skin));
        ThemeSettingActivityExternal overLock = next(lock, ThemeSettingActivityExternal.class);
        // Row 1 of the over-lock categories is Nature; its rows are pattern styles, so the first
        // row is Moss.
        click(rows((RecyclerView) overLock.findViewById(R.id.recycler_view)).get(1).findViewById(R.id.click));
        ThemeSettingMoreActivityExternal nature = next(overLock, ThemeSettingMoreActivityExternal.class);
        View moss = rows((RecyclerView) nature.findViewById(R.id.recycler_view)).get(0);
        assertEquals(View.VISIBLE, moss.findViewById(R.id.themes_vip).getVisibility());
        click(moss.findViewById(R.id.theme_style_download_layout));
        DownloadProgressActivityExternal download = next(nature, DownloadProgressActivityExternal.class);
        click(download.findViewById(R.id.download_layout));
        StylePreviewActivityExternal vip = next(download, StylePreviewActivityExternal.class);
        assertEquals(View.VISIBLE, vip.findViewById(R.id.apply_vip).getVisibility());
        click(vip.findViewById(R.id.apply));
        // Without a bought product, Apply opens the External offers screen and the pattern key
        // stays 0002.
        next(vip, RemoveAdsActivityExternal.class);
        assertEquals("0002", LockThemeManager.getPatternStyleKey());
        // Once the lifetime product is marked bought, the same Apply on the same preview sets p1,
        // and a new lock screen shows it through a DownloadPatternViewer.
        BillingManager.setPurchasedForTest(BillingManager.LIFETIME_VIP);
        click(vip.findViewById(R.id.apply));
        assertEquals("p1", LockThemeManager.getPatternStyleKey());
        LockActivity.start(home);
        assertNotNull(find(next(home, LockActivity.class).findViewById(R.id.password_operation_view),
                DownloadPatternViewer.class));
        // The twin's downloads entry opens the downloads' twin.
        click(overLock.findViewById(R.id.download));
        next(overLock, WallpaperDownloadActivityExternal.class);
    }

    // ---------------------------------------------------------------- downloads

    /**
     * The Nature grids fill from the server's catalogue; a style's download button leads to
     * DownloadProgressActivity, which downloads it showing its progress; the downloaded style is
     * applied, then listed by WallpaperDownloadActivity, opened from the theme screen's downloads
     * entry, where deleting it brings back the default style.
     */
    @Test
    public void downloadsAStyleShowingProgressThenListsAndDeletesIt() throws Exception {
        catalogue();
        ThemeSettingActivity themes = started(Robolectric.buildActivity(ThemeSettingActivity.class));
        // Row 1 is Nature, whose number list and pattern list each hold one downloadable row from
        // the catalogue, n1 and p1.
        click(rows((RecyclerView) themes.findViewById(R.id.recycler_view)).get(1).findViewById(R.id.click));
        ThemeSettingChildActivity nature = next(themes, ThemeSettingChildActivity.class);
        List<View> numbers = rows((RecyclerView) nature.findViewById(R.id.pin_recycler_view));
        assertEquals(1, numbers.size());
        assertEquals(1, rows((RecyclerView) nature.findViewById(R.id.pattern_recycler_view)).size());
        assertEquals(View.VISIBLE, numbers.get(0).findViewById(R.id.theme_style_download_layout).getVisibility());
        click(numbers.get(0).findViewById(R.id.theme_style_download_layout));
        DownloadProgressActivity download = next(nature, DownloadProgressActivity.class);
        TextView message = download.findViewById(R.id.download_message);
        ProgressBar bar = download.findViewById(R.id.progress_bar);
        // Before the tap the screen shows its ready message, Download.
        assertEquals("Download", message.getText().toString());

        // Clicked without settle, so the download's progress reports can be stepped through one by
        // one below.
        assertTrue(download.findViewById(R.id.download_layout).performClick());
        // While it downloads, the bar shows the progress without the ready state's icon.
        assertEquals(View.GONE, download.findViewById(R.id.download_icon).getVisibility());
        // Waits until AppTestSupport's pool has finished the download; the progress reports are
        // still waiting on the main looper.
        AppTestSupport.waitForPool();
        // The download has ended; its reports reach the screen one by one on the main thread.
        ShadowLooper main = shadowOf(Looper.getMainLooper());
        List<Integer> shown = new ArrayList<>();
        // Runs one main-thread task at a time until the looper is idle or the screen finishes,
        // reading the message after each task so no percentage is overwritten before it is seen.
        while (!download.isFinishing() && !main.isIdle()) {
            main.runOneTask();
            String text = message.getText().toString();
            if (text.startsWith("Downloading(") && text.endsWith("%)")) {
                // The message has the form Downloading(NN%): the number starts at index 12, the
                // length of Downloading(, and stops two characters before the end, so
                // Downloading(45%) gives 45.
                int percent = Integer.parseInt(text.substring(12, text.length() - 2));
                assertEquals(percent, bar.getProgress());
                // The same percentage shown twice in a row is recorded only once.
                if (shown.isEmpty() || shown.get(shown.size() - 1) != percent) {
                    shown.add(percent);
                }
            }
        }
        // At least three distinct values, the second above zero and the last 100, prove the
        // progress came in steps rather than jumping straight to done.
        assertTrue("progress " + shown, shown.size() > 2 && shown.get(1) > 0 && shown.get(shown.size() - 1) == 100);
        settle();
        assertEquals("Download complete", ShadowToast.getTextOfLatestToast());
        // The downloaded file lands under ResourceConfig.resourceDir at the catalogue's path.
        assertTrue(new File(ResourceConfig.resourceDir, "nature/fern.png").isFile());
        // A finished download opens the preview, whose Apply makes n1 the number style.
        click(next(download, StylePreviewActivity.class).findViewById(R.id.apply));
        assertEquals("n1", LockThemeManager.getNumberStyleKey());

        click(themes.findViewById(R.id.download));
        WallpaperDownloadActivity downloads = next(themes, WallpaperDownloadActivity.class);
        RecyclerView grid = downloads.findViewById(R.id.recycler_view);
        assertEquals(1, rows(grid).size());
        assertEquals("the applied style is marked", View.VISIBLE,
                rows(grid).get(0).findViewById(R.id.theme_style_selected).getVisibility());
        // The delete menu item is chosen, the row tapped, operate clicked and the dialog
        // confirmed; only then are the file and the grid row gone.
        shadowOf(downloads).clickMenuItem(R.id.delete);
        settle();
        click(rows(grid).get(0));
        click(downloads.findViewById(R.id.operate));
        click(ShadowDialog.getLatestDialog().findViewById(R.id.common_dialog_positive));
        assertFalse(new File(ResourceConfig.resourceDir, "nature/fern.png").exists());
        // Deleting the style that was applied also resets the number key to the default.
        assertEquals(LockThemeManager.DEFAULT_NUMBER_STYLE, LockThemeManager.getNumberStyleKey());
        assertEquals(0, rows(grid).size());
        assertEquals(View.VISIBLE, downloads.findViewById(R.id.empty_layout).getVisibility());
    }

    // ---------------------------------------------------------------- custom themes

    /**
     * From the theme screen's custom themes entry, create picks a gallery image, which the
     * editor crops, dims and blurs; Apply writes the PNG and makes the new theme the lock style; the
     * grid lists it, and deleting it falls back to the default style.
     */
    @Test
    public void createsACustomThemeFromAGalleryImageThenDeletesIt() throws Exception {
        // A 120 by 200 JPEG put where a camera photo would be; its file Uri is handed back as the
        // gallery's answer.
        File photo = new File(Environment.getExternalStorageDirectory(), "DCIM/Camera/sunset.jpg");
        photo.getParentFile().mkdirs();
        assertTrue(ImageIO.write(new BufferedImage(120, 200, BufferedImage.TYPE_INT_RGB), "jpg", photo));
        ThemeSettingActivity themes = started(Robolectric.buildActivity(ThemeSettingActivity.class));
        click(themes.findViewById(R.id.custom_themes));
        CustomThemesActivity custom = next(themes, CustomThemesActivity.class);
        assertEquals(View.VISIBLE, custom.findViewById(R.id.empty_layout).getVisibility());
        click(custom.findViewById(R.id.operate));
        // peek leaves the request queued; receiveResult matches it and delivers RESULT_OK with the
        // photo's Uri, as if the gallery had returned it.
        Intent pick = shadowOf(custom).peekNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        shadowOf(custom).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        settle();

        CustomWallpaperEditActivity editor = next(custom, CustomWallpaperEditActivity.class);
        // The picture is loaded after a delay and on the pool: crop only once it is shown.
        ImageView crop = editor.findViewById(R.id.crop_view);
        // At most 50 rounds, each idling the main looper 100 milliseconds and then settling, and
        // the loop stops as soon as the crop view has a drawable.
        for (int i = 0; i < 50 && crop.getDrawable() == null; i++) {
            ShadowLooper.idleMainLooper(100, java.util.concurrent.TimeUnit.MILLISECONDS);
            settle();
        }
        // The first next starts the crop on the editor's pool; waitForEditor lets it finish before
        // the edit layout is checked.
        click(editor.findViewById(R.id.wallpaper_next));
        waitForEditor();
        assertEquals(View.VISIBLE, editor.findViewById(R.id.edit_layout).getVisibility());
        ((SeekBar) editor.findViewById(R.id.opacity_progress)).setProgress(60);
        ((SeekBar) editor.findViewById(R.id.blur_progress)).setProgress(10);
        // Moving the sliders queues more work on the pool, which must end before the opacity text
        // is read.
        waitForEditor();
        assertEquals("60", ((TextView) editor.findViewById(R.id.opacity_value)).getText().toString());
        // The second next shows the Apply button, and Apply finishes the editor.
        click(editor.findViewById(R.id.wallpaper_next));
        assertEquals(View.VISIBLE, editor.findViewById(R.id.wallpaper_apply).getVisibility());
        click(editor.findViewById(R.id.wallpaper_apply));
        assertTrue(editor.isFinishing());
        File png = new File(editor.getCacheDir(), "CustomWallpaperCache.png");
        byte[] head = Arrays.copyOf(Files.readAllBytes(png.toPath()), 4);
        // A PNG begins with the byte 0x89 followed by the letters P, N and G, so the first four
        // bytes show the cache file is a PNG.
        assertArrayEquals(new byte[]{(byte) 0x89, 'P', 'N', 'G'}, head);

        // The new theme's id starts with custom and is applied as both the number and the pattern
        // style.
        String id = LockThemeManager.getNumberStyleKey();
        assertTrue(id, id.startsWith("custom"));
        assertEquals(id, LockThemeManager.getPatternStyleKey());
        File folder = new File(CustomThemeManager.ROOT_PATH + "custom", id);
        // The slider values are stored in LockDatabase under the path of wallpaperOriginal.png
        // inside the theme's folder.
        StyleSettings stored = LockDatabase.getInstance().queryWallpaperByPath(new File(folder, "wallpaperOriginal.png").getPath());
        assertEquals(60, stored.getOpacity());
        assertEquals(10, stored.getBlur());
        RecyclerView grid = custom.findViewById(R.id.recycler_view);
        List<View> tiles = rows(grid);
        assertEquals(1, tiles.size());
        assertEquals(View.VISIBLE, tiles.get(0).findViewById(R.id.custom_themes_selected).getVisibility());

        // Tapped, the theme opens for editing on its stored opacity, and nothing fails meanwhile.
        List<Throwable> failures = new ArrayList<>();
        // The default uncaught handler is swapped so failures on other threads while the editor
        // reopens are collected; finally restores it even when an assertion fails.
        Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> failures.add(e));
        try {
            click(tiles.get(0).findViewById(R.id.custom_themes_wallpaper));
            CustomWallpaperEditActivity modify = next(custom, CustomWallpaperEditActivity.class);
            waitForEditor();
            assertEquals(60, ((SeekBar) modify.findViewById(R.id.opacity_progress)).getProgress());
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(handler);
        }
        assertEquals(List.of(), failures);

        // A long press on the tile, then operate and the dialog's positive button delete the
        // theme, its folder and its grid row.
        assertTrue(tiles.get(0).findViewById(R.id.custom_themes_wallpaper).performLongClick());
        settle();
        click(custom.findViewById(R.id.operate));
        click(ShadowDialog.getLatestDialog().findViewById(R.id.common_dialog_positive));
        assertFalse(folder.exists());
        assertEquals(LockThemeManager.DEFAULT_NUMBER_STYLE, LockThemeManager.getNumberStyleKey());
        assertEquals(0, rows(grid).size());
        assertEquals(View.VISIBLE, custom.findViewById(R.id.empty_layout).getVisibility());
    }

    /** Waits for the editor's one-thread pool (crop, blur, opacity), then for the main thread. */
    private static void waitForEditor() {
        try {
            // executor is a private static field of WallpaperExecutor read through reflection;
            // when it is null the wait ends at once.
            Field f = WallpaperExecutor.class.getDeclaredField("executor");
            f.setAccessible(true);
            ThreadPoolExecutor executor = (ThreadPoolExecutor) f.get(null);
            // A 20 second wall-clock bound; past it the loop fails instead of spinning forever.
            long deadline = System.currentTimeMillis() + 20_000;
            // Loops while a task runs or is queued; when neither holds, AppTestSupport.pause is
            // called and, if it returns true, the active count is read again, so a task starting
            // between the checks still holds the loop.
            while (executor != null && (executor.getActiveCount() > 0 || !executor.getQueue().isEmpty()
                    || AppTestSupport.pause() && executor.getActiveCount() > 0)) {
                assertTrue("the editor's work does not end", System.currentTimeMillis() < deadline);
            }
        } catch (ReflectiveOperationException e) {
            // A missing or renamed field fails the test as an assertion rather than as a checked
            // exception.
            throw new AssertionError(e);
        }
        settle();
    }

    // ---------------------------------------------------------------- rules

    /** A theme screen open before the server's catalogue arrives fills when it does. */
    @Test
    public void aCatalogueArrivingLaterFillsTheOpenGrid() throws Exception {
        catalogue();
        // The Nature screen is opened before any refresh, so its number list starts empty.
        ThemeSettingChildActivity nature = started(Robolectric.buildActivity(ThemeSettingChildActivity.class,
                new Intent(app, ThemeSettingChildActivity.class).putExtra("ThemeType", "Nature")));
        RecyclerView numbers = nature.findViewById(R.id.pin_recycler_view);
        assertEquals(0, rows(numbers).size());
        // refresh fetches the catalogue from the server; after settle, the screen that is already
        // open shows the one Nature number row.
        ResourceConfig.getInstance().refresh();
        settle();
        assertEquals(1, rows(numbers).size());
    }

    /** The catalogue is fetched again only when the server's version changes. */
    @Test
    public void theCatalogueIsFetchedAgainOnlyForANewVersion() throws Exception {
        catalogue();
        // The first refresh loads version 7 with n1 under Nature.
        ResourceConfig.getInstance().refresh();
        settle();
        // The config changes while the version stays 7, so the second refresh keeps n1.
        write("resource/config.xml", "<items><item id=\"n2\" type=\"number\" category=\"Nature\" path=\"nature/fern.png\"/></items>");
        ResourceConfig.getInstance().refresh();
        settle();
        assertEquals("n1", ThemeManager.getInstance().getSearchedNumberResources(new String[]{"Nature"}, null).get(0).getId());
        // Raising the version to 8 makes the third refresh fetch again: n2 replaces n1, and the
        // version code reads as the string 8.
        write("resource/version.xml", "<version code=\"8\"/>");
        ResourceConfig.getInstance().refresh();
        settle();
        List<ColorItem> nature = ThemeManager.getInstance().getSearchedNumberResources(new String[]{"Nature"}, null);
        assertEquals(1, nature.size());
        assertEquals("n2", nature.get(0).getId());
        assertEquals("8", ResourceConfig.getInstance().getVersionCode());
    }

    /** A download the server cannot serve is reported, and the style stays to download. */
    @Test
    public void aFailedDownloadIsReportedAndNothingOpens() throws Exception {
        catalogue();
        // The served file is removed after the catalogue lists it, so the download has nothing to
        // fetch.
        assertTrue(new File(site, "files/nature/fern.png").delete());
        ResourceConfig.getInstance().refresh();
        settle();
        // The entry at index 2 of the number resources, named fern here, becomes the screen's
        // keyResourceEntity extra.
        ColorItem fern = ResourceDownloader.getInstance().getNumberResources().get(2);
        DownloadProgressActivity download = started(Robolectric.buildActivity(DownloadProgressActivity.class,
                new Intent(app, DownloadProgressActivity.class).putExtra("keyResourceEntity", fern)));
        click(download.findViewById(R.id.download_layout));
        assertEquals("Download failed", ShadowToast.getTextOfLatestToast());
        assertEquals("Download", ((TextView) download.findViewById(R.id.download_message)).getText().toString());
        assertFalse(download.isFinishing());
        assertNull(shadowOf(download).getNextStartedActivity());
        // The item's resource type stays 0 after the failure, the same value as before the
        // download was tried.
        assertEquals(0, ResourceUtils.getResourceType(fern));
    }

    /** A pattern style applied with no pattern set asks for one first and applies nothing yet. */
    @Test
    public void aPatternStyleWithoutAPatternAsksForOneFirst() {
        // An empty saved pattern means no pattern is set.
        AppLockPreferences.getInstance().setSavePatternPassword("");
        ColorItem pattern = LockThemeManager.findPatternStyle("0002");
        // The preview gets the pattern style 0002 and its background item as extras, just as the
        // grids pass them.
        StylePreviewActivity preview = started(Robolectric.buildActivity(StylePreviewActivity.class,
                new Intent(app, StylePreviewActivity.class).putExtra("keyResourceEntity", pattern)
                        .putExtra("KeyColorBackgroundEntity", new ThemeItem("0002", "pattern", "0005"))));
        click(preview.findViewById(R.id.apply));
        // Apply queues ALPasswordActivity with key_operation setting_pattern; the model stays 1000
        // and the pattern key stays the default.
        Intent setup = shadowOf(preview).getNextStartedActivity();
        assertEquals(ALPasswordActivity.class.getName(), setup.getComponent().getClassName());
        assertEquals("setting_pattern", setup.getStringExtra("key_operation"));
        assertEquals(1000, LockThemeManager.getPasswordModelValue());
        assertEquals(LockThemeManager.DEFAULT_PATTERN_STYLE, LockThemeManager.getPatternStyleKey());
    }

    /** A stored style that no list holds any more falls back to the listed default style. */
    @Test
    public void aStyleNoLongerListedFallsBackToTheListedDefault() throws Exception {
        catalogue();
        ResourceConfig.getInstance().refresh();
        settle();
        // Both keys name a style that no list holds.
        LockThemeManager.setNumberStyle("gone");
        LockThemeManager.setPatternStyle("gone");
        // assertSame requires the very object from the downloader's list, not an equal copy; the
        // key getters below then report the defaults too.
        assertSame(listed(ResourceDownloader.getInstance().getNumberResources(), LockThemeManager.DEFAULT_NUMBER_STYLE),
                LockThemeManager.getCurrentNumberStyle());
        assertSame(listed(ResourceDownloader.getInstance().getPatternResources(), LockThemeManager.DEFAULT_PATTERN_STYLE),
                LockThemeManager.getCurrentPatternStyle());
        assertEquals(LockThemeManager.DEFAULT_NUMBER_STYLE, LockThemeManager.getNumberStyleKey());
        assertEquals(LockThemeManager.DEFAULT_PATTERN_STYLE, LockThemeManager.getPatternStyleKey());
    }

    /**
     * Looks up an item by id and fails the test when the list has none; id.equals also copes with
     * items whose id is null.
     */
    private static ColorItem listed(List<ColorItem> items, String id) {
        for (ColorItem item : items) {
            if (id.equals(item.getId())) {
                return item;
            }
        }
        throw new AssertionError(id + " is not listed");
    }

    /**
     * Before the catalogue has come, the Color screen and its over-lock twin open with empty rows,
     * whose "more" buttons open nothing; the twin's grid opens empty without a style.
     */
    @Test
    public void colorScreensOpenBeforeTheCatalogueAndTheirMoreButtonsWait() {
        // One extras intent is copied for each screen with setClass, so all three get ThemeType
        // Color.
        Intent color = new Intent().putExtra("ThemeType", "Color");
        ThemeSettingChildColorActivity screen = started(Robolectric.buildActivity(ThemeSettingChildColorActivity.class,
                new Intent(color).setClass(app, ThemeSettingChildColorActivity.class)));
        ThemeSettingChildColorActivityExternal twin = started(Robolectric.buildActivity(ThemeSettingChildColorActivityExternal.class,
                new Intent(color).setClass(app, ThemeSettingChildColorActivityExternal.class)));
        for (Activity a : new Activity[]{screen, twin}) {
            for (int more : new int[]{R.id.pin_more, R.id.pin2_more, R.id.pattern_more}) {
                // Each more button is clicked; a null next intent shows that the click started
                // nothing.
                a.findViewById(more).performClick();
                assertNull(shadowOf(a).getNextStartedActivity());
            }
        }
        ThemeSettingMoreColorActivityExternal grid = started(Robolectric.buildActivity(ThemeSettingMoreColorActivityExternal.class,
                new Intent(color).setClass(app, ThemeSettingMoreColorActivityExternal.class)));
        // Opened before the catalogue and without a style, the twin's grid has no adapter at all.
        assertNull(((RecyclerView) grid.findViewById(R.id.recycler_view)).getAdapter());
    }

    /**
     * The downloads grid, left for a preview that applies a pattern style, lists the pattern
     * styles on return: the downloaded number style is gone and the grid is empty.
     */
    @Test
    public void theDownloadsGridShowsTheModeAppliedWhileItWasAway() throws Exception {
        catalogue();
        ResourceConfig.getInstance().refresh();
        settle();
        // The fern file is copied straight into the resource folder as if it had been downloaded,
        // so the grid lists it without a download.
        File fern = new File(ResourceConfig.resourceDir, "nature/fern.png");
        fern.getParentFile().mkdirs();
        Files.copy(new File(site, "files/nature/fern.png").toPath(), fern.toPath());
        ActivityController<WallpaperDownloadActivity> away = Robolectric.buildActivity(WallpaperDownloadActivity.class);
        WallpaperDownloadActivity downloads = started(away);
        RecyclerView grid = downloads.findViewById(R.id.recycler_view);
        assertEquals(1, rows(grid).size());

        // Paused and stopped but not destroyed, so the same screen comes back through restart and
        // resume.
        away.pause().stop();
        StylePreviewActivity preview = started(Robolectric.buildActivity(StylePreviewActivity.class,
                new Intent(app, StylePreviewActivity.class).putExtra("keyResourceEntity", LockThemeManager.findPatternStyle("0002"))
                        .putExtra("KeyColorBackgroundEntity", new ThemeItem("0002", "pattern", "0005"))));
        click(preview.findViewById(R.id.apply));
        assertEquals(2000, LockThemeManager.getPasswordModelValue());
        // On return the grid reloads for the pattern mode now in force, model 2000, where no
        // downloaded style exists, so it shows the empty layout.
        away.restart().resume();
        settle();
        assertEquals(0, rows(grid).size());
        assertEquals(View.VISIBLE, downloads.findViewById(R.id.empty_layout).getVisibility());
    }

    /** A grid's background load reaches the page only while its view lives. */
    @Test
    public void aLoadEndingAfterTheGridIsGoneDeliversNothing() {
        WallpaperDownloadActivity downloads = started(Robolectric.buildActivity(WallpaperDownloadActivity.class));
        RecordingGrid grid = new RecordingGrid();
        // commitNow attaches the grid into the screen's fragment_container before run is called.
        downloads.getSupportFragmentManager().beginTransaction().add(R.id.fragment_container, grid).commitNow();
        // run, inherited from WallpaperDownloadFragment, is called directly; while the fragment is
        // added, the value from loadData reaches onDataLoaded.
        grid.run();
        settle();
        assertEquals(List.of("loaded"), grid.delivered);
        // After the fragment is removed, a second run delivers nothing, and the list still holds
        // one entry.
        downloads.getSupportFragmentManager().beginTransaction().remove(grid).commitNow();
        grid.run();
        settle();
        assertEquals(List.of("loaded"), grid.delivered);
    }

    /** A downloads grid whose background load gives one value, and that records what reaches it. */
    public static class RecordingGrid extends app.applist.ui.WallpaperDownloadFragment {
        /**
         * Package-private so the test reads it directly; holds every value passed to onDataLoaded,
         * in order.
         */
        final List<Object> delivered = new ArrayList<>();

        @Override
        protected Object loadData() {
            return "loaded";
        }

        @Override
        protected void onDataLoaded(Object data) {
            delivered.add(data);
        }
    }

    /**
     * Depth-first search that returns the first view of the type, the root itself included, or
     * null when none matches.
     */
    private static <V> V find(View v, Class<V> type) {
        if (type.isInstance(v)) {
            return type.cast(v);
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                V found = find(((ViewGroup) v).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
