/*
 * Drives the settings and protection screens in a Robolectric process. Each test builds the
 * activity the user would reach, taps views by id, follows the intents recorded by the shadow
 * application, and checks the stores and system state behind them. Helpers wrap the looper steps
 * that let posted work run, the 500 ms tap spacing the debounce needs, and searches for dialogs
 * and labelled buttons. setUp resets the process-wide singletons and stores a number password, so
 * screens that ask for the password can be passed by typing it on the pad.
 */
package app.applist.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AppOpsManager;
import android.app.Application;
import android.app.NotificationManager;
import android.app.admin.DeviceAdminReceiver;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.hardware.biometrics.BiometricManager;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Process;
import android.os.Vibrator;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.test.core.app.ApplicationProvider;

import com.prisario.file.dialog.ActivityScopeAccredit;
import com.prisario.lock.activity.ALPasswordActivity;
import com.prisario.lock.activity.AccessibilitySettingsGuideActivity;
import com.prisario.lock.activity.AlertInIncorrectActivity;
import com.prisario.lock.activity.AnonymousAccessActivity;
import com.prisario.lock.activity.HideAppLockActivity;
import com.prisario.lock.activity.MainActivity;
import com.prisario.lock.activity.ManageSpaceActivity;
import com.prisario.lock.activity.PasswordHintActivity;
import com.prisario.lock.activity.PermissionEnableGuideActivity;
import com.prisario.lock.activity.RemoveAdsActivity;
import com.prisario.lock.activity.RiskReminderActivity;
import com.prisario.lock.activity.SettingActivity;
import com.prisario.lock.activity.ThemeSettingActivity;
import com.prisario.lock.activity.VaultActivity;
import com.prisario.privacy.PrivacyPolicyActivity;
import com.prisario.view.button.SwitchButton;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowBiometricManager;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowFingerprintManager;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSettings;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import app.applock.AppLockPreferences;
import app.applock.LockThemeManager;
import app.applock.PermissionIntentHelper;
import app.biometric.BiometricHelper;
import app.lock.DeviceAdminManager;
import app.lock.LockManager;
import app.lock.VibratorHelper;
import app.lock.dialog.BatterySaverPromptDialog;
import app.lock.dialog.CancelableLockDialog;
import app.lock.dialog.PermissionFragment;
import app.lock.dialog.UninstallProtectionDialog;
import app.update.UpdateManager;
import database.LockDatabase;
import locker.app.safe.applocker.R;
import r5.BillingManager;
import testutil.AppTestSupport;

/**
 * Settings and protection, each driven from the screen or call that starts it for the
 * user; then the rules they rest on.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    /**
     * Prefix of the launcher alias component names whose enabled state the disguise and data-wipe
     * tests read.
     */
    private static final String ALIAS = "com.prisario.lock.activity.";
    private Application app;
    private AppLockPreferences prefs;

    @Before
    public void setUp() throws Exception {
        app = ApplicationProvider.getApplicationContext();
        // The app's singletons outlive a test; each test starts them on its own application.
        AppTestSupport.resetSingletons(LockManager.class, LockDatabase.class, DeviceAdminManager.class, VibratorHelper.class);
        // So is the double-tap guard's last tap, taken on another test's clock.
        AppTestSupport.lastClickTime(0L);
        // Fetched after the reset, so the store belongs to this test's application.
        prefs = AppLockPreferences.getInstance();
        // A number password with model 1000, which the password-type test shows is labelled as the
        // 4-digit PIN. Screens therefore see a password already set.
        prefs.setSaveNumberPassword("1234");
        LockThemeManager.setPasswordModel(1000);
        AppTestSupport.externalStorage(app);
    }

    @After
    public void tearDown() throws Exception {
        // The billing stand-in outlives a test too: what a test bought is unbought.
        AppTestSupport.unbuyAll();
    }

    private void op(String op, int mode) {
        // Sets an app-op mode for this package, for example usage access denied or allowed.
        AppTestSupport.setOp(app, op, mode);
    }

    /** The home screen, as the launcher's start reaches it with a password set. */
    private MainActivity home() {
        // setup() runs create, start and resume; idling the looper then runs what the screen
        // posted while starting.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        // Clears the activities started while the screen loaded, so started() later sees only
        // those caused by a test's own taps.
        shadowOf(app).clearNextStartedActivities();
        return main;
    }

    /** The home screen's settings button, followed to the screen it starts. */
    private ActivityController<SettingActivity> openSettings(MainActivity main) {
        click(main, R.id.settings_iv_id);
        // The screen is built from the intent the click recorded, so it gets exactly the extras
        // the home screen sent.
        ActivityController<SettingActivity> c = Robolectric.buildActivity(SettingActivity.class,
                started(SettingActivity.class.getName())).setup();
        ShadowLooper.idleMainLooper();
        shadowOf(app).clearNextStartedActivities();
        return c;
    }

    private Intent nextStarted() {
        return shadowOf(app).getNextStartedActivity();
    }

    /** Follows the started activities to the next one with this action or class. */
    private Intent started(String actionOrClass) {
        // Consumes recorded intents in order and discards those that do not match. Calls to
        // started() must follow the order in which the app started things; a missing one fails
        // with its name.
        for (Intent i; (i = nextStarted()) != null; ) {
            // Matches either the action or the explicit component class, because system pages are
            // started by action and the app's own screens by class.
            if (actionOrClass.equals(i.getAction()) || i.getComponent() != null && actionOrClass.equals(i.getComponent().getClassName())) {
                return i;
            }
        }
        throw new AssertionError("not started: " + actionOrClass);
    }

    private static void click(Activity a, int id) {
        a.findViewById(id).performClick();
        ShadowLooper.idleMainLooper();
    }

    /** A tap past the double-tap guard (500 ms). */
    private static void tap(View root, int id) {
        // Advancing the looper clock first keeps the tap from falling inside 500 ms of the
        // previous one.
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        root.findViewById(id).performClick();
        ShadowLooper.idleMainLooper();
    }

    private static View top() {
        // The most recently shown dialog, so it is valid only right after the action that opened
        // it.
        return ShadowDialog.getLatestDialog().getWindow().getDecorView();
    }

    private static View dialogView(Fragment f) {
        // A DialogFragment's views live in its dialog's window, not in the activity's view tree.
        return ((DialogFragment) f).getDialog().getWindow().getDecorView();
    }

    private static boolean checked(Activity a, int id) {
        return ((SwitchButton) a.findViewById(id)).isChecked();
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** Picks an option of the list dialog on top. */
    private static void pick(int position) {
        ListView list = find(top(), ListView.class, null);
        // performItemClick is given the row view, so the list must already have laid out the child
        // at that position.
        list.performItemClick(list.getChildAt(position), position, position);
        ShadowLooper.idleMainLooper();
    }

    /** The first view of type under v (with that clickable label when label is given). */
    private static <T extends View> T find(View v, Class<T> type, String label) {
        // With a label, a match must be a TextView whose text equals the label and which has a
        // click listener. This skips plain text that shows the same digit.
        if (type.isInstance(v) && (label == null || label.contentEquals(((TextView) v).getText()) && v.hasOnClickListeners())) {
            return type.cast(v);
        }
        // Depth-first in child order, stopping at the first hit.
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            T t = find(((ViewGroup) v).getChildAt(i), type, label);
            if (t != null) {
                return t;
            }
        }
        return null;
    }

    /** Taps the number keys of the password pad under root. */
    private static void type(View root, String pin) {
        for (char digit : pin.toCharArray()) {
            // Each digit looks up its key again, so a PIN may repeat digits; a missing key throws.
            find(root, TextView.class, String.valueOf(digit)).performClick();
        }
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void settingsRows_doWhatTheyName_andSurviveARestart() {
        // A French system locale, so the Use English row can later be seen to override it and
        // restoring defaults can be seen to bring it back.
        RuntimeEnvironment.setQualifiers("fr");
        // A fingerprint reader with one enrolled finger, plus a biometric that can authenticate,
        // for the fingerprint and face rows below.
        ShadowFingerprintManager finger = Shadow.extract(app.getSystemService(FingerprintManager.class));
        finger.setIsHardwareDetected(true);
        finger.setDefaultFingerprints(1);
        ((ShadowBiometricManager) Shadow.extract(app.getSystemService(BiometricManager.class))).setCanAuthenticate(true);
        // A pattern password already exists, so switching to pattern needs only a check, not a
        // set-up.
        prefs.setSavePatternPassword("0124");
        ActivityController<SettingActivity> c = openSettings(home());
        SettingActivity s = c.get();
        // Switch rows: row -> its switch -> the store it writes.
        Object[][] rows = {
                {R.id.random_keyword, R.id.random_keyword_cb, (BooleanSupplier) () -> prefs.getBoolean("random_keyboard", false)},
                {R.id.vibration_when_layout, R.id.vibration_when_cb, (BooleanSupplier) () -> prefs.getBoolean("save_open_vibration", true)},
                {R.id.app_lock_enable_layout, R.id.app_lock_enable_cb, (BooleanSupplier) () -> LockManager.getInstance().isLockEnabled()},
                {R.id.hide_update_reminder, R.id.hide_update_reminder_cb, (BooleanSupplier) () -> UpdateManager.getInstance().isReminderHidden()},
                {R.id.finger_print_layout, R.id.finger_print_cb, (BooleanSupplier) () -> fingerprint.FingerprintManager.getInstance().isEnabled()},
        };
        // Each row click must flip both its switch and the value behind it. For example, random
        // keyboard off becomes on in the view and in the "random_keyboard" preference.
        for (Object[] row : rows) {
            boolean before = checked(s, (int) row[1]);
            click(s, (int) row[0]);
            // The row's resource name labels a failing assertion.
            String name = s.getResources().getResourceEntryName((int) row[0]);
            assertEquals(name, !before, checked(s, (int) row[1]));
            assertEquals(name, !before, ((BooleanSupplier) row[2]).getAsBoolean());
        }
        // Lock off posts the "app locker has stopped" notification.
        assertEquals(1, shadowOf(app.getSystemService(NotificationManager.class)).size());
        // Face unlock goes through its dialog's enable button.
        click(s, R.id.biometric_layout);
        // tap, not click, so the dialog's button is not swallowed by the guard right after the row
        // click.
        tap(top(), R.id.button_right);
        assertTrue(BiometricHelper.getInstance().isEnabled());
        // Password type: the pattern has a password, so it is checked first, then switched to.
        click(s, R.id.setting_password_type);
        pick(0);
        // The check screen is started for a result, and its operation extra names the pattern
        // check.
        ShadowActivity.IntentForResult verify = shadowOf(s).getNextStartedActivityForResult();
        assertEquals("verify_pattern_password", verify.intent.getStringExtra("key_operation"));
        // A RESULT_OK reply counts as a passed check. The type becomes model 2000, which is
        // labelled as pattern after the restart.
        shadowOf(s).receiveResult(verify.intent, Activity.RESULT_OK, null);
        ShadowLooper.idleMainLooper();
        assertEquals(2000, LockThemeManager.getPasswordModelValue());
        click(s, R.id.hide_pattern_layout);
        assertTrue(prefs.getBoolean("save_hide_line", false));
        // A 6-digit PIN has none: its set-up opens and the type stays.
        click(s, R.id.setting_password_type);
        pick(2);
        // Position 2 starts the set-up of a 6-digit PIN; the model still reads 2000 afterwards.
        assertEquals("setting_number_6", started(ALPasswordActivity.class.getName()).getStringExtra("key_operation"));
        assertEquals(2000, LockThemeManager.getPasswordModelValue());
        click(s, R.id.setting_re_lock_setting);
        pick(1);
        // Re-lock option 1 stores lock type 1, which after the restart is labelled as after screen
        // off.
        assertEquals(1, LockManager.getInstance().getLockType());
        click(s, R.id.notification_bar_status_layout);
        // The notification row opens the system's per-app notification page for this package.
        assertEquals(app.getPackageName(), started(Settings.ACTION_APP_NOTIFICATION_SETTINGS).getStringExtra(Settings.EXTRA_APP_PACKAGE));
        // Notifications are turned off while away, so after recreation the switch must reflect the
        // system's state.
        shadowOf(app.getSystemService(NotificationManager.class)).setNotificationsEnabled(false);

        // recreate rebuilds the activity through the same controller. Every switch must then be
        // read back from its store, not from the old views.
        c.recreate();
        s = c.get();
        ShadowLooper.idleMainLooper();
        for (Object[] row : rows) {
            assertEquals(((BooleanSupplier) row[2]).getAsBoolean(), checked(s, (int) row[1]));
        }
        assertTrue(checked(s, R.id.biometric_cb) && checked(s, R.id.hide_pattern_cb));
        assertFalse(checked(s, R.id.notification_bar_status_layout_cb));
        assertEquals(s.getString(R.string.theme_pattern), text(s, R.id.setting_password_type_value));
        assertEquals(s.getString(R.string.setting_re_lock_after_screen), text(s, R.id.setting_re_lock_setting_value));

        // Use English: the screen comes back in English instead of the system's French.
        assertEquals("fr", s.getResources().getConfiguration().getLocales().get(0).getLanguage());
        click(s, R.id.use_english_layout);
        // The language change recreates the screen, so the controller's current activity is
        // fetched again.
        s = c.get();
        assertEquals("en", s.getResources().getConfiguration().getLocales().get(0).getLanguage());
        // Restore defaults, confirmed: defaults back, and the type stays the one with a password.
        click(s, R.id.restore_default_settings);
        tap(top(), R.id.common_dialog_positive);
        // Fetched again because restoring defaults also recreates the screen, this time back in
        // French.
        s = c.get();
        assertEquals("fr", s.getResources().getConfiguration().getLocales().get(0).getLanguage());
        // Random keyboard and the hidden pattern line go back off; the update reminder shows again
        // and the lock is on again.
        assertFalse(prefs.getBoolean("random_keyboard", false) || prefs.getBoolean("save_hide_line", false));
        assertFalse(UpdateManager.getInstance().isReminderHidden());
        assertTrue(LockManager.getInstance().isLockEnabled() && checked(s, R.id.app_lock_enable_cb));
        assertEquals(s.getString(R.string.setting_re_lock_after), text(s, R.id.setting_re_lock_setting_value));
        assertEquals(2000, prefs.getPasswordModel());

        // The privacy policy page: the bundled asset, its owner filled in.
        click(s, R.id.privacy_policy_rl);
        PrivacyPolicyActivity page = Robolectric.buildActivity(PrivacyPolicyActivity.class,
                started(PrivacyPolicyActivity.class.getName())).setup().get();
        // The page loads its HTML as data, so the shadow WebView's last loaded data is the text
        // the user sees.
        String html = shadowOf((WebView) page.findViewById(R.id.d4_web)).getLastLoadDataWithBaseURL().data;
        assertTrue(html, html.contains("<h2>Privacy Policy</h2>") && html.contains("provided by App Locker"));
        // Rate opens the store page.
        click(s, R.id.rate_for_us_rl);
        // The next started intent is read directly, because the store page is identified by its
        // data, not by an action or class.
        assertEquals("market://details?id=" + app.getPackageName(), nextStarted().getDataString());
    }

    private int aliasState(String alias) {
        // DEFAULT means the alias was never changed from what the manifest declares.
        return app.getPackageManager().getComponentEnabledSetting(new ComponentName(app, ALIAS + alias));
    }

    /** Taps an icon of the disguise grid, then confirm (and the prompt's grant, if it comes). */
    private static void chooseIcon(HideAppLockActivity h, int position) {
        ((RecyclerView) h.findViewById(R.id.recycler_view)).findViewHolderForAdapterPosition(position).itemView.performClick();
        click(h, R.id.hide_sure_bt);
        // Confirm may raise a prompt fragment; its grant button is pressed only when the prompt
        // appeared.
        Fragment prompt = h.getSupportFragmentManager().findFragmentByTag("HideAppLockDialog");
        if (prompt != null) {
            dialogView(prompt).findViewById(R.id.grant).performClick();
            ShadowLooper.idleMainLooper();
        }
    }

    @Test
    public void disguiseIcon_switchesTheLauncherAlias_premiumOnesWantPremium() {
        SettingActivity s = openSettings(home()).get();
        click(s, R.id.hide_app_lock_rl);
        Intent open = started(HideAppLockActivity.class.getName());
        HideAppLockActivity h = Robolectric.buildActivity(HideAppLockActivity.class, open).setup().get();
        // Confirm starts disabled until an icon is picked.
        assertFalse(h.findViewById(R.id.hide_sure_bt).isEnabled());
        // Position 2, the second calculator, is a premium icon: without premium the offer opens.
        chooseIcon(h, 2);
        started(RemoveAdsActivity.class.getName());
        // With the offer shown instead, the premium alias keeps its manifest state.
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DEFAULT, aliasState("CalculatorBbbActivity"));
        // Position 1 is free: the aliases switch, and the screen closes once the launcher caught up.
        chooseIcon(h, 1);
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, aliasState("CalculatorAaaActivity"));
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED, aliasState("AppDefaultActivity"));
        // Advancing 3 s runs the delayed finish.
        ShadowLooper.idleMainLooper(3000, TimeUnit.MILLISECONDS);
        assertTrue(h.isFinishing());
        // The choice is kept: the screen opens on it and the settings row names it.
        h = Robolectric.buildActivity(HideAppLockActivity.class, open).setup().get();
        assertFalse(h.findViewById(R.id.hide_sure_bt).isEnabled());
        assertEquals(View.VISIBLE, ((RecyclerView) h.findViewById(R.id.recycler_view))
                .findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.selected).getVisibility());
        // A fresh settings screen reads the kept choice for its row label.
        s = Robolectric.buildActivity(SettingActivity.class).setup().get();
        assertEquals(s.getString(R.string.hide_calculator), text(s, R.id.hide_app_lock_value_text));
        // With a product bought, the premium icon switches too.
        BillingManager.setPurchasedForTest(BillingManager.LIFETIME_VIP);
        // Uses the reopened disguise screen, which shows the free calculator as current.
        chooseIcon(h, 2);
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, aliasState("CalculatorBbbActivity"));
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED, aliasState("CalculatorAaaActivity"));
    }

    @Test
    public void uninstallProtection_addsAndRemovesTheDeviceAdmin() {
        ActivityController<SettingActivity> c = openSettings(home());
        SettingActivity s = c.get();
        // The admin is the platform receiver class under this package, which the request intent
        // must name.
        ComponentName admin = new ComponentName(app, DeviceAdminReceiver.class);
        assertFalse(checked(s, R.id.uninstall_protection_cb));
        click(s, R.id.uninstall_protection_layout);
        // The explanation dialog's confirm leads to the system's add-admin request, started for a
        // result.
        tap(top(), R.id.dialog_sure_bt);
        ShadowActivity.IntentForResult ask = shadowOf(s).getNextStartedActivityForResult();
        assertEquals(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN, ask.intent.getAction());
        assertEquals(admin, ask.intent.getParcelableExtra(DevicePolicyManager.EXTRA_DEVICE_ADMIN));
        // The system page adds the admin; back on the screen the switch shows it.
        shadowOf(app.getSystemService(DevicePolicyManager.class)).setActiveAdmin(admin);
        c.pause();
        shadowOf(s).receiveResult(ask.intent, Activity.RESULT_OK, null);
        c.resume();
        assertTrue(checked(s, R.id.uninstall_protection_cb));
        // The protection dialog in its "on" form removes it; the switch follows.
        UninstallProtectionDialog.launch(s, true);
        ShadowLooper.idleMainLooper();
        View dialog = dialogView(s.getSupportFragmentManager().findFragmentByTag("UninstallProtectionDialog"));
        assertEquals(s.getString(R.string.dialog_uninstall_close_title), ((TextView) dialog.findViewById(R.id.dialog_uninstall_title)).getText());
        dialog.findViewById(R.id.dialog_sure_bt).performClick();
        // Advancing 300 ms lets work posted with a delay run before the checks.
        ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
        assertFalse(app.getSystemService(DevicePolicyManager.class).isAdminActive(admin));
        assertFalse(checked(s, R.id.uninstall_protection_cb));
    }

    @Test
    public void permissionPages_openTheIntentsTheyName() {
        // A manufacturer the app treats specially, so the guard has a third row and the
        // manufacturer's own pages are used.
        ShadowBuild.setManufacturer("Xiaomi");
        // Usage access and a second app-op are both denied, so none of the three rows is granted.
        op(AppOpsManager.OPSTR_GET_USAGE_STATS, AppOpsManager.MODE_IGNORED);
        shadowOf(app.getSystemService(AppOpsManager.class)).setMode(10021, Process.myUid(), app.getPackageName(), AppOpsManager.MODE_IGNORED);
        MainActivity main = home();
        // The guard lists the three lock permissions, none granted; each row opens its page.
        main.showStartupDialogs();
        ShadowLooper.idleMainLooper();
        View guard = dialogView(CancelableLockDialog.findFragment(main));
        for (int id : new int[]{R.id.permission_layout_1, R.id.permission_layout_2, R.id.permission_layout_3}) {
            assertEquals(View.VISIBLE, guard.findViewById(id).getVisibility());
        }
        tap(guard, R.id.permission_layout_1);
        // Usage access is requested with this package as data.
        assertEquals("package:" + app.getPackageName(), started(Settings.ACTION_USAGE_ACCESS_SETTINGS).getDataString());
        tap(guard, R.id.permission_layout_2);
        started(Settings.ACTION_MANAGE_OVERLAY_PERMISSION);
        // One second later the app's own guide opens over the overlay page.
        ShadowLooper.idleMainLooper(1000, TimeUnit.MILLISECONDS);
        started(PermissionEnableGuideActivity.class.getName());
        tap(guard, R.id.permission_layout_3);
        // The third row opens the manufacturer's permission editor, with the package in its extra.
        assertEquals(app.getPackageName(), started("miui.intent.action.APP_PERM_EDITOR").getStringExtra("extra_pkgname"));
        // Opening the page alone does not mark the row as granted.
        assertFalse(guard.findViewById(R.id.permission_check_box_3).isSelected());
        // All granted: confirm finds them so, and the guard gives way to the protection guide.
        op(AppOpsManager.OPSTR_GET_USAGE_STATS, AppOpsManager.MODE_ALLOWED);
        ShadowSettings.setCanDrawOverlays(true);
        shadowOf(app.getSystemService(AppOpsManager.class)).setMode(10021, Process.myUid(), app.getPackageName(), AppOpsManager.MODE_ALLOWED);
        tap(guard, R.id.dialog_bottom_button_confirm);
        // The guard fragment is gone, and the protection guide fragment takes its place.
        assertNull(CancelableLockDialog.findFragment(main));
        View guide = dialogView(PermissionFragment.findFragment(main));
        // Battery exemption: MIUI's hidden-apps page; auto-start: MIUI's own page.
        tap(guide, R.id.permission_layout_1);
        started("com.miui.powerkeeper.ui.HiddenAppsConfigActivity");
        ComponentName autoStart = new ComponentName("com.miui.securitycenter", "com.miui.permcenter.autostart.AutoStartManagementActivity");
        // The auto-start page is registered before the tap so that the row can resolve to it.
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(autoStart);
        tap(guide, R.id.permission_layout_2);
        started(autoStart.getClassName());
        // Without all-files access the vault's add button shows the app's page over the vault, for
        // its request code: Cancel closes it; Grant opens the system page.
        op(AppOpsManager.OPSTR_MANAGE_EXTERNAL_STORAGE, AppOpsManager.MODE_IGNORED);
        click(main, R.id.vault_layout);
        VaultActivity vault = Robolectric.buildActivity(VaultActivity.class, started(VaultActivity.class.getName())).setup().get();
        ActivityController<ActivityScopeAccredit> scope = askAccess(vault);
        // Cancel on the ask page finishes it without starting the system page.
        tap(scope.get().getWindow().getDecorView(), R.id.dialog_bottom_button_cancel);
        assertTrue(scope.get().isFinishing());
        // A second ask builds a fresh page, whose text names the vault and the app.
        scope = askAccess(vault);
        assertEquals(app.getString(R.string.all_files_access_permission_private_gallery, app.getString(R.string.app_locker_name)),
                text(scope.get(), R.id.describe));
        tap(scope.get().getWindow().getDecorView(), R.id.dialog_bottom_button_confirm);
        // Grant opens the system's all-files page for this package.
        assertEquals("package:" + app.getPackageName(), started(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION).getDataString());
        // Returning to the page, by pause then resume, finishes it.
        scope.pause().resume();
        assertTrue(scope.get().isFinishing());
        // Settings: the battery saver row's prompt and the popup prompt lead to accessibility
        // settings, the latter with the MIUI guide on top.
        SettingActivity s = openSettings(main).get();
        click(s, R.id.battery_saver_layout);
        tap(top(), R.id.dialog_bottom_button_confirm);
        started(Settings.ACTION_ACCESSIBILITY_SETTINGS);
        // After 300 ms the guide opens over accessibility settings; its second step is not the
        // overlay step.
        ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
        PermissionEnableGuideActivity overA11y = Robolectric.buildActivity(PermissionEnableGuideActivity.class,
                started(PermissionEnableGuideActivity.class.getName())).setup().get();
        assertFalse("not the overlay page's step", text(overA11y, R.id.title_2).contains("Display over other apps"));
        // The popup prompt is launched directly, not from a row.
        BatterySaverPromptDialog.launch(s);
        ShadowLooper.idleMainLooper();
        tap(dialogView(s.getSupportFragmentManager().findFragmentByTag("BatterySaverPromptDialog")), R.id.dialog_bottom_button_confirm);
        started(Settings.ACTION_ACCESSIBILITY_SETTINGS);
        // This path waits 600 ms before its guide, longer than the battery row's path.
        ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);
        AccessibilitySettingsGuideActivity a11y = Robolectric.buildActivity(AccessibilitySettingsGuideActivity.class,
                started(AccessibilitySettingsGuideActivity.class.getName())).setup().get();
        // Guide steps are numbered with a "1." prefix before the step text.
        assertEquals("1." + app.getString(R.string.find_and_click_installed_apps), text(a11y, R.id.title_1));
        click(a11y, R.id.ok);
        assertTrue(a11y.isFinishing());
    }

    /** The vault's add button, followed to the all-files-access page it starts for its result. */
    private ActivityController<ActivityScopeAccredit> askAccess(VaultActivity vault) {
        tap(vault.getWindow().getDecorView(), R.id.add_privacy_view);
        // The vault starts its page for a result with request code 2002; the page is then built
        // from the recorded start.
        assertEquals(2002, shadowOf(vault).getNextStartedActivityForResult().requestCode);
        return Robolectric.buildActivity(ActivityScopeAccredit.class, started(ActivityScopeAccredit.class.getName())).setup();
    }

    /** A system settings page answering action, with or without this app's package: data. */
    private void systemPage(String action) {
        // Hashing the action gives each action its own page name; addActivityIfNotPresent skips a
        // page that is already registered.
        ComponentName page = new ComponentName("com.android.settings", "com.android.settings.Page" + action.hashCode());
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(page);
        // Two filters, one bare and one with the package scheme, so intents with and without
        // package data both resolve.
        for (boolean withPackage : new boolean[]{false, true}) {
            IntentFilter filter = new IntentFilter(action);
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            if (withPackage) {
                filter.addDataScheme("package");
            }
            shadowOf(app.getPackageManager()).addIntentFilterForActivity(page, filter);
        }
    }

    /** Taps Set on the security check-up's row with this title. */
    private static void set(RiskReminderActivity r, int titleRes) {
        RecyclerView list = r.findViewById(R.id.recycler_view);
        // Only the list's current children are searched, so the row must be laid out. Rows without
        // a Set button are skipped.
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (row.findViewById(R.id.set) != null && r.getString(titleRes).contentEquals(((TextView) row.findViewById(R.id.title)).getText())) {
                row.findViewById(R.id.set).performClick();
                ShadowLooper.idleMainLooper();
                return;
            }
        }
        throw new AssertionError("no row " + r.getString(titleRes));
    }

    @Test
    public void securityCheckUp_scoresTheRealState_andItsSetButtonsOpenTheirPages() {
        op(AppOpsManager.OPSTR_GET_USAGE_STATS, AppOpsManager.MODE_IGNORED);
        // Usage access is denied first, so that check counts as not done.
        click(home(), R.id.risk_reminder_layout);
        ActivityController<RiskReminderActivity> c = Robolectric.buildActivity(RiskReminderActivity.class,
                started(RiskReminderActivity.class.getName())).setup();
        RiskReminderActivity r = c.get();
        // Ten checks (four permissions, four protections, two security settings), none done.
        assertEquals("0", text(r, R.id.security_score));
        assertEquals("10", text(r, R.id.security_risks_value));
        // As on a device, the app's intents must resolve to the system's pages.
        shadowOf(app).checkActivities(true);
        for (String action : new String[]{Settings.ACTION_USAGE_ACCESS_SETTINGS, Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS, Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Settings.ACTION_ACCESSIBILITY_SETTINGS, DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN, Intent.ACTION_DELETE}) {
            systemPage(action);
        }
        // Set, row by row: the page it names (accessibility and uninstall protection after their prompt).
        Object[][] rows = {
                {R.string.dialog_app_permission, Settings.ACTION_USAGE_ACCESS_SETTINGS, 0},
                {R.string.get_app_over_permission, Settings.ACTION_MANAGE_OVERLAY_PERMISSION, 0},
                {R.string.protected_apps, Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS, 0},
                {R.string.security_question, ALPasswordActivity.class.getName(), 0},
                {R.string.password_hint, PasswordHintActivity.class.getName(), 0},
                {R.string.battery_saver, Settings.ACTION_ACCESSIBILITY_SETTINGS, R.id.dialog_bottom_button_confirm},
                {R.string.setting_uninstall_protection, DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN, R.id.dialog_sure_bt},
        };
        // A row with a prompt has the prompt's button tapped before its started page is looked
        // for.
        for (Object[] row : rows) {
            set(r, (int) row[0]);
            if ((int) row[2] != 0) {
                tap(top(), (int) row[2]);
            }
            started((String) row[1]);
        }
        // Recent apps and prevent uninstall are done at once: two of ten.
        set(r, R.string.recent);
        set(r, R.string.prevent_uninstall);
        // The recent-apps entry is now locked; with prevent uninstall, 2 of 10 checks are done, a
        // score of 20.
        assertTrue(LockManager.getInstance().isLocked("com.prisario.alg.recent"));
        assertEquals("20", text(r, R.id.security_score));
        // Auto-start: the app details page; back, the user says it is on.
        set(r, R.string.auto_start);
        ShadowActivity.IntentForResult details = shadowOf(r).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, details.intent.getAction());
        // The details page returns cancelled; the app then asks the user, and yes counts
        // auto-start as done, 3 of 10.
        shadowOf(r).receiveResult(details.intent, Activity.RESULT_CANCELED, null);
        tap(top(), R.id.yes);
        assertEquals("30", text(r, R.id.security_score));
        // Permissions granted in system settings count when the screen comes back.
        ShadowSettings.setCanDrawOverlays(true);
        op(AppOpsManager.OPSTR_GET_USAGE_STATS, AppOpsManager.MODE_ALLOWED);
        // Pause then resume rechecks permissions: overlay and usage access bring the total to 5 of
        // 10, a score of 50 with 5 risks left.
        c.pause().resume();
        assertEquals("50", text(r, R.id.security_score));
        assertEquals("5", text(r, R.id.security_risks_value));
    }

    /** Runs the main looper until the background work made cond true. */
    private static void waitUntil(BooleanSupplier cond) throws InterruptedException {
        // Uses real time because the work runs on other threads. The looper is idled between
        // checks so main-thread callbacks from that work run; the wait fails after 10 s.
        for (long end = System.currentTimeMillis() + 10_000; !cond.getAsBoolean(); Thread.sleep(10)) {
            assertTrue("background work does not end", System.currentTimeMillis() < end);
            ShadowLooper.idleMainLooper();
        }
    }

    @Test
    public void manageSpace_asksThePasswordFirst_thenClearsCacheAndAllData() throws Exception {
        // A 4 KB file in a cache subfolder, for clear cache to remove.
        File cached = new File(app.getCacheDir(), "thumbs/a.jpg");
        cached.getParentFile().mkdirs();
        Files.write(cached.toPath(), new byte[4096]);
        // A non-default alias is enabled and recorded in preferences, so deleting all data has an
        // icon to switch back.
        app.getPackageManager().setComponentEnabledSetting(new ComponentName(app, ALIAS + "CompassAaaActivity"),
                PackageManager.COMPONENT_ENABLED_STATE_ENABLED, 0);
        prefs.putString("save_app_icon_string", ALIAS + "CompassAaaActivity");
        // The system's "Manage space" button starts the activity the manifest names.
        assertEquals(ManageSpaceActivity.class.getName(), app.getApplicationInfo().manageSpaceActivityName);
        ManageSpaceActivity m = Robolectric.buildActivity(ManageSpaceActivity.class).setup().get();
        View lock = m.findViewById(R.id.lock_Layout);
        // A wrong PIN keeps the lock shown; the 2 s wait lets its posted work finish before the
        // right PIN is typed.
        type(lock, "1111");
        assertEquals(View.VISIBLE, lock.getVisibility());
        ShadowLooper.idleMainLooper(2000, TimeUnit.MILLISECONDS);
        type(lock, "1234");
        assertEquals(View.GONE, lock.getVisibility());
        // The sizes are measured in the background; clear cache empties the cache directory.
        waitUntil(() -> m.findViewById(R.id.clear_cache_layout).isEnabled());
        click(m, R.id.clear_cache_layout);
        assertFalse(cached.exists());
        // Delete all data, confirmed: the default icon is back and the system clears the app's data.
        click(m, R.id.delete_all_data_layout);
        // The confirm is clicked directly; advancing 3 s runs the delayed wipe steps.
        top().findViewById(R.id.confirm).performClick();
        ShadowLooper.idleMainLooper(3000, TimeUnit.MILLISECONDS);
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, aliasState("AppDefaultActivity"));
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED, aliasState("CompassAaaActivity"));
        // The shadow records that the app's user data was cleared through ActivityManager.
        assertTrue(shadowOf(app.getSystemService(ActivityManager.class)).isApplicationUserDataCleared());
    }

    // ---- the rules they rest on ----

    /** The screens' bars show the title their set-up names, not the app's label. */
    @Test
    @SuppressWarnings("unchecked")
    public void screens_showTheTitleTheirSetupNames() {
        Object[][] screens = {{SettingActivity.class, R.string.settings}, {ThemeSettingActivity.class, R.string.theme},
                {VaultActivity.class, R.string.d4_vault}, {AnonymousAccessActivity.class, R.string.d4_intruder_photos},
                {AlertInIncorrectActivity.class, R.string.alert_in_incorrect}, {HideAppLockActivity.class, R.string.hide_app_lock},
                {RiskReminderActivity.class, R.string.security}};
        for (Object[] screen : screens) {
            // Each screen is built alone with no intent extras, so its title comes only from its
            // own set-up.
            AppCompatActivity a = Robolectric.buildActivity((Class<AppCompatActivity>) screen[0]).setup().get();
            assertEquals(app.getString((int) screen[1]), a.getSupportActionBar().getTitle().toString());
        }
    }

    @Test
    public void customRelockTime_isLabelledWithTheNewTime_andKeptAcrossARestart() throws Exception {
        SettingActivity s = openSettings(home()).get();
        click(s, R.id.setting_re_lock_setting);
        // Option 2 opens the custom-time picker.
        pick(2);
        ((NumberPicker) top().findViewById(R.id.d4_minutes)).setValue(2);
        ((NumberPicker) top().findViewById(R.id.d4_seconds)).setValue(5);
        tap(top(), R.id.common_dialog_positive);
        // 2 minutes and 5 seconds are labelled "2min 5s"; trim drops padding around the label.
        assertEquals("2min 5s", text(s, R.id.setting_re_lock_setting_value).trim());
        // A new process reads the type and the delay back.
        AppTestSupport.resetSingletons(LockManager.class);
        assertEquals(2, LockManager.getInstance().getLockType());
        // The delay is stored in seconds: 2 × 60 + 5 = 125.
        assertEquals(125, LockManager.getInstance().getRelockDelay());
    }

    @Test
    public void passwordType_sameTypeOrCancelledCheck_keepsTheType() {
        prefs.setSavePatternPassword("0124");
        SettingActivity s = openSettings(home()).get();
        click(s, R.id.setting_password_type);
        // Position 1, the current 4-digit type, starts nothing.
        pick(1);
        assertNull(shadowOf(s).getNextStartedActivityForResult());
        click(s, R.id.setting_password_type);
        // Pattern is picked, but its check is cancelled below, so the model stays 1000 and the
        // label stays the 4-digit PIN.
        pick(0);
        ShadowActivity.IntentForResult verify = shadowOf(s).getNextStartedActivityForResult();
        shadowOf(s).receiveResult(verify.intent, Activity.RESULT_CANCELED, null);
        ShadowLooper.idleMainLooper();
        assertEquals(1000, LockThemeManager.getPasswordModelValue());
        assertEquals(s.getString(R.string.digit_pin_4), text(s, R.id.setting_password_type_value));
    }

    @Test
    public void padKeys_vibrateOnlyWhileVibrateOnTouchIsOn() {
        // The preference is changed between keys without reopening the pad, so the pad must read
        // it on each key press.
        prefs.putBoolean("save_open_vibration", false);
        View pad = Robolectric.buildActivity(ManageSpaceActivity.class).setup().get().findViewById(R.id.lock_Layout);
        type(pad, "5");
        assertFalse(shadowOf(app.getSystemService(Vibrator.class)).isVibrating());
        prefs.putBoolean("save_open_vibration", true);
        type(pad, "5");
        assertTrue(shadowOf(app.getSystemService(Vibrator.class)).isVibrating());
    }

    @Test
    public void autoStartPage_isTheMakersOwnWhenPresent_elseTheAppDetails() {
        SettingActivity s = Robolectric.buildActivity(SettingActivity.class).setup().get();
        String[][] makers = {
                {"Huawei", "com.huawei.systemmanager", "com.huawei.systemmanager.startupmgr.ui.StartupNormalAppListActivity"},
                {"Xiaomi", "com.miui.securitycenter", "com.miui.permcenter.autostart.AutoStartManagementActivity"},
                {"vivo", "com.vivo.permissionmanager", "com.vivo.permissionmanager.activity.SoftPermissionDetailActivity"},
                {"OPPO", "com.color.safecenter", "com.color.safecenter.permission.PermissionManagerActivity"},
        };
        for (String[] maker : makers) {
            ShadowBuild.setManufacturer(maker[0]);
            // Before the manufacturer's page exists, each manufacturer falls back to the app
            // details page.
            PermissionIntentHelper.openPermissionSettings(s);
            assertEquals(maker[0], Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadowOf(s).getNextStartedActivityForResult().intent.getAction());
            ComponentName page = new ComponentName(maker[1], maker[2]);
            shadowOf(app.getPackageManager()).addActivityIfNotPresent(page);
            // vivo's page is started by its action too.
            shadowOf(app.getPackageManager()).addIntentFilterForActivity(page, new IntentFilter("secure.intent.action.softPermissionDetail"));
            PermissionIntentHelper.openPermissionSettings(s);
            // Once the page is present, it is started by its explicit component.
            assertEquals(maker[0], page, shadowOf(s).getNextStartedActivityForResult().intent.getComponent());
        }
        // Makers whose systems let apps start by themselves get no auto-start check.
        assertTrue(PermissionIntentHelper.isCheckRequired());
        ShadowBuild.setManufacturer("samsung");
        assertFalse(PermissionIntentHelper.isCheckRequired());
    }

    @Test
    public void checkUpScore_roundsUpToTens_andHasNoAutoStartRowWhereNoMakerNeedsIt() {
        // A manufacturer with no auto-start row, which leaves nine checks.
        ShadowBuild.setManufacturer("samsung");
        op(AppOpsManager.OPSTR_GET_USAGE_STATS, AppOpsManager.MODE_IGNORED);
        RiskReminderActivity r = Robolectric.buildActivity(RiskReminderActivity.class).setup().get();
        // Nine risks, with none done yet.
        assertEquals("9", text(r, R.id.security_risks_value));
        set(r, R.string.recent);
        // One of nine is 11 %, shown as 20.
        assertEquals("20", text(r, R.id.security_score));
    }

    @Test
    public void manageSpace_withNoPasswordYet_opensTheAppInstead() {
        // An empty number password means no password has been set.
        prefs.setSaveNumberPassword("");
        ManageSpaceActivity m = Robolectric.buildActivity(ManageSpaceActivity.class).setup().get();
        // The launch intent is an ACTION_MAIN for this package, and the manage-space screen
        // finishes itself.
        Intent launch = started(Intent.ACTION_MAIN);
        assertEquals(app.getPackageName(), launch.getPackage());
        assertTrue(m.isFinishing());
    }
}
