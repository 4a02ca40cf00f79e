/*
 * Drives the gallery's vault screens under Robolectric. Each feature test writes real files under
 * external storage and lists them through MediaRepository. It starts screens from the intents the
 * app itself produced and taps their views, then checks the files on disk, the media store rows
 * and ImageManager's index. setUp resets the shared singletons, the static group list and the tap
 * debounce, then starts a SearchActivity host from which other screens are launched. tearDown
 * closes every controller and the index database. The later tests call ImageManager, the dialogs
 * and Constants directly to pin the rules under hiding, trashing, restoring, renaming, exporting
 * and keep-days purging.
 */
package com.prisario.gallery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.exifinterface.media.ExifInterface;
import androidx.recyclerview.widget.RecyclerView;
import androidx.test.core.app.ApplicationProvider;

import com.prisario.gallery.activity.AddPrivacyActivity;
import com.prisario.gallery.activity.PhotoPreviewIntentActivity;
import com.prisario.gallery.activity.PhotoPreviewTrashActivity;
import com.prisario.gallery.activity.SearchActivity;
import com.prisario.gallery.activity.TrashActivityEx;
import com.prisario.gallery.activity.VideoAlbumActivity;
import com.prisario.gallery.entity.GroupEntity;
import com.prisario.gallery.entity.ImageEntity;
import com.prisario.lock.activity.VaultActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import javax.imageio.ImageIO;

import adapter.ImageGridAdapter;
import app.dialog2.ConfirmDialog;
import app.dialog2.ExportProgressDialog;
import data.GroupRepository;
import data.ImageManager;
import data.MediaRepository;
import locker.app.safe.applocker.R;
import q7.TrashAdapter;
import util.ActivityStack;
import util.Constants;
import util.FormatUtil;
import util.Settings;
import util.ThemeDrawables;
import testutil.AppTestSupport;

/**
 * The gallery's vault features, each driven through its screen from the app's own starter on
 * files written to external storage and listed in a MediaStore stand-in; then the data rules they
 * rest on.
 */
@RunWith(RobolectricTestRunner.class)
public class GalleryTest {

    /**
     * One day in milliseconds, 24 × 60 × 60 × 1000 = 86,400,000; the trash test multiplies it by
     * ten to backdate a delete time.
     */
    private static final long DAY = 24L * 60 * 60 * 1000;
    /** A fixed noon, so files dated minutes apart fall on one day. */
    private static final long NOON = 1714564800000L;

    private Application app;
    private SearchActivity host;
    private File camera;
    /**
     * Every controller that started() builds is kept here so tearDown can close it; otherwise an
     * activity and what it shows would outlive its test.
     */
    private final List<ActivityController<?>> controllers = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        app = ApplicationProvider.getApplicationContext();
        ActivityStack.getInstance().init(app);
        // The data singletons outlive a test; each test starts them afresh on its own application.
        AppTestSupport.resetSingletons(ImageManager.class, MediaRepository.class);
        // The static group list is replaced, not cleared, so groups registered by a previous test
        // cannot appear; nameExists later reads this same list.
        GroupRepository.groups = new ArrayList<>();
        // Prepared before any file is listed, since listed() inserts every test file through
        // MediaRepository.
        AppTestSupport.mediaStore();
        // All-files access (API 30+) and a vault lock, so the screens open without a detour.
        AppTestSupport.externalStorage(app);
        Settings.getInstance().setPasswordLockEnabled(true);
        // Thirty keep days means files trashed during a test are never old enough to purge unless
        // a test shortens the period or backdates a delete time.
        Settings.getInstance().setTrashKeepDays(30);
        // The folder is not created here; media() and image() call mkdirs before writing into it.
        camera = new File(Environment.getExternalStorageDirectory(), "DCIM/Camera");
        // The screens' tap debounce is static: a tap at the same clock time in the last test would
        // swallow the first tap here.
        Field clicked = ThemeDrawables.class.getDeclaredField("clicked");
        clicked.setAccessible(true);
        clicked.setBoolean(null, false);
        // Started after every reset so the host sees the fresh singletons; feature tests launch
        // AddPrivacyActivity from it and the export dialog uses it as its context.
        host = started(Robolectric.buildActivity(SearchActivity.class));
    }

    @After
    public void tearDown() {
        for (ActivityController<?> c : controllers) {
            // Closing takes each activity through pause, stop and destroy.
            c.close();
        }
        // Lets work queued by the teardown finish before the index database beneath it is closed.
        settle();
        try {
            // ImageManager keeps its SQLiteOpenHelper in the private field "index"; it is closed
            // here so the next test's fresh ImageManager does not share this connection.
            Field index = ImageManager.class.getDeclaredField("index");
            index.setAccessible(true);
            SQLiteOpenHelper db = (SQLiteOpenHelper) index.get(ImageManager.getInstance());
            // Null when no step of the test ever opened the index.
            if (db != null) {
                db.close();
            }
        } catch (ReflectiveOperationException e) {
            // A missing or inaccessible field fails the test instead of being silently skipped.
            throw new AssertionError(e);
        }
    }

    // ---------------------------------------------------------------- helpers

    private <T extends Activity> T started(ActivityController<T> controller) {
        // Recorded before setup, so tearDown closes the controller even when setup throws.
        controllers.add(controller);
        // setup() takes the activity through create, start, resume and visible, so its layout
        // exists once settle returns.
        controller.setup();
        settle();
        return controller.get();
    }

    /** The screen that from started last, built from the intent the code made. */
    private <T extends Activity> T launched(Activity from, Class<T> type) {
        // Consumes a recorded start intent; the component check fails fast when the code started a
        // different screen, and reusing the intent gives the new activity every extra the code put
        // in it.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return started(Robolectric.buildActivity(type, intent));
    }

    /** A file of bytes in dir, dated modified, listed in MediaStore. */
    private static ImageEntity media(File dir, String name, int bytes, long modified) throws Exception {
        dir.mkdirs();
        File f = new File(dir, name);
        try (FileOutputStream out = new FileOutputStream(f)) {
            // The content is the given number of zero bytes, not image data, so these files only
            // exercise path, date and listing handling.
            out.write(new byte[bytes]);
        }
        return listed(f, modified);
    }

    /** A real 4x2 JPEG in dir, listed in MediaStore. */
    private static ImageEntity jpeg(File dir, String name, long modified) throws Exception {
        // Unlike media(), this writes a decodable JPEG, which the rotate feature must read and
        // rewrite.
        return image(dir, name, "jpg", 4, 2, modified);
    }

    private static ImageEntity image(File dir, String name, String format, int width, int height, long modified) throws Exception {
        dir.mkdirs();
        File f = new File(dir, name);
        // ImageIO.write returns false when it has no writer for the format; asserting stops the
        // test here instead of at a missing file later.
        assertTrue(ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), format, f));
        return listed(f, modified);
    }

    private static ImageEntity listed(File f, long modified) {
        // The date decides grid order and day headers: a at NOON, b one minute earlier and c two
        // minutes earlier list newest first as a, b, c under one header.
        assertTrue(f.setLastModified(modified));
        ImageEntity e = MediaRepository.fromFile(f);
        // insert must succeed, or the screens would never list the file and later asserts would
        // fail for an unrelated reason.
        assertTrue(MediaRepository.getInstance().insert(e));
        return e;
    }

    private static boolean inGallery(ImageEntity e) {
        // Hiding both moves the file and drops its store row, so only a file that is on disk and
        // still indexed counts as in the gallery.
        return new File(e.getPath()).exists() && MediaRepository.getInstance().findByPath(e.getPath()) != null;
    }

    private static List<String> names(List<ImageEntity> list) {
        List<String> names = new ArrayList<>();
        for (ImageEntity e : list) {
            // Only the file name is kept, so asserts hold wherever the vault stores its copies.
            names.add(new File(e.getPath()).getName());
        }
        return names;
    }

    private static void settle() {
        // Each settle uses a 600 ms window for the screens' short posted work.
        AppTestSupport.settle(Duration.ofMillis(600));
    }

    private static void click(View view) {
        // A layout without the id yields null, which fails with a clear assertion instead of a
        // NullPointerException inside performClick.
        assertNotNull(view);
        view.performClick();
        settle();
    }

    /** Taps the row showing text (its nearest clickable ancestor) under root. */
    private static void tap(View root, String text) {
        View v = find(root, text);
        assertNotNull("no \"" + text + "\"", v);
        // The matched TextView is often just a label; the loop climbs to the first ancestor with a
        // click listener, such as the whole row.
        while (!v.hasOnClickListeners()) {
            v = (View) v.getParent();
        }
        click(v);
    }

    private static View find(View root, String text) {
        // Depth-first and pre-order, so the first match in layout order wins; contentEquals
        // compares against any CharSequence, styled text included.
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) {
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = find(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Taps text in the dialog shown last. */
    private static void inDialog(String text) {
        // Searches the whole decor view of the newest dialog, so its title, buttons and list rows
        // are all reachable.
        tap(ShadowDialog.getLatestDialog().getWindow().getDecorView(), text);
    }

    private static void confirm() {
        // The positive button of the common confirmation dialog.
        click(ShadowDialog.getLatestDialog().findViewById(R.id.common_dialog_positive));
    }

    /** Opens a screen's menu button and taps an entry. */
    private void menu(Activity activity, int entry) {
        menu(activity.findViewById(R.id.menu), entry);
    }

    private void menu(View button, int entry) {
        click(button);
        // The popup entry is found by its label text, read from the same string resource the
        // screen uses.
        tap(shadowOf(app).getLatestPopupWindow().getContentView(), app.getString(entry));
    }

    /** The vault's menu entry, followed to the screen it starts. */
    private <T extends Activity> T fromVault(int entry, Class<T> type) {
        // A new vault is started on every call; its menu sits behind d4_more rather than
        // R.id.menu.
        VaultActivity vault = started(Robolectric.buildActivity(VaultActivity.class));
        menu(vault.findViewById(R.id.d4_more), entry);
        return launched(vault, type);
    }

    private static View cell(RecyclerView list, int position) {
        // Null for a row that is not laid out, which the assertion reports with its position.
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
        assertNotNull("row " + position + " not laid out", holder);
        return holder.itemView;
    }

    // ---------------------------------------------------------------- features

    @Test
    public void addToVaultMovesTheChosenImagesOutOfTheGallery() throws Exception {
        // Same day, a minute apart: one day header, then a, b, c in that order.
        ImageEntity a = media(camera, "a.jpg", 10, NOON);
        ImageEntity b = media(camera, "b.jpg", 11, NOON - 60_000);
        ImageEntity c = media(camera, "c.jpg", 12, NOON - 120_000);

        // Started through the app's own starter, so the intent launched() reads holds exactly the
        // extras the code sets.
        AddPrivacyActivity.start(host, -1, null);
        AddPrivacyActivity add = launched(host, AddPrivacyActivity.class);
        // The image grid is the first page inside the view pager.
        RecyclerView grid = (RecyclerView) ((ViewGroup) add.findViewById(R.id.view_pager)).getChildAt(0);
        ImageGridAdapter images = (ImageGridAdapter) grid.getAdapter();
        // getAllImages holds only images, so the header row at position 0 is not in it.
        assertEquals(Arrays.asList(a, b, c), images.getAllImages());
        // Row 0 is the day's header; a and b are rows 1 and 2.
        click(cell(grid, 1).findViewById(R.id.gv_grid_check));
        click(cell(grid, 2).findViewById(R.id.gv_grid_check));
        // Two ticks turn the title into the selected-count text for 2.
        assertEquals(app.getString(R.string.selected_count, 2), ((TextView) add.findViewById(R.id.title)).getText().toString());
        click(add.findViewById(R.id.done));

        assertTrue(add.isFinishing());
        // a is checked on disk and b in the store; together they cover both halves of inGallery.
        assertFalse(new File(a.getPath()).exists());
        assertNull(MediaRepository.getInstance().findByPath(b.getPath()));
        // c was not ticked, so it stays where it was.
        assertTrue(inGallery(c));
        // Hidden together, a and b share their hide time, so their order is open.
        assertEquals(new HashSet<>(Arrays.asList("a.jpg", "b.jpg")),
                new HashSet<>(names(ImageManager.getInstance().getImagesByBucket(null))));

        // Second pass: only c is still in the gallery, and this starter targets the album named
        // Trip.
        AddPrivacyActivity.startWithAlbumName(host, "Trip");
        add = launched(host, AddPrivacyActivity.class);
        grid = (RecyclerView) ((ViewGroup) add.findViewById(R.id.view_pager)).getChildAt(0);
        assertEquals(app.getString(R.string.add_to_album, "Trip"), ((TextView) add.findViewById(R.id.title)).getText().toString());
        // Only c is offered, at row 1 under its day header.
        assertEquals(Arrays.asList(c), ((ImageGridAdapter) grid.getAdapter()).getAllImages());
        click(cell(grid, 1).findViewById(R.id.gv_grid_check));
        click(add.findViewById(R.id.done));

        assertTrue(add.isFinishing());
        assertFalse(inGallery(c));
        assertEquals(Arrays.asList("c.jpg"), names(ImageManager.getInstance().getImagesByBucket("Trip")));
        // Two images in the unnamed album plus one in Trip make three in the vault.
        assertEquals(3, ImageManager.getInstance().getAllImages().size());
    }

    @Test
    public void videoAlbumGroupsListsAndSorts() throws Exception {
        File clips = new File(Environment.getExternalStorageDirectory(), "Movies/Clips");
        // Date order is b, c, a but name order is a, b, c, so the sort step visibly reorders the
        // list.
        media(camera, "b_clip.mp4", 30, NOON);
        media(clips, "c_trip.mp4", 20, NOON - 60_000);
        media(clips, "a_cat.mp4", 10, NOON - 120_000);

        VideoAlbumActivity album = fromVault(R.string.videos, VideoAlbumActivity.class);
        // The count covers both albums: 3 videos.
        assertEquals(app.getString(R.string.video_count_format, 3), ((TextView) album.findViewById(R.id.album_count)).getText().toString());
        RecyclerView list = album.findViewById(R.id.ve_recycler);
        ImageGridAdapter grouped = (ImageGridAdapter) list.getAdapter();
        // Albums by their newest video: Camera, then Clips; each album newest first.
        assertEquals("Camera", grouped.getGroupTitle(0));
        // Position 0 is the Camera header and 1 its only video, b_clip, so the Clips header sits
        // at position 2.
        assertEquals("Clips", grouped.getGroupTitle(2));
        assertEquals(Arrays.asList("b_clip.mp4", "c_trip.mp4", "a_cat.mp4"), names(grouped.getAllImages()));

        menu(album, R.string.view_mode);
        // The choice is also persisted, as the next assert reads it back from Settings.
        inDialog(app.getString(R.string.gb_video_all));
        assertFalse(Settings.getInstance().isVideoAlbumGrouped());
        // Looked up again after the view mode change before its adapter is read.
        list = album.findViewById(R.id.ve_recycler);
        // The flat list uses another adapter with no header rows, so every position is a video.
        assertFalse(list.getAdapter() instanceof ImageGridAdapter);
        assertEquals(Arrays.asList("b_clip.mp4", "c_trip.mp4", "a_cat.mp4"), rowNames(list));

        menu(album, R.string.sort);
        // A to Z by name: a_cat, b_clip, c_trip.
        inDialog(app.getString(R.string.gb_sort_name_az));
        assertEquals(Arrays.asList("a_cat.mp4", "b_clip.mp4", "c_trip.mp4"), rowNames(list));
    }

    private static List<String> rowNames(RecyclerView list) {
        List<String> names = new ArrayList<>();
        // Every position must be laid out, as cell() asserts; three rows fit.
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            names.add(((TextView) cell(list, i).findViewById(R.id.ve_item_name)).getText().toString());
        }
        return names;
    }

    @Test
    public void trashRestoresDeletesAndPurgesAfterTheKeepDays() throws Exception {
        ImageEntity a = media(camera, "a.jpg", 10, NOON);
        ImageEntity b = media(camera, "b.jpg", 11, NOON);
        ImageEntity c = media(camera, "c.jpg", 12, NOON);
        ImageEntity d = media(camera, "d.jpg", 13, NOON);
        // moveToTrash returns how many it trashed: all four.
        assertEquals(4, ImageManager.getInstance().moveToTrash(Arrays.asList(a, b, c, d)));

        TrashActivityEx trash = fromVault(R.string.trash, TrashActivityEx.class);
        RecyclerView grid = trash.findViewById(R.id.recycler_view);
        TrashAdapter items = (TrashAdapter) grid.getAdapter();
        assertEquals(4, items.getItemCount());

        // Select mode first, so that tapping a cell toggles its selection instead of opening the
        // preview.
        menu(trash, R.string.select);
        // trashed() maps a gallery file to its trash position through the original path, because
        // the trash keeps its copy elsewhere.
        click(cell(grid, trashed(items, a)));
        click(trash.findViewById(R.id.select_restore));
        confirm();
        assertTrue(inGallery(a));
        // One restored, three left.
        assertEquals(3, items.getItemCount());

        menu(trash, R.string.select);
        // The stored copy's path is read now, since its row disappears once deleted.
        File storedB = new File(items.getItems().get(trashed(items, b)).getPath());
        click(cell(grid, trashed(items, b)));
        click(trash.findViewById(R.id.select_delete));
        confirm();
        assertEquals(2, items.getItemCount());
        // Deleting from the trash removes the stored copy itself, not only its row.
        assertFalse(storedB.exists());

        // c went to the trash ten days ago; keeping files seven days purges it, not d.
        SQLiteDatabase db = SQLiteDatabase.openDatabase(app.getDatabasePath("privacy_index.db").getPath(), null, SQLiteDatabase.OPEN_READWRITE);
        // Writes the same index database the app uses: ten days back is 10 × 86,400,000 =
        // 864,000,000 ms before now, beyond a seven-day limit, while d's delete time is only
        // moments old.
        db.execSQL("UPDATE files SET delete_time = ? WHERE original_path = ?", new Object[]{System.currentTimeMillis() - 10 * DAY, c.getPath()});
        // Closed before the screen reads the table, so the update is in place.
        db.close();
        // Read before the purge removes c's row.
        File storedC = new File(items.getItems().get(trashed(items, c)).getPath());
        menu(trash, R.string.settings);
        // Choosing seven days both stores the setting and purges at once; no other step runs
        // before the asserts.
        inDialog(app.getString(R.string.gb_keep_days_format, 7));
        assertEquals(7, Settings.getInstance().getTrashKeepDays());
        assertEquals(app.getString(R.string.keep_days_format, 7), ((TextView) trash.findViewById(R.id.keep_days)).getText().toString());
        // Only d is left, because c's backdated time is older than seven days.
        assertEquals(Arrays.asList("d.jpg"), names(ImageManager.getInstance().getTrashImages()));
        assertEquals(1, items.getItemCount());
        assertFalse(storedC.exists());

        // Keeping files no days asks first, under a title that says what it does, then empties it.
        menu(trash, R.string.settings);
        // The option that keeps files for no days.
        inDialog(app.getString(R.string.gb_keep_days_now));
        // The confirmation's title is the delete_forever text.
        assertEquals(app.getString(R.string.delete_forever),
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_title)).getText().toString());
        // This dialog confirms through gb_confirm, not the common positive button.
        click(ShadowDialog.getLatestDialog().findViewById(R.id.gb_confirm));
        // Emptied: no trash rows remain.
        assertEquals(0, items.getItemCount());
    }

    @Test
    public void trashPreviewShowsTheNextItemAfterRestoringTheFirst() throws Exception {
        ImageEntity a = media(camera, "a.jpg", 10, NOON);
        ImageEntity b = media(camera, "b.jpg", 11, NOON);
        // Both share one date, so their order in the trash grid is not fixed.
        assertEquals(2, ImageManager.getInstance().moveToTrash(Arrays.asList(a, b)));
        TrashActivityEx trash = fromVault(R.string.trash, TrashActivityEx.class);
        RecyclerView grid = trash.findViewById(R.id.recycler_view);

        // Outside select mode, tapping a cell opens its preview.
        click(cell(grid, 0));
        PhotoPreviewTrashActivity preview = launched(trash, PhotoPreviewTrashActivity.class);
        TextView title = preview.findViewById(R.id.preview_title);
        // Which file opened first is read from the title rather than assumed.
        String first = title.getText().toString();
        click(preview.findViewById(R.id.preview_more));
        inDialog(app.getString(R.string.restore));
        confirm();
        // After the shown file is restored, the same preview switches to the other one.
        assertEquals(first.equals("a.jpg") ? "b.jpg" : "a.jpg", title.getText().toString());
    }

    /** The trash grid position of the gallery file e. */
    private static int trashed(TrashAdapter items, ImageEntity e) {
        // Linear search by original path; an absent file throws, so a bad position never reaches
        // cell().
        for (int i = 0; i < items.getItemCount(); i++) {
            if (e.getPath().equals(items.getItems().get(i).getOriginalPath())) {
                return i;
            }
        }
        throw new AssertionError(e.getPath() + " is not in the trash");
    }

    private PhotoPreviewIntentActivity openedFromAnotherApp(ImageEntity image, String mime) {
        // ACTION_VIEW with a content URI from MediaRepository and an explicit MIME type, as
        // another app would send; setClass makes the intent explicit so buildActivity can use it.
        Intent view = new Intent(Intent.ACTION_VIEW).setDataAndType(MediaRepository.getInstance().getContentUri(image), mime)
                .setClass(app, PhotoPreviewIntentActivity.class);
        // Built directly rather than through launched(), since the start comes from outside the
        // app.
        return started(Robolectric.buildActivity(PhotoPreviewIntentActivity.class, view));
    }

    private void rotateRight(PhotoPreviewIntentActivity preview) {
        click(preview.findViewById(R.id.preview_more));
        inDialog(app.getString(R.string.rotate));
        // The rotate entry opens a popup with the direction choices, and the right-hand one is
        // tapped.
        tap(shadowOf(app).getLatestPopupWindow().getContentView(), app.getString(R.string.rotate_right));
    }

    @Test
    public void imageOpenedFromAnotherAppShowsRotatesAndDeletes() throws Exception {
        File shared = new File(Environment.getExternalStorageDirectory(), "Pictures/Shared");
        ImageEntity x = jpeg(shared, "x.jpg", NOON);
        // x is a minute newer than y, so the other file the preview can show after y is x.
        ImageEntity y = jpeg(shared, "y.jpg", NOON - 60_000);

        PhotoPreviewIntentActivity preview = openedFromAnotherApp(y, "image/jpeg");
        TextView title = preview.findViewById(R.id.preview_title);
        assertEquals("y.jpg", title.getText().toString());
        // The size text is the file length formatted by FormatUtil.
        assertEquals(FormatUtil.format(new File(y.getPath()).length()), ((TextView) preview.findViewById(R.id.preview_size)).getText().toString());

        rotateRight(preview);
        // A JPEG is rotated by writing its EXIF orientation tag; 0 is what getAttributeInt returns
        // when the tag is absent.
        assertEquals(ExifInterface.ORIENTATION_ROTATE_90,
                new ExifInterface(y.getPath()).getAttributeInt(ExifInterface.TAG_ORIENTATION, 0));

        click(preview.findViewById(R.id.preview_delete));
        confirm();
        assertFalse(inGallery(y));
        // Deleting from the preview moves the file to the trash, not away for good.
        assertEquals(Arrays.asList("y.jpg"), names(ImageManager.getInstance().getTrashImages()));
        // The preview moves on to the remaining file in the folder.
        assertEquals("x.jpg", title.getText().toString());
        assertTrue(inGallery(x));
    }

    @Test
    public void pngOpenedFromAnotherAppIsRotatedPixelByPixel() throws Exception {
        ImageEntity png = image(new File(Environment.getExternalStorageDirectory(), "Pictures/Shared"), "p.png", "png", 6, 3, NOON);
        rotateRight(openedFromAnotherApp(png, "image/png"));
        BufferedImage rotated = ImageIO.read(new File(png.getPath()));
        // A PNG's pixels are turned: the 6 × 3 image reads back as 3 × 6.
        assertEquals(3, rotated.getWidth());
        assertEquals(6, rotated.getHeight());
    }

    @Test
    public void deletingTheFirstImageOpenedFromAnotherAppShowsTheNext() throws Exception {
        File shared = new File(Environment.getExternalStorageDirectory(), "Pictures/Shared");
        ImageEntity x = jpeg(shared, "x.jpg", NOON);
        ImageEntity y = jpeg(shared, "y.jpg", NOON - 60_000);

        // Opened on the newest file, so the one shown after the delete is y.
        PhotoPreviewIntentActivity preview = openedFromAnotherApp(x, "image/jpeg");
        TextView title = preview.findViewById(R.id.preview_title);
        assertEquals("x.jpg", title.getText().toString());
        click(preview.findViewById(R.id.preview_delete));
        confirm();
        assertFalse(inGallery(x));
        assertEquals("y.jpg", title.getText().toString());
        // The size line is refreshed too, to y's length.
        assertEquals(FormatUtil.format(new File(y.getPath()).length()), ((TextView) preview.findViewById(R.id.preview_size)).getText().toString());
    }

    @Test
    public void newAlbumNameIsUsedTrimmed() throws Exception {
        VaultActivity vault = started(Robolectric.buildActivity(VaultActivity.class));
        click(vault.findViewById(R.id.new_privacy_folder));
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.gb_input)).setText("  Trip ");
        // The name was typed with spaces on both sides; confirming must pass on the name without
        // them.
        click(ShadowDialog.getLatestDialog().findViewById(R.id.gb_confirm));
        AddPrivacyActivity add = launched(vault, AddPrivacyActivity.class);
        // The album title proves the starter received the trimmed name.
        assertEquals(app.getString(R.string.add_to_album, "Trip"), ((TextView) add.findViewById(R.id.title)).getText().toString());
    }

    // ---------------------------------------------------------------- the rules under the features

    @Test
    public void vaultFilesGoThroughTrashAndAlbumRenameBackToTheirFolder() throws Exception {
        ImageManager m = ImageManager.getInstance();
        ImageEntity a = media(camera, "a.jpg", 10, NOON);
        ImageEntity b = media(camera, "b.jpg", 11, NOON);
        // b carries its own target album while hideImages gets null, so a lands in the unnamed
        // vault album and b in Trip.
        b.setTargetAlbumName("Trip");
        assertEquals(2, m.hideImages(Arrays.asList(a, b), null));
        List<GroupEntity> groups = m.getGroups();
        // The unnamed vault album lists first, then Trip under the id that albumId derives from
        // its name.
        assertEquals(Arrays.asList(GroupEntity.ID_PRIVACY_ALBUM, ImageManager.albumId("Trip")),
                Arrays.asList(groups.get(0).getId(), groups.get(1).getId()));
        // Lower-case "trip" still finds the group, so the name check ignores case.
        assertTrue(GroupRepository.nameExists("trip", GroupRepository.groups));

        // A vault file in the trash stays in the store, out of its album, until restored.
        assertEquals(1, m.moveToTrash(m.getImagesByBucket(null)));
        // getImagesByBucket(null) held only a; once trashed it is not counted, leaving one image.
        assertEquals(1, m.getAllImages().size());
        assertEquals(1, m.restoreImages(m.getTrashImages()));
        // Restored, a counts again: two.
        assertEquals(2, m.getAllImages().size());

        // groups.get(1) is the Trip group from above; renaming updates that same object and moves
        // its file.
        m.renameGroup(groups.get(1), "Holiday");
        assertEquals("Holiday", groups.get(1).getBucketName());
        assertEquals(Arrays.asList("b.jpg"), names(m.getImagesByBucket("Holiday")));
        // The file now lives under the renamed album's folder.
        assertTrue(m.getImagesByBucket("Holiday").get(0).getPath().contains("/privacy/Holiday/"));

        // Both exported images return to their original paths and leave the vault empty.
        assertEquals(2, m.exportImages(m.getAllImages()));
        assertTrue(inGallery(a));
        assertTrue(inGallery(b));
        assertEquals(0, m.getAllImages().size());
    }

    @Test
    public void retrieveDialogReportsOneExportOnce() throws Exception {
        ImageManager m = ImageManager.getInstance();
        ImageEntity a = media(camera, "a.jpg", 10, NOON);
        assertEquals(1, m.hideImages(Arrays.asList(a), null));
        // A one-element array, so the lambda can count calls.
        int[] done = {0};
        // The callback counts export completions for one hidden image.
        new ExportProgressDialog(host, () -> done[0]++).startExport(m.getAllImages());
        settle();
        assertTrue(inGallery(a));
        // The dialog closes itself once the export is done.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // Exactly one report for one export.
        assertEquals(1, done[0]);
    }

    @Test
    public void aScreenClosedWithADialogOpenClosesIt() {
        // Built here without started(), so the test closes it itself before checking the dialog.
        ActivityController<SearchActivity> screen = Robolectric.buildActivity(SearchActivity.class).setup();
        ConfirmDialog dialog = new ConfirmDialog(screen.get(), "Title", "Message", null);
        dialog.show();
        // Closing destroys the screen while the dialog is still showing.
        screen.close();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void trashKeepsFilesForTheKeepDaysOnly() throws Exception {
        ImageManager m = ImageManager.getInstance();
        ImageEntity a = media(camera, "a.jpg", 10, NOON);
        m.moveToTrash(Arrays.asList(a));
        // Constants.trashKeepDays is the static value deleteExpiredImages reads; -1 deletes
        // nothing, and so does 30 for a file trashed just now.
        Constants.trashKeepDays = -1;
        assertEquals(0, m.deleteExpiredImages());
        Constants.trashKeepDays = 30;
        assertEquals(0, m.deleteExpiredImages());
        Constants.trashKeepDays = 0;
        // With zero keep days even the fresh item counts as expired: one deleted.
        assertEquals(1, m.deleteExpiredImages());
        assertEquals(0, m.getTrashImages().size());
        assertFalse(new File(a.getPath()).exists());
    }
}
