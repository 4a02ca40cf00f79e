/*
 * Robolectric tests that drive the lock app from its real entry points: the welcome-to-main
 * handoff, the search screen, a package-added broadcast, the lock service and the boot broadcast.
 * The later tests then check the rules those flows rely on. setUp installs a fixed set of fake
 * packages through the shadow package manager before any screen loads its app list. Every activity
 * or service a test builds is recorded so that tearDown can close it. The engine singletons are
 * reset both before and after each test. Helpers find list rows by their visible label, detect the
 * lock overlay among the window manager's views, and settle the main looper so posted work has run
 * before each assertion.
 */
package app.lock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AppOpsManager;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Looper;
import android.os.PowerManager;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.test.core.app.ApplicationProvider;

import com.google.android.material.tabs.TabLayout;
import com.prisario.lock.activity.MainActivity;
import com.prisario.lock.activity.SearchActivity;
import com.prisario.lock.activity.WelcomeActivity;
import com.prisario.lock.activity.base.BaseLockActivity;
import com.prisario.lock.module.service.LockService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import app.applist.ui.AdvancedAppFragment;
import app.applist.ui.MainFragment;
import app.applock.AppLockPreferences;
import app.applock.LockThemeManager;
import app.applock.NotificationHelper;
import app.applock.SettingsActivityMatcher;
import app.lock.dialog.ConfirmUnlockDialog;
import database.LockDatabase;
import entity.AppInfo2;
import locker.app.safe.applocker.R;
import testutil.AppTestSupport;

/**
 * The lock engine's advanced targets, the app search, the new-app prompt and the lock service,
 * each driven from its start; then the rules they rest on.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp")
public class LockTargetsTest {
    private Application app;
    /**
     * Every activity controller built by a test goes here so tearDown can pause, stop and destroy
     * it. A test that destroys one itself must also remove it, so it is not driven through its
     * lifecycle a second time.
     */
    private final List<ActivityController<?>> controllers = new ArrayList<>();
    /**
     * Services recorded here are destroyed in tearDown. A test that destroys its service itself
     * does not add it here.
     */
    private final List<ServiceController<?>> services = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        app = ApplicationProvider.getApplicationContext();
        // A device has shared storage (the gallery base asks Environment.isExternalStorageManager()).
        ShadowEnvironment.addExternalDir("sdcard");
        // The reset runs here as well as in tearDown, so even the first test in a run starts with
        // empty engine singletons.
        resetEngine();
        // The bypass flag is static and would otherwise carry over from whichever test last set
        // it.
        BaseLockActivity.setBypassLock(false);
        // These two lines clear the matcher's static state so it resolves the settings activity
        // again against the packages installed below, not against a previous test's package
        // manager.
        SettingsActivityMatcher.needsResolve = true;
        SettingsActivityMatcher.settingsResolveInfo = null;
        // A device's stock apps: Settings (with its app-details page), Play Store, the uninstaller.
        install("com.android.settings", "Settings", ApplicationInfo.FLAG_SYSTEM);
        // The app-details filter (action APPLICATION_DETAILS_SETTINGS, scheme "package") is what
        // the tests expect Settings' InstalledAppDetails screen to be recognised by as the app
        // info page target.
        activity("com.android.settings", ".applications.InstalledAppDetails", "android.settings.APPLICATION_DETAILS_SETTINGS", Intent.CATEGORY_DEFAULT, "package");
        install("com.android.vending", "Play Store", ApplicationInfo.FLAG_SYSTEM);
        // Two ordinary apps with no flags. Search lists them alongside the system apps that have
        // launcher activities: My Camera, Notes, the store, Settings.
        install("com.example.camera", "My Camera", 0);
        install("com.example.notes", "Notes", 0);
        install("com.android.packageinstaller", "Package installer", ApplicationInfo.FLAG_SYSTEM);
        // The uninstaller gets only this ACTION_DELETE filter and no launcher entry. It backs the
        // "Prevent uninstall" row, which locks under the installer's own package name, and it
        // never appears in search results.
        activity("com.android.packageinstaller", ".UninstallerActivity", Intent.ACTION_DELETE, Intent.CATEGORY_DEFAULT, "package");
        // The PIN that typePin must enter to pass the overlay in the recent-apps and auto-sync
        // test.
        AppLockPreferences.getInstance().setSaveNumberPassword("1234");
        // A fresh install: usage access is not granted (Robolectric answers "allowed" otherwise).
        setUsageAccess(AppOpsManager.MODE_DEFAULT);
    }

    /** The engine's singletons outlive a test: each test starts them afresh and leaves none behind. */
    private static void resetEngine() throws ReflectiveOperationException {
        AppTestSupport.resetSingletons(LockManager.class, LockDatabase.class, LockSettingsManager.class, LockScreenController.class);
    }

    @After
    public void tearDown() throws ReflectiveOperationException {
        for (ServiceController<?> c : services) {
            c.destroy();
        }
        for (ActivityController<?> c : controllers) {
            c.pause().stop().destroy();
        }
        LockDatabase.getInstance().close();
        resetEngine();
        BaseLockActivity.setBypassLock(false);
    }

    /**
     * Both usage access and overlay permission are needed. Tests that skip this call see the
     * permission guard instead of an immediate lock.
     */
    private void grantLockPermissions() {
        setUsageAccess(AppOpsManager.MODE_ALLOWED);
        ShadowSettings.setCanDrawOverlays(true);
    }

    private void setUsageAccess(int mode) {
        // The app op is set per application. setUp starts it at MODE_DEFAULT because Robolectric
        // would otherwise report access as allowed.
        AppTestSupport.setOp(app, AppOpsManager.OPSTR_GET_USAGE_STATS, mode);
    }

    /** Installs a package; any but the uninstaller gets a launcher activity. */
    private void install(String pkg, String label, int flags) {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        // nonLocalizedLabel is the text that rows display and that rowNames and row match against.
        info.applicationInfo.nonLocalizedLabel = label;
        info.applicationInfo.flags = flags;
        shadowOf(app.getPackageManager()).installPackage(info);
        // Any package whose name ends in "packageinstaller" gets no launcher activity. So the
        // installer stays out of the app list and search, yet its uninstall activity remains
        // resolvable.
        if (!pkg.endsWith("packageinstaller")) {
            activity(pkg, ".Main", Intent.ACTION_MAIN, Intent.CATEGORY_LAUNCHER, null);
        }
    }

    private void activity(String pkg, String cls, String action, String category, String scheme) {
        // The class is written relative to the package, so "com.android.settings" plus
        // ".applications.InstalledAppDetails" gives the full class name that onForegroundChanged
        // later receives.
        ComponentName component = new ComponentName(pkg, pkg + cls);
        IntentFilter filter = new IntentFilter(action);
        filter.addCategory(category);
        // Launcher and recents filters carry no data scheme. Only the app-details and uninstall
        // filters match "package:" URIs.
        if (scheme != null) {
            filter.addDataScheme(scheme);
        }
        // The component is registered first so the filter added next attaches to a known activity.
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(component);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(component, filter);
    }

    private MainActivity home() {
        // The app's own launch intent resolves to WelcomeActivity. The test then reads which
        // activity it started rather than launching MainActivity directly.
        ActivityController<WelcomeActivity> welcome = Robolectric.buildActivity(WelcomeActivity.class,
                app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())).setup();
        controllers.add(welcome);
        // Settling lets the welcome screen's posted handoff run before the started activity is
        // read.
        settle();
        Intent next = shadowOf(welcome.get()).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        // Robolectric only records started activities, so MainActivity is built here from the
        // recorded intent, which carries whatever the welcome screen put in it.
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, next).setup();
        controllers.add(main);
        settle();
        return main.get();
    }

    @Test
    public void advancedTargetsLockAndTheirScreensShowTheLock() {
        grantLockPermissions();
        MainActivity main = home();
        ((TabLayout) main.findViewById(R.id.tab_layout)).getTabAt(1).select();
        settle();
        RecyclerView list = ((MainFragment) main.getMainFragment()).getPageFragment(1).getView().findViewById(R.id.app_info_rv);
        // The expected row order is fixed: the store, Prevent uninstall, Recent apps, Settings,
        // App info page, Auto sync, USB connection.
        assertEquals(Arrays.asList("Play Store", "Prevent uninstall", "Recent apps", "Settings", "App info page", "Auto sync", "USB connection"), rowNames(list));

        // With both permissions granted, a tap on an unlocked row locks it at once, with no guard
        // dialog.
        for (String name : new String[]{"App info page", "USB connection", "Play Store", "Prevent uninstall"}) {
            row(list, name).performClick();
        }
        settle();
        // A row's switch reflects the stored lock state through isSelected, not through a checked
        // state.
        assertTrue(row(list, "App info page").findViewById(R.id.app_info_sw).isSelected());
        assertFalse(row(list, "Auto sync").findViewById(R.id.app_info_sw).isSelected());
        // Page targets are stored under their own keys (AppInfoPage, UsbConnection), while the
        // store and Prevent uninstall are stored under real package names.
        assertEquals(new HashSet<>(Arrays.asList("com.prisario.alg.AppInfoPage", "com.prisario.alg.UsbConnection", "com.android.vending", "com.android.packageinstaller")),
                new HashSet<>(LockDatabase.getInstance().getLockedPackages()));

        // Settings itself is unlocked here. Its app-details screen still locks, and it reports the
        // AppInfoPage key as the locked package.
        LockManager.getInstance().onForegroundChanged("com.android.settings", "com.android.settings.applications.InstalledAppDetails");
        assertEquals("com.prisario.alg.AppInfoPage", LockScreenController.getInstance().getLockedPackage());
        assertTrue(LockScreenController.getInstance().isLockActive());
        assertTrue(overlayShown());
        // The USB details screen of Settings maps to the UsbConnection key in the same way.
        LockManager.getInstance().onForegroundChanged("com.android.settings", "com.android.settings.connecteddevice.usb.UsbDetailsActivity");
        assertEquals("com.prisario.alg.UsbConnection", LockScreenController.getInstance().getLockedPackage());
        LockManager.getInstance().onForegroundChanged("com.android.packageinstaller", "com.android.packageinstaller.UninstallerActivity");
        assertEquals("com.android.packageinstaller", LockScreenController.getInstance().getLockedPackage());
        LockManager.getInstance().onForegroundChanged("com.android.vending", "com.android.vending.AssetBrowserActivity");
        assertEquals("com.android.vending", LockScreenController.getInstance().getLockedPackage());

        // Unlocking goes through the confirm dialog; the row and the store follow.
        row(list, "App info page").performClick();
        settle();
        ConfirmUnlockDialog dialog = (ConfirmUnlockDialog) main.getSupportFragmentManager().findFragmentByTag("ConfirmUnlockDialog");
        dialog.getDialog().findViewById(R.id.confirm).performClick();
        settle();
        assertFalse(row(list, "App info page").findViewById(R.id.app_info_sw).isSelected());
        assertFalse(LockDatabase.getInstance().getLockedPackages().contains("com.prisario.alg.AppInfoPage"));
    }

    @Test
    public void searchFiltersHighlightsAndLocksAResult() {
        grantLockPermissions();
        MainActivity main = home();
        // The search icon starts SearchActivity. Its recorded intent is built by hand, just as in
        // home().
        main.findViewById(R.id.search_iv_id).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        ActivityController<SearchActivity> controller = Robolectric.buildActivity(SearchActivity.class, intent).setup();
        controllers.add(controller);
        SearchActivity search = controller.get();
        RecyclerView list = search.findViewById(R.id.search_info_rv);
        // The list is read only after settling, once the posted work that fills it has run.
        settle();
        assertEquals(Arrays.asList("My Camera", "Notes", "Play Store", "Settings"), rowNames(list));

        ((EditText) search.findViewById(R.id.search_et)).setText("cam");
        settle();
        assertEquals(Arrays.asList("My Camera"), rowNames(list));
        Spanned name = (Spanned) ((TextView) row(list, "My Camera").findViewById(R.id.app_info_name)).getText();
        ForegroundColorSpan[] spans = name.getSpans(0, name.length(), ForegroundColorSpan.class);
        assertEquals(1, spans.length);
        // The single ForegroundColorSpan must carry exactly this colour value.
        assertEquals(0xff5b78ee, spans[0].getForegroundColor());
        assertEquals("Cam", name.subSequence(name.getSpanStart(spans[0]), name.getSpanEnd(spans[0])).toString());

        // With permissions granted, a tap on a search result locks the app at once, just as on the
        // advanced page.
        row(list, "My Camera").performClick();
        settle();
        assertTrue(row(list, "My Camera").findViewById(R.id.app_info_sw).isSelected());
        assertTrue(LockManager.getInstance().isLocked("com.example.camera"));
        assertEquals(Arrays.asList("com.example.camera"), LockDatabase.getInstance().getLockedPackages());

        ((EditText) search.findViewById(R.id.search_et)).setText("zzz");
        settle();
        assertEquals(0, list.getChildCount());
        assertEquals(View.VISIBLE, search.findViewById(R.id.visible_iv).getVisibility());
    }

    @Test
    public void newAppBroadcastBringsThePromptAndLockLocksIt() {
        grantLockPermissions();
        home();
        // home() starts LockService. Robolectric records the start, and the service is built here
        // from that intent so that its broadcast receiver exists.
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(LockService.class.getName(), started.getComponent().getClassName());
        // startCommand(0, 1) passes flags 0 and start id 1. Recording the controller lets tearDown
        // destroy the service.
        services.add(Robolectric.buildService(LockService.class, started).create().startCommand(0, 1));

        // The package is installed before the broadcast, so the prompt can look up the label
        // "Chat" from the URI's package.
        install("com.example.chat", "Chat", 0);
        app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.chat")));
        settle();
        Dialog prompt = ShadowDialog.getLatestDialog();
        assertTrue(prompt.isShowing());
        // The prompt text is the dialog_add_lock_remind_2 format string filled with the new app's
        // label.
        assertEquals(app.getString(R.string.dialog_add_lock_remind_2, "Chat"), ((TextView) prompt.findViewById(R.id.dialog_remind_tv)).getText().toString());
        prompt.findViewById(R.id.dialog_lock_bt).performClick();
        settle();
        assertFalse(prompt.isShowing());
        assertTrue(LockManager.getInstance().isLocked("com.example.chat"));
        assertEquals(Arrays.asList("com.example.chat"), LockDatabase.getInstance().getLockedPackages());
    }

    @Test
    public void lockServiceStartsFromHomeAndBootAndTheStoppedNoticeFollowsLocking() {
        // Locking is switched off before the home screen opens. That makes the "stopped" notice
        // appear once the service starts.
        LockManager.getInstance().setLockEnabled(false);
        home();
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(LockService.class.getName(), started.getComponent().getClassName());
        // This controller is not added to services because the test destroys it itself further
        // down.
        ServiceController<LockService> service = Robolectric.buildService(LockService.class, started).create().startCommand(0, 1);
        assertTrue(LockService.isRunning());
        assertNotNull(shadowOf(service.get()).getLastForegroundNotification());

        ShadowNotificationManager notices = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
        // The stopped notice is looked up by id 40122, the same id the notification-helper test
        // checks.
        Notification stopped = notices.getNotification(40122);
        String appName = app.getString(R.string.app_locker_name);
        assertEquals(app.getString(R.string.app_locker_has_stopped, appName), shadowOf(stopped).getContentTitle().toString());

        // Tapping the notice brings the home screen back with locking on, and the notice goes.
        Intent tap = shadowOf(stopped.contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), tap.getComponent().getClassName());
        // Opening MainActivity from that intent must turn locking back on and cancel notice 40122.
        controllers.add(Robolectric.buildActivity(MainActivity.class, tap).setup());
        assertTrue(LockManager.getInstance().isLockEnabled());
        assertNull(notices.getNotification(40122));

        service.destroy();
        assertFalse(LockService.isRunning());
        // Once the service is gone, a boot-completed broadcast must start LockService again.
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        settle();
        assertEquals(LockService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void recentAppsAndAutoSyncRowsLockTheRecentsScreenAndTheSyncSwitch() {
        grantLockPermissions();
        // The model is set before home() builds anything that reads it. typePin later looks for
        // overlay keys whose whole text is one digit.
        LockThemeManager.setPasswordModel(1000);
        // The recents activity is registered so the
        // "com.android.systemui/.recents.RecentsActivity" name below refers to a known component.
        activity("com.android.systemui", ".recents.RecentsActivity", Intent.ACTION_MAIN, Intent.CATEGORY_DEFAULT, null);
        MainActivity main = home();
        ((TabLayout) main.findViewById(R.id.tab_layout)).getTabAt(1).select();
        settle();
        RecyclerView list = ((MainFragment) main.getMainFragment()).getPageFragment(1).getView().findViewById(R.id.app_info_rv);
        // The service is only created, with no start command. Creating it is enough here for the
        // sync-switch watch the test relies on.
        services.add(Robolectric.buildService(LockService.class).create());
        ContentResolver.setMasterSyncAutomatically(true);
        // Unlocked rows: the recents screen and the switch pass.
        LockManager.getInstance().notifyPackageChanged("com.android.systemui/.recents.RecentsActivity");
        // While the Auto sync row is unlocked, turning sync off stays off and no overlay appears.
        ContentResolver.setMasterSyncAutomatically(false);
        settle();
        assertFalse(overlayShown());
        assertFalse(ContentResolver.getMasterSyncAutomatically());

        row(list, "Recent apps").performClick();
        row(list, "Auto sync").performClick();
        settle();
        // The recents screen was already the last foreground reported, so the launcher is reported
        // in between. That makes recents arrive as a fresh switch.
        LockManager.getInstance().notifyPackageChanged("com.android.launcher/.Home");
        LockManager.getInstance().notifyPackageChanged("com.android.systemui/.recents.RecentsActivity");
        // The current package is the recent key, not systemui, which is what the lock is shown
        // for.
        assertEquals("com.prisario.alg.recent", LockManager.getInstance().getCurrentPackage());
        assertTrue(overlayShown());
        // Leaving recents for the launcher removes the overlay.
        LockManager.getInstance().notifyPackageChanged("com.android.launcher/.Home");
        assertFalse(overlayShown());

        // A switch change waits for the password: a wrong one leaves the switch as it was.
        ContentResolver.setMasterSyncAutomatically(true);
        settle();
        assertFalse(ContentResolver.getMasterSyncAutomatically());
        assertEquals("com.prisario.alg.sync", LockScreenController.getInstance().getLockedPackage());
        // The wrong PIN leaves sync off. The right one, 1234 from setUp, hides the overlay and
        // applies the pending change to true.
        typePin("1111");
        assertFalse(ContentResolver.getMasterSyncAutomatically());
        typePin("1234");
        assertFalse(overlayShown());
        assertTrue(ContentResolver.getMasterSyncAutomatically());
    }

    /** Taps the digits on the lock overlay's pad. */
    private void typePin(String pin) {
        View lock = null;
        // The loop keeps the last window-manager view that contains the password view, so if
        // several windows are present the last one in the list is used.
        for (View view : ((ShadowWindowManagerImpl) Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE))).getViews()) {
            lock = view.findViewById(R.id.password_operation_view) != null ? view : lock;
        }
        for (char c : pin.toCharArray()) {
            ArrayList<View> keys = new ArrayList<>();
            // findViewsWithText matches any view whose text contains the digit, ignoring case. The
            // exact-equality check below keeps only a key labelled with that digit alone, and the
            // first such key is tapped.
            lock.findViewsWithText(keys, String.valueOf(c), View.FIND_VIEWS_WITH_TEXT);
            for (View key : keys) {
                if (((TextView) key).getText().toString().equals(String.valueOf(c))) {
                    key.performClick();
                    break;
                }
            }
        }
        // One settle after all the taps, so the PIN is checked once the last digit is in.
        settle();
    }

    // ---- the rules and branches those features rest on ----

    @Test
    public void withoutTheLockPermissionsAResultOrTargetLocksOnlyAfterTheGuards() {
        // Only the overlay is granted. Usage access stays at setUp's MODE_DEFAULT, so taps trigger
        // the guards.
        ShadowSettings.setCanDrawOverlays(true);
        MainActivity main = home();
        main.findViewById(R.id.search_iv_id).performClick();
        ActivityController<SearchActivity> controller = Robolectric.buildActivity(SearchActivity.class, shadowOf(main).getNextStartedActivity()).setup();
        controllers.add(controller);
        RecyclerView results = controller.get().findViewById(R.id.search_info_rv);
        settle();
        row(results, "Notes").performClick();
        settle();
        // The tap alone shows the guard and leaves Notes unlocked. The lock lands only once
        // passGuards completes.
        assertFalse(LockManager.getInstance().isLocked("com.example.notes"));
        passGuards(controller.get());
        assertTrue(LockManager.getInstance().isLocked("com.example.notes"));
        assertTrue(row(results, "Notes").findViewById(R.id.app_info_sw).isSelected());
        // The search screen is closed here and removed from controllers, so tearDown does not
        // close it again and the next guard dialog belongs to main.
        controller.pause().stop().destroy();
        controllers.remove(controller);

        // passGuards granted usage access, so it is revoked again to make the advanced page show
        // its guard too.
        setUsageAccess(AppOpsManager.MODE_DEFAULT);
        ((TabLayout) main.findViewById(R.id.tab_layout)).getTabAt(1).select();
        settle();
        RecyclerView targets = ((MainFragment) main.getMainFragment()).getPageFragment(1).getView().findViewById(R.id.app_info_rv);
        row(targets, "Auto sync").performClick();
        settle();
        assertFalse(LockManager.getInstance().isLocked("com.prisario.alg.sync"));
        passGuards(main);
        assertTrue(LockManager.getInstance().isLocked("com.prisario.alg.sync"));
    }

    /** The user passes the permission guard (through the usage-access page), then the keep-alive guide. */
    private void passGuards(Activity activity) {
        Dialog guard = ShadowDialog.getLatestDialog();
        assertTrue(guard.isShowing());
        guard.findViewById(R.id.dialog_bottom_button_confirm).performClick();
        // Confirming the guard opens the usage-access settings page for a result. The permission
        // is granted before that result is delivered, so the activity sees access allowed when it
        // handles the result.
        ShadowActivity.IntentForResult usage = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(android.provider.Settings.ACTION_USAGE_ACCESS_SETTINGS, usage.intent.getAction());
        grantLockPermissions();
        shadowOf(activity).receiveResult(usage.intent, Activity.RESULT_OK, null);
        settle();
        assertFalse(guard.isShowing());
        Dialog guide = ShadowDialog.getLatestDialog();
        assertTrue(guide.isShowing());
        // Battery optimisation is ignored before the guide's confirm, so the guide finds that step
        // done. Two confirm taps are needed before it closes.
        shadowOf((PowerManager) app.getSystemService(Context.POWER_SERVICE)).setIgnoringBatteryOptimizations(app.getPackageName(), true);
        guide.findViewById(R.id.dialog_bottom_button_confirm).performClick();
        settle();
        guide.findViewById(R.id.dialog_bottom_button_confirm).performClick();
        settle();
        assertFalse(guide.isShowing());
    }

    @Test
    public void settingsScreensLockOnlyUnderTheirOwnKeysAndLocksOutliveARestart() throws Exception {
        ShadowSettings.setCanDrawOverlays(true);
        List<AppInfo2> locked = new ArrayList<>();
        List<AppInfo2> unlocked = new ArrayList<>();
        // populateItems fills the two lists with the advanced targets. None are locked yet, so the
        // AppInfoPage item comes from the unlocked list.
        AdvancedAppFragment.populateItems(app, locked, unlocked);
        for (AppInfo2 item : unlocked) {
            if (item.getPackageName().equals("com.prisario.alg.AppInfoPage")) {
                LockManager.getInstance().lockApp(item);
            }
        }
        // Only LockManager is rebuilt, while LockDatabase is kept. This stands for a restart, and
        // the lock must be read back from the stored state.
        AppTestSupport.resetSingletons(LockManager.class);
        LockManager engine = LockManager.getInstance();
        assertTrue(engine.isLocked("com.prisario.alg.AppInfoPage"));
        // Neither the Settings main screen, the USB screen (its key is not locked), nor another
        // package's class named InstalledAppDetails may lock. Only Settings' own
        // InstalledAppDetails does.
        engine.onForegroundChanged("com.android.settings", "com.android.settings.Settings");
        assertFalse(LockScreenController.getInstance().isLockActive());
        engine.onForegroundChanged("com.android.settings", "com.android.settings.connecteddevice.usb.UsbDetailsActivity");
        assertFalse(LockScreenController.getInstance().isLockActive());
        engine.onForegroundChanged("com.example.notes", "com.example.notes.InstalledAppDetails");
        assertFalse(LockScreenController.getInstance().isLockActive());
        engine.onForegroundChanged("com.android.settings", "com.android.settings.applications.InstalledAppDetails");
        assertTrue(LockScreenController.getInstance().isLockActive());
        assertEquals("com.prisario.alg.AppInfoPage", LockScreenController.getInstance().getLockedPackage());
        // With Settings itself locked, all of its screens lock under its own name.
        engine.lockApp(new AppInfo2("Settings", "com.android.settings", null));
        engine.onForegroundChanged("com.android.settings", "com.android.settings.applications.InstalledAppDetails");
        assertEquals("com.android.settings", LockScreenController.getInstance().getLockedPackage());
    }

    @Test
    public void newAppPromptNeedsTheSettingAndTheOverlayAndSkipsUpdatesAndLockedApps() {
        // The service is created while no permissions are granted, so the first package-added
        // broadcast shows no prompt.
        services.add(Robolectric.buildService(LockService.class).create());
        install("com.example.chat", "Chat", 0);
        Intent added = new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.chat"));
        app.sendBroadcast(added);
        settle();
        assertEquals(0, ShadowDialog.getShownDialogs().size());

        grantLockPermissions();
        // An update (EXTRA_REPLACING) and an app that is already locked are both skipped even once
        // permissions are granted.
        app.sendBroadcast(new Intent(added).putExtra(Intent.EXTRA_REPLACING, true));
        LockManager.getInstance().lockApp(new AppInfo2("Notes", "com.example.notes", null));
        app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.notes")));
        settle();
        assertEquals(0, ShadowDialog.getShownDialogs().size());

        // The prompt's own switch turns the setting off; "Later" leaves the app unlocked.
        app.sendBroadcast(added);
        settle();
        Dialog prompt = ShadowDialog.getLatestDialog();
        // Tapping new_app_layout turns off save_new_app_lock. The read falls back to true, so
        // false here means the prompt really wrote it.
        prompt.findViewById(R.id.new_app_layout).performClick();
        assertFalse(AppLockPreferences.getInstance().getBoolean("save_new_app_lock", true));
        prompt.findViewById(R.id.dialog_later_bt).performClick();
        assertFalse(prompt.isShowing());
        assertFalse(LockManager.getInstance().isLocked("com.example.chat"));
        // With the setting now off, Maps brings no prompt, so the only dialog ever shown is still
        // the Chat prompt.
        install("com.example.maps", "Maps", 0);
        app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.maps")));
        settle();
        assertEquals(1, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void processStartSchedulesTheServiceAndTheNoticeNeedsLockingOffAndNotificationsOn() {
        // App.onCreate (the process start, as after boot) starts the service five seconds later.
        assertNull(shadowOf(app).peekNextStartedService());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals(LockService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());

        ShadowNotificationManager notices = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
        // The notice is posted only when locking is off and notifications are enabled. Each of the
        // first two calls lacks one of those conditions.
        NotificationHelper.showEnableNotification(app);
        assertNull(notices.getNotification(40122));
        LockManager.getInstance().setLockEnabled(false);
        notices.setNotificationsEnabled(false);
        NotificationHelper.showEnableNotification(app);
        assertNull(notices.getNotification(40122));
        notices.setNotificationsEnabled(true);
        NotificationHelper.showEnableNotification(app);
        assertNotNull(notices.getNotification(40122));
    }

    private boolean overlayShown() {
        // The lock overlay is recognised as any window-manager view that contains
        // password_operation_view.
        ShadowWindowManagerImpl wm = Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE));
        for (View view : wm.getViews()) {
            if (view.findViewById(R.id.password_operation_view) != null) {
                return true;
            }
        }
        return false;
    }

    private static List<String> rowNames(RecyclerView list) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            names.add(((TextView) list.getChildAt(i).findViewById(R.id.app_info_name)).getText().toString());
        }
        return names;
    }

    private static View row(RecyclerView list, String name) {
        for (int i = 0; i < list.getChildCount(); i++) {
            if (name.equals(((TextView) list.getChildAt(i).findViewById(R.id.app_info_name)).getText().toString())) {
                return list.getChildAt(i);
            }
        }
        // Failing with the visible names makes a missing or renamed row plain in the test output.
        throw new AssertionError("no row " + name + " in " + rowNames(list));
    }

    private static void settle() {
        // Two seconds of looper time, run through AppTestSupport, lets posted and delayed UI and
        // engine work finish before the next assertion.
        AppTestSupport.settle(Duration.ofSeconds(2));
    }
}
