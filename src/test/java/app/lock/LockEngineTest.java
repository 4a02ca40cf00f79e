/*
 * Drives the app lock end to end under Robolectric. A locked app comes to the front through an
 * accessibility event or a usage-stats event, and the lock service shows an overlay window. The
 * test then types PINs or draws patterns on that overlay to check unlocking, re-lock modes,
 * intruder photos and alarms. Setup installs a fake package, marks it locked and saves PIN 1234,
 * and the engine's singletons are reset before and after each test so that no state crosses
 * between tests. Helpers find the overlay among the window manager's views, search view trees by
 * type and text, and advance the main looper's clock so that delays the engine posts have run.
 */
package app.lock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AppOpsManager;
import android.net.Uri;
import android.speech.tts.TextToSpeech;
import android.app.Application;
import android.app.usage.UsageEvents;
import android.app.usage.UsageStatsManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.drawable.ColorDrawable;
import android.os.PowerManager;
import android.provider.Settings;
import android.hardware.Camera;
import android.media.MediaPlayer;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.accessibility.AccessibilityEvent;
import android.widget.CompoundButton;
import android.widget.NumberPicker;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.test.core.app.ApplicationProvider;

import com.prisario.lock.activity.AlertInIncorrectActivity;
import com.prisario.lock.activity.AnonymousAccessActivity;
import com.prisario.lock.activity.FingerprintTransparentActivity;
import com.prisario.lock.activity.ImageLookActivity;
import com.prisario.lock.activity.LockActivity;
import com.prisario.lock.activity.MainActivity;
import com.prisario.lock.module.service.CustomAccessibilityService;
import com.prisario.lock.module.service.LockService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowFingerprintManager;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowSurfaceView;

import java.io.File;
import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.ArrayList;
import java.util.Locale;
import java.util.List;

import app.applock.AppLockPreferences;
import app.applock.LockThemeManager;
import database.LockDatabase;
import entity.AppInfo2;
import fingerprint.FingerprintManager;
import lockview.PatternViewer;
import locker.app.safe.applocker.R;
import manager.AlertInIncorrectManager;
import model.FileItem;
import testutil.AppTestSupport;

/**
 * The lock engine, the intruder photo and the alarm, each driven from a locked app coming to the
 * front; then the rules they rest on.
 */
@RunWith(RobolectricTestRunner.class)
public class LockEngineTest {
    /**
     * PKG is the locked app; HOME stands for any other, unlocked app coming to the front.
     */
    private static final String PKG = "com.example.chat";
    private static final String HOME = "com.example.home";
    private Application app;

    /** The engine's singletons outlive a test: each test starts them afresh and leaves none behind. */
    @After
    public void resetEngine() throws Exception {
        // setUp calls this too, so singletons left behind by another test class are cleared as
        // well as those of this test.
        AppTestSupport.resetSingletons(LockManager.class, LockScreenController.class, LockDatabase.class,
                FingerprintManager.class, AlertInIncorrectManager.class, VoiceAlertManager.class);
    }

    @Before
    public void setUp() throws Exception {
        resetEngine();
        app = ApplicationProvider.getApplicationContext();
        // 1234 is the right PIN in every test. The password model is set to 1000 here, and the
        // pattern test switches it to 2000 together with its own saved pattern.
        AppLockPreferences.getInstance().setSaveNumberPassword("1234");
        LockThemeManager.setPasswordModel(1000);
        // Overlay permission is granted so that the lock can add its window of overlay type.
        ShadowSettings.setCanDrawOverlays(true);
        // The app's screens stand on the gallery base, which wants storage and all-files access.
        AppTestSupport.externalStorage(app);
        // A minimal installed package with a label and a main activity. The label Chat is what the
        // photo list, the viewer and the intruder tip show later.
        PackageInfo info = new PackageInfo();
        info.packageName = PKG;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = PKG;
        info.applicationInfo.nonLocalizedLabel = "Chat";
        shadowOf(app.getPackageManager()).installPackage(info);
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(new ComponentName(PKG, PKG + ".MainActivity"));
        // Marks the package as locked, with a blank ColorDrawable as its icon.
        LockManager.getInstance().lockApp(new AppInfo2("Chat", PKG, new ColorDrawable()));
    }

    private static void idle(long ms) {
        ShadowLooper.idleMainLooper(ms, java.util.concurrent.TimeUnit.MILLISECONDS);
    }

    /**
     * Every root view added to the window manager, as Robolectric's shadow records them.
     */
    private List<View> windows() {
        return ((ShadowWindowManagerImpl) Shadow.extract(app.getSystemService(WindowManager.class))).getViews();
    }

    /**
     * The lock overlay is told apart from other windows by its application-overlay type and the
     * password view inside it; null means no lock is showing.
     */
    private View overlay() {
        for (View v : windows()) {
            if (((WindowManager.LayoutParams) v.getLayoutParams()).type == WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
                    && v.findViewById(R.id.password_operation_view) != null) {
                return v;
            }
        }
        return null;
    }

    /**
     * Builds the window-state-changed event that the accessibility service receives when an app's
     * screen comes up.
     */
    private static AccessibilityEvent window(String pkg, String cls) {
        AccessibilityEvent e = AccessibilityEvent.obtain(AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED);
        e.setPackageName(pkg);
        e.setClassName(cls);
        return e;
    }

    /** Taps the number keys of the view's pad. */
    private static void type(View root, String pin) {
        // Each digit's key is found by its text, so the pad's arrangement does not matter. The
        // idle afterwards lets the entry be checked.
        for (char c : pin.toCharArray()) {
            find(root, TextView.class, String.valueOf(c)).performClick();
        }
        idle(0);
    }

    /** The lock service as the system creates it, and the accessibility service it relies on. */
    private CustomAccessibilityService services() {
        // The lock service is only created, and then the accessibility service is created and
        // bound.
        Robolectric.buildService(LockService.class).create();
        return Robolectric.setupService(CustomAccessibilityService.class);
    }

    /** An app comes to the front, as usage stats report it to the service's monitor. */
    private void front(String pkg) {
        UsageStatsManager usage = app.getSystemService(UsageStatsManager.class);
        // The event is stamped with the wall clock, because the monitor queries by wall time.
        shadowOf(usage).addEvent(pkg, System.currentTimeMillis(), UsageEvents.Event.ACTIVITY_RESUMED);
        // The monitor asks for the events up to the wall clock's now (end excluded), which the
        // looper's clock does not move.
        try {
            // Two milliseconds of real sleep put the event strictly before the end of the
            // monitor's query range.
            Thread.sleep(2);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
        // Advances the looper so that the monitor's scheduled work picks up the event.
        idle(400);
    }

    private void broadcast(String action) {
        app.sendBroadcast(new Intent(action));
        idle(0);
    }

    /**
     * Searches depth first and returns the first view of the type whose text equals the given
     * text, or the first of the type alone when text is null.
     */
    private static <T extends View> T find(View v, Class<T> type, String text) {
        if (type.isInstance(v) && (text == null || v instanceof TextView && text.contentEquals(((TextView) v).getText()))) {
            return type.cast(v);
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                T t = find(((ViewGroup) v).getChildAt(i), type, text);
                if (t != null) {
                    return t;
                }
            }
        }
        return null;
    }

    /** Taps v, or the row holding it that takes the tap. */
    private static void tap(View v) {
        // A text inside a list row usually takes no tap itself; the row that holds it does.
        while (!v.hasOnClickListeners()) {
            v = (View) v.getParent();
        }
        v.performClick();
    }

    /** Taps the row of the latest popup that shows text. */
    private void pick(String text) {
        // Taps the row with this text in the application's latest popup, then gives the popup 400
        // ms to react.
        tap(find(shadowOf(app).getLatestPopupWindow().getContentView(), TextView.class, text));
        idle(400);
    }

    /**
     * Adds the cells to the pattern grid in order and finishes the pattern, as drawing it would.
     */
    private void draw(View root, int... cells) {
        PatternViewer grid = find(root, PatternViewer.class, null);
        for (int c : cells) {
            grid.addCell(c);
        }
        grid.finishPattern();
        idle(0);
    }

    @Test
    public void accessibilityWindow_bringsOverlay_wrongPinKeepsIt_rightPinUnlocks() {
        CustomAccessibilityService a11y = services();
        // The locked app's main activity coming up brings the overlay at once, and the transparent
        // fingerprint screen is started alongside it.
        a11y.onAccessibilityEvent(window(PKG, PKG + ".MainActivity"));
        idle(0);
        View lock = overlay();
        assertNotNull(lock);
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(FingerprintTransparentActivity.class.getName(), next.getComponent().getClassName());
        // A wrong PIN leaves the overlay in place, and 700 ms lets the handling of the wrong entry
        // finish before the next attempt.
        type(lock, "1111");
        idle(700);
        assertNotNull(overlay());
        type(lock, "1234");
        idle(100);
        assertNull(overlay());
    }

    @Test
    public void usageStatsMonitor_patternUnlocks_andEachTimeModeLocksOnReturn() {
        // Pattern 01258 is saved. Drawing 0, 1, 2, 5 misses the last cell and fails, while the
        // full 0, 1, 2, 5, 8 unlocks.
        AppLockPreferences.getInstance().setSavePatternPassword("01258");
        LockThemeManager.setPasswordModel(2000);
        services();
        front(PKG);
        View lock = overlay();
        assertNotNull(lock);
        draw(lock, 0, 1, 2, 5);
        idle(700);
        assertNotNull(overlay());
        draw(lock, 0, 1, 2, 5, 8);
        assertNull(overlay());
        // In the default each-time mode, leaving for another app and coming back locks the app
        // again.
        front(HOME);
        assertNull(overlay());
        front(PKG);
        assertNotNull(overlay());
    }

    @Test
    public void fingerprintUnlocksFromTheTransparentScreen() {
        // The platform fingerprint sensor is faked as present and enrolled, and the app's
        // fingerprint preference is turned on.
        ShadowFingerprintManager sensor = Shadow.extract(app.getSystemService(android.hardware.fingerprint.FingerprintManager.class));
        sensor.setIsHardwareDetected(true);
        sensor.setHasEnrolledFingerprints(true);
        AppLockPreferences.getInstance().putBoolean("save_fingerprint_model", true);
        services();
        front(PKG);
        assertNotNull(overlay());
        Intent next = shadowOf(app).getNextStartedActivity();
        // The screen is built from the very intent the lock started, so it carries whatever the
        // lock put in it.
        ActivityController<FingerprintTransparentActivity> controller = Robolectric.buildActivity(FingerprintTransparentActivity.class, next).setup();
        FingerprintTransparentActivity screen = controller.get();
        idle(300);
        assertTrue(FingerprintManager.getInstance().isListening());
        // A failed match keeps the overlay. A success removes it and finishes the transparent
        // screen.
        sensor.authenticationFails();
        idle(0);
        assertNotNull(overlay());
        sensor.authenticationSucceeds();
        idle(0);
        assertNull(overlay());
        assertTrue(screen.isFinishing());
        // The system then destroys the closed screen.
        controller.pause().stop().destroy();
    }

    @Test
    public void relockAfterScreenOff_setFromTheLockScreen() {
        services();
        front(PKG);
        View lock = overlay();
        // The overlay's re-lock settings button opens a popup, and choosing the screen-off option
        // sets lock type 1.
        lock.findViewById(R.id.re_lock_settings).performClick();
        pick(app.getString(R.string.setting_re_lock_after_screen));
        assertEquals(1, LockManager.getInstance().getLockType());
        type(lock, "1234");
        assertNull(overlay());
        // After unlocking in this mode, leaving and coming back does not lock again.
        front(HOME);
        front(PKG);
        assertNull(overlay());
        // Only a screen-off followed by a screen-on brings the lock back the next time the app is
        // checked.
        broadcast(Intent.ACTION_SCREEN_OFF);
        broadcast(Intent.ACTION_SCREEN_ON);
        idle(400);
        assertNotNull(overlay());
    }

    @Test
    public void relockAfterMinutes_setFromTheLockScreen() {
        services();
        front(PKG);
        View lock = overlay();
        lock.findViewById(R.id.re_lock_settings).performClick();
        // Custom time opens a minutes picker; choosing 2 minutes gives lock type 2 and a delay of
        // 120 seconds.
        pick(app.getString(R.string.setting_custom_time));
        android.app.Dialog picker = ShadowDialog.getLatestDialog();
        ((NumberPicker) picker.findViewById(R.id.d4_minutes)).setValue(2);
        picker.findViewById(R.id.common_dialog_positive).performClick();
        assertEquals(2, LockManager.getInstance().getLockType());
        assertEquals(120, LockManager.getInstance().getRelockDelay());
        type(lock, "1234");
        assertNull(overlay());
        front(HOME);
        // After 60 s away the app opens without a lock. The second wait is only 61 s, yet the lock
        // returns, so the delay runs from the first leave or the unlock (about 60 + 61 s plus the
        // small idles, more than 120 s) rather than from the latest leave.
        idle(60_000);
        front(PKG);
        assertNull(overlay());
        front(HOME);
        idle(61_000);
        front(PKG);
        assertNotNull(overlay());
    }

    @Test
    public void ownScreensLockAgainAfterScreenOff() {
        // Covers the app's own screens, which must show the lock screen when they resume after a
        // screen-off.
        services();
        ActivityController<AnonymousAccessActivity> host = Robolectric.buildActivity(AnonymousAccessActivity.class).setup();
        // Opening the screen for the first time starts nothing.
        assertNull(shadowOf(app).getNextStartedActivity());
        broadcast(Intent.ACTION_SCREEN_OFF);
        // Stopping and restarting the activity stands for the screen coming back on with it in
        // front.
        host.pause().stop();
        host.restart().start().resume();
        Intent next = shadowOf(host.get()).getNextStartedActivity();
        assertEquals(LockActivity.class.getName(), next.getComponent().getClassName());
        ActivityController<LockActivity> lockScreen = Robolectric.buildActivity(LockActivity.class, next).setup();
        // The lock activity uses the same pad. A wrong PIN keeps it open, and the right one
        // finishes it and clears the screen-locked flag.
        type(lockScreen.get().getWindow().getDecorView(), "9999");
        idle(700);
        assertFalse(lockScreen.get().isFinishing());
        type(lockScreen.get().getWindow().getDecorView(), "1234");
        assertTrue(lockScreen.get().isFinishing());
        assertFalse(LockManager.getInstance().isScreenLocked());
    }

    /** The device's cameras, by id, each with its facing. */
    private static void cameras(int... facings) {
        // Replaces the shadow's camera list. Ids follow the argument order, and each camera gets
        // orientation 270.
        ShadowCamera.clearCameraInfo();
        for (int id = 0; id < facings.length; id++) {
            Camera.CameraInfo info = new Camera.CameraInfo();
            info.facing = facings[id];
            info.orientation = 270;
            ShadowCamera.addCameraInfo(id, info);
        }
    }

    /**
     * Reads a non-public field by reflection from the given declaring class, which is how the test
     * reaches the lock's capture object and its camera.
     */
    private static Object field(Object owner, Class<?> type, String name) throws Exception {
        Field f = type.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(owner);
    }

    /** The system creates the lock's camera surface (Robolectric never does on its own). */
    private static void surfaceReady(View lock) {
        // A visible surface means the lock chose to show its camera preview.
        SurfaceView surface = lock.findViewById(R.id.password_camera);
        assertEquals(View.VISIBLE, surface.getVisibility());
        ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(surface).getFakeSurfaceHolder();
        // Calling surfaceCreated on every registered callback stands for the system creating the
        // surface.
        for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
            callback.surfaceCreated(holder);
        }
    }

    private static List<FileItem> waitForPhotos() throws InterruptedException {
        // Polls the database every 25 ms for up to 200 tries (about five seconds) until a photo
        // row appears, then idles the looper for posted updates.
        for (int i = 0; i < 200 && LockDatabase.getInstance().getFiles().isEmpty(); i++) {
            Thread.sleep(25);
        }
        idle(0);
        return LockDatabase.getInstance().getFiles();
    }

    @Test
    public void wrongAttemptsAtTheSetCount_takeAPhoto_listedShownAndDeleted() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        cameras(Camera.CameraInfo.CAMERA_FACING_BACK, Camera.CameraInfo.CAMERA_FACING_FRONT);
        ActivityController<AnonymousAccessActivity> list = Robolectric.buildActivity(AnonymousAccessActivity.class,
                new Intent(app, AnonymousAccessActivity.class)).setup();
        ((CompoundButton) list.get().findViewById(R.id.d4_switch)).performClick();
        // With the photo switch turned on, the times dialog sets the attempt count to 2, and the
        // label must then end with that formatted count.
        list.get().findViewById(R.id.d4_times).performClick();
        idle(0);
        DialogFragment times = (DialogFragment) list.get().getSupportFragmentManager().findFragmentByTag("TimesSettingDialog");
        times.getDialog().findViewById(R.id.times_2).performClick();
        times.getDialog().findViewById(R.id.ok).performClick();
        idle(0);
        assertTrue(((TextView) list.get().findViewById(R.id.d4_times)).getText().toString().endsWith(app.getString(R.string.anonymous_times, 2)));
        // The list screen is stopped but kept, so it can be resumed after the photo is taken.
        list.pause().stop();

        services();
        front(PKG);
        View lock = overlay();
        surfaceReady(lock);
        type(lock, "1111");
        idle(700);
        Object capture = field(LockScreenController.getInstance(), LockScreenController.class, "photoCapture");
        // One wrong entry is below the count of 2 and opens no camera; the second entry reaches
        // the count and opens one.
        assertNull(field(capture, PhotoCapture.class, "camera"));
        type(lock, "2222");
        Camera camera = (Camera) field(capture, PhotoCapture.class, "camera");
        // The back camera is id 0 and the front camera is id 1, so opening id 1 shows that the
        // front camera is chosen.
        assertEquals(1, ShadowCamera.getLastOpenedCameraId());
        // The camera delivers its JPEG to the callback the lock asked for.
        ((Camera.PictureCallback) field(camera, Camera.class, "mJpegCallback")).onPictureTaken(new byte[]{(byte) 0xFF, (byte) 0xD8, 1, 2}, camera);
        List<FileItem> photos = waitForPhotos();
        assertEquals(1, photos.size());
        assertEquals(PKG, photos.get(0).getPackageName());
        File photo = new File(photos.get(0).getPath());
        // The saved file holds exactly the four bytes delivered.
        assertEquals(4, photo.length());

        list.restart().start().resume();
        RecyclerView rows = list.get().findViewById(R.id.d4_list);
        layout(rows);
        View row = rows.getChildAt(0);
        assertEquals("Chat", ((TextView) row.findViewById(R.id.name)).getText().toString());
        // The row shows the file's modified time in MM/dd/yyyy HH:mm, formatted in the default
        // locale.
        assertEquals(new SimpleDateFormat("MM/dd/yyyy HH:mm", Locale.getDefault()).format(new Date(photo.lastModified())),
                ((TextView) row.findViewById(R.id.time)).getText().toString());
        row.performClick();
        Intent look = shadowOf(list.get()).getNextStartedActivity();
        ActivityController<ImageLookActivity> viewer = Robolectric.buildActivity(ImageLookActivity.class, look).setup();
        RecyclerView pages = viewer.get().findViewById(R.id.recycler_view);
        layout(pages);
        assertEquals("Chat", ((TextView) pages.getChildAt(0).findViewById(R.id.name)).getText().toString());
        // Deleting from the viewer's menu and confirming removes both the file and its database
        // row, then closes the viewer.
        shadowOf(viewer.get()).clickMenuItem(R.id.delete);
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm).performClick();
        idle(0);
        assertFalse(photo.exists());
        assertTrue(LockDatabase.getInstance().getFiles().isEmpty());
        assertTrue(viewer.get().isFinishing());
    }

    @Test
    public void intruderTip_afterWrongAttemptsWithoutPhotos_offersToTurnThemOn() {
        services();
        front(PKG);
        View lock = overlay();
        // Three wrong PINs while intruder photos are off record the package for the camera tip.
        for (String pin : new String[]{"1111", "2222", "3333"}) {
            type(lock, pin);
            idle(700);
        }
        assertEquals(PKG, AppLockPreferences.getInstance().getIntruderCameraTipPackage());
        front(HOME);
        // The owner opens the app on a device with every grant the lock asks for, and unlocks it.
        shadowOf(app.getSystemService(AppOpsManager.class)).setMode(AppOpsManager.OPSTR_GET_USAGE_STATS,
                app.getApplicationInfo().uid, app.getPackageName(), AppOpsManager.MODE_ALLOWED);
        // Usage access, the accessibility service, the battery exemption and the manufacturer are
        // all set, so the main screen finds every grant in place.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES,
                new ComponentName(app, CustomAccessibilityService.class).flattenToString());
        shadowOf(app.getSystemService(PowerManager.class)).setIgnoringBatteryOptimizations(app.getPackageName(), true);
        ShadowBuild.setManufacturer("Google");
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity home = main.get();
        Intent next = shadowOf(home).getNextStartedActivity();
        // The main screen may start other activities first, so intents are skipped until the lock
        // screen's intent appears.
        while (!LockActivity.class.getName().equals(next.getComponent().getClassName())) {
            next = shadowOf(home).getNextStartedActivity();
        }
        LockActivity lockScreen = Robolectric.buildActivity(LockActivity.class, next).setup().get();
        type(lockScreen.getWindow().getDecorView(), "1234");
        assertTrue(lockScreen.isFinishing());
        // Pausing and resuming the main screen after unlocking, followed by a second of looper
        // time, brings up the intruder tip dialog.
        main.pause().resume();
        idle(1000);
        DialogFragment tip = (DialogFragment) home.getSupportFragmentManager().findFragmentByTag("IntruderCameraDialog");
        assertNotNull(tip);
        TextView message = tip.getDialog().findViewById(R.id.message);
        assertTrue(message.getText().toString().startsWith("Someone tried to open Chat at "));
        // Confirming opens the intruder photo screen. With camera permission granted, building
        // that screen turns the photo setting on.
        tip.getDialog().findViewById(R.id.dialog_bottom_button_confirm).performClick();
        next = shadowOf(home).getNextStartedActivity();
        assertEquals(AnonymousAccessActivity.class.getName(), next.getComponent().getClassName());
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        Robolectric.buildActivity(AnonymousAccessActivity.class, next).setup();
        assertTrue(AppLockPreferences.getInstance().getBoolean("save_anonymous_status", false));
    }

    private static void layout(View list) {
        // An exact 1000 by 2000 measure and layout make the RecyclerView bind its visible rows.
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1000, 2000);
    }

    @Test
    public void alertOnWithAToneAndACount_theAlarmPlaysWhenTheCountIsReached() {
        // The device's alarm tones, as the media store lists them to RingtoneManager.
        AppTestSupport.mediaStore();
        List<MediaPlayer> players = new ArrayList<>();
        // Records every MediaPlayer in creation order: the first is the preview, the second the
        // alarm.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        String siren = AlertInIncorrectManager.getInstance().getSound(1).getPath();
        assertEquals("Siren", AlertInIncorrectManager.getInstance().getSound(1).getName());
        // The tone is given a 3000 ms duration and no preparation delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, Uri.parse(siren)), new ShadowMediaPlayer.MediaInfo(3000, 0));

        AlertInIncorrectActivity screen = Robolectric.buildActivity(AlertInIncorrectActivity.class,
                new Intent(app, AlertInIncorrectActivity.class)).setup().get();
        screen.findViewById(R.id.alert_in_incorrect_layout).performClick();
        RecyclerView sounds = screen.findViewById(R.id.recycler_view);
        layout(sounds);
        // Two tones are listed. Tapping Siren selects index 1 and starts a preview of it.
        assertEquals(2, sounds.getChildCount());
        tap(find(sounds, TextView.class, "Siren"));
        assertEquals(1, AlertInIncorrectManager.getInstance().getSelectedIndex());
        ShadowMediaPlayer preview = shadowOf(players.get(0));
        assertEquals(DataSource.toDataSource(app, Uri.parse(siren)), preview.getDataSource());
        assertEquals(ShadowMediaPlayer.State.STARTED, preview.getState());
        screen.findViewById(R.id.alert_times_layout).performClick();
        idle(0);
        DialogFragment times = (DialogFragment) screen.getSupportFragmentManager().findFragmentByTag("AlarmTimesDialog");
        times.getDialog().findViewById(R.id.times_2).performClick();
        times.getDialog().findViewById(R.id.ok).performClick();
        idle(0);
        assertEquals(app.getString(R.string.anonymous_times, 2), ((TextView) screen.findViewById(R.id.alert_times)).getText().toString());
        // Saving finishes the screen, and 3500 ms of looper time passes the tone's 3000 ms length.
        screen.findViewById(R.id.save).performClick();
        assertTrue(screen.isFinishing());
        idle(3500);

        services();
        front(PKG);
        View lock = overlay();
        type(lock, "1111");
        idle(700);
        // One wrong entry, below the count of 2, creates no new player.
        assertEquals(1, players.size());
        type(lock, "2222");
        // At the second wrong entry, a new looping player plays the same tone. The right PIN then
        // ends it.
        ShadowMediaPlayer alarm = shadowOf(players.get(1));
        assertEquals(DataSource.toDataSource(app, Uri.parse(siren)), alarm.getDataSource());
        assertEquals(ShadowMediaPlayer.State.STARTED, alarm.getState());
        assertTrue(players.get(1).isLooping());
        idle(700);
        type(lock, "1234");
        assertEquals(ShadowMediaPlayer.State.END, alarm.getState());
    }

    @Test
    public void voiceInsteadOfTheTone_chosenInTheVoiceDialog_isSpokenAtTheCount() {
        AlertInIncorrectActivity screen = Robolectric.buildActivity(AlertInIncorrectActivity.class,
                new Intent(app, AlertInIncorrectActivity.class)).setup().get();
        screen.findViewById(R.id.alert_in_incorrect_layout).performClick();
        // The voice option opens a popup. Choosing the female voice stores it and turns the voice
        // alert on.
        screen.findViewById(R.id.voice_alert_layout).performClick();
        View voices = shadowOf(app).getLatestPopupWindow().getContentView();
        voices.findViewById(R.id.female_voice_layout).performClick();
        assertEquals("Female", AppLockPreferences.getInstance().getVoiceAlertSex());
        assertTrue(AppLockPreferences.getInstance().isVoiceAlertEnabled());

        services();
        front(PKG);
        View lock = overlay();
        for (String pin : new String[]{"1111", "2222", "3333"}) {
            type(lock, pin);
            idle(700);
        }
        // No voice clip ships, so the system's speech engine speaks once it is bound.
        TextToSpeech speech = ShadowTextToSpeech.getLastTextToSpeechInstance();
        // Robolectric's shadow does not call the init listener itself, so the test reports
        // success, after which the alert text is the last text spoken.
        shadowOf(speech).getOnInitListener().onInit(TextToSpeech.SUCCESS);
        assertEquals(app.getString(R.string.voice_alert_text), shadowOf(speech).getLastSpokenText());
    }

    // ---- rules of the lock engine ----

    @Test
    public void eachTimeMode_movingBetweenScreensOfTheUnlockedApp_doesNotLockAgain() {
        CustomAccessibilityService a11y = services();
        // A second activity of the same app is registered so that its window counts as one of the
        // app's activities.
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(new ComponentName(PKG, PKG + ".DetailActivity"));
        a11y.onAccessibilityEvent(window(PKG, PKG + ".MainActivity"));
        idle(0);
        type(overlay(), "1234");
        // Moving to another screen of the unlocked app does not lock it again.
        a11y.onAccessibilityEvent(window(PKG, PKG + ".DetailActivity"));
        idle(0);
        assertNull(overlay());
        // A window that is no activity (a dialog, the keyboard) is no switch either.
        a11y.onAccessibilityEvent(window(HOME, "android.widget.FrameLayout"));
        a11y.onAccessibilityEvent(window(PKG, PKG + ".MainActivity"));
        idle(0);
        assertNull(overlay());
    }

    @Test
    public void lockingOff_orAnAppNotLocked_showsNothing() {
        services();
        // An app that is not locked shows nothing, and with locking turned off even the locked app
        // shows nothing.
        front("com.example.other");
        assertNull(overlay());
        LockManager.getInstance().setLockEnabled(false);
        front(PKG);
        assertNull(overlay());
    }

    @Test
    public void intruderPhoto_usesTheFrontCamera_whateverItsId_andTwoWithinASecondKeepTwoFiles() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        cameras(Camera.CameraInfo.CAMERA_FACING_FRONT);
        // Photos are on and the capture count is 1, so the first wrong PIN opens the camera.
        AppLockPreferences.getInstance().putBoolean("save_anonymous_status", true);
        LockScreenController.getInstance().setCaptureErrorCount(1);
        services();
        front(PKG);
        View lock = overlay();
        surfaceReady(lock);
        type(lock, "1111");
        Camera camera = (Camera) field(field(LockScreenController.getInstance(), LockScreenController.class, "photoCapture"), PhotoCapture.class, "camera");
        // The only camera, front-facing, has id 0 and is the one opened.
        assertEquals(0, ShadowCamera.getLastOpenedCameraId());
        // Two photos within one second keep two files.
        Camera.PictureCallback jpeg = (Camera.PictureCallback) field(camera, Camera.class, "mJpegCallback");
        jpeg.onPictureTaken(new byte[]{(byte) 0xFF, (byte) 0xD8, 1}, camera);
        // Each save runs on a pool and is awaited before the next. Both files exist afterwards, so
        // a second photo within the same second does not overwrite the first.
        AppTestSupport.waitForPool();
        jpeg.onPictureTaken(new byte[]{(byte) 0xFF, (byte) 0xD8, 2}, camera);
        AppTestSupport.waitForPool();
        List<FileItem> photos = LockDatabase.getInstance().getFiles();
        assertEquals(2, photos.size());
        assertTrue(new File(photos.get(0).getPath()).exists() && new File(photos.get(1).getPath()).exists());
    }
}
