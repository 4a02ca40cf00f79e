/*
 * Drives the lock app under Robolectric from the launcher intent onward: welcome, password set-up,
 * the lock, settings, the home app list with its permission guards, and the vault. Each test then
 * checks the stored preferences, the lock database and the text the screens show. setUp resets the
 * listed singletons, the bypass flag, the double-tap clock and the password model so every test
 * starts like a fresh process. It also turns usage access off, as on a new device. tearDown
 * destroys every started activity and closes LockDatabase. Screens reach each other only through
 * intents the code started, which next() reads off the shadow and builds. Helpers type on the
 * number pad, draw patterns with synthetic touch events and pick dialog rows.
 */
package com.prisario.lock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AppOpsManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.ColorDrawable;
import android.os.Environment;
import android.os.PowerManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.test.core.app.ApplicationProvider;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.prisario.browser.activity.WebBrowserActivity;
import com.prisario.lock.activity.AnonymousAccessActivity;
import com.prisario.lock.activity.RemoveAdsActivity;
import com.prisario.lock.activity.RiskReminderActivity;
import com.prisario.lock.activity.SearchActivity;
import com.prisario.lock.activity.ThemeSettingActivity;
import com.prisario.lock.activity.VaultActivity;

import com.prisario.lock.activity.ALPasswordActivity;
import com.prisario.lock.activity.ALPasswordActivityExternal;
import com.prisario.lock.activity.LockActivity;
import com.prisario.lock.activity.MainActivity;
import com.prisario.lock.activity.SettingActivity;
import com.prisario.lock.activity.WelcomeActivity;
import com.prisario.lock.activity.base.BaseLockActivity;
import com.prisario.lock.view.PasswordOperationView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowContextImpl;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.shadow.api.Shadow;

import java.awt.image.BufferedImage;
import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.function.Predicate;

import javax.imageio.ImageIO;

import app.applock.AppLockPreferences;
import app.applock.DisplayMode;
import app.applock.LockThemeManager;
import app.applock.SettingsActivityMatcher;
import app.applist.ui.MainFragment;
import app.lock.LockManager;
import app.lock.LockScreenController;
import app.lock.LockSettingsManager;
import app.lock.dialog.CancelableLockDialog;
import app.lock.dialog.PermissionFragment;
import data.ImageManager;
import data.MediaRepository;
import database.LockDatabase;
import entity.AppInfo2;
import lockview.PatternViewer;
import locker.app.safe.applocker.R;
import testutil.AppTestSupport;

/**
 * The lock app's start, password, home and vault features, each driven from its
 * start the way its user starts it; then the rules they rest on.
 */
@RunWith(RobolectricTestRunner.class)
public class LockAppTest {

    /**
     * The host reports the package id of the third build variant (AppVariantDetector: 2), as the
     * system does for that build. Tests using it also instrument WelcomeActivity, which gives them a
     * sandbox of their own: a fresh process, as the welcome screen reads the mode once per process.
     */
    @Implements(className = ShadowContextImpl.CLASS_NAME)
    public static class VariantTwoId extends ShadowContextImpl {
        /**
         * Every ContextImpl reports this package id, so code that picks a mode from the package
         * name sees that build; the id is used as it stands.
         */
        @Implementation
        protected String getPackageName() {
            return "applocker.password.safe.fingerprint.locker";
        }
    }

    /**
     * Reset in setUp so each test builds them on its own application; LockManager alone is reset
     * again mid-test to act like a restart.
     */
    private static final Class<?>[] SINGLETONS = {LockDatabase.class, LockManager.class, LockScreenController.class,
            LockSettingsManager.class, ImageManager.class, MediaRepository.class};

    private Application app;
    /**
     * Each activity that start() builds is kept for tearDown.
     */
    private final List<ActivityController<?>> controllers = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        app = ApplicationProvider.getApplicationContext();
        // All-files access, which the vault asks for first, is granted.
        AppTestSupport.externalStorage(app);
        // As on a device, usage access starts off: the user grants it (its app-op) in settings.
        shadowOf(app).denyPermissions(Manifest.permission.PACKAGE_USAGE_STATS);
        // With the permission denied and the app-op at its default, the app reads usage access as
        // off.
        setOp(AppOpsManager.OPSTR_GET_USAGE_STATS, AppOpsManager.MODE_DEFAULT);
        // Each test is a fresh process: the singletons start again on its own application.
        AppTestSupport.resetSingletons(SINGLETONS);
        // Read once per process too: the welcome screen's first pass and the password model.
        BaseLockActivity.setBypassLock(false);
        // The double-tap guard keeps the last tap of an earlier test's clock.
        AppTestSupport.lastClickTime(-10_000L);
        // Read after the singleton reset, so the model comes from this test's fresh preferences
        // rather than an earlier test's.
        LockThemeManager.setPasswordModel(AppLockPreferences.getInstance().getPasswordModel());
    }

    @After
    public void tearDown() {
        for (ActivityController<?> c : controllers) {
            // Torn down in lifecycle order, so each activity's windows and listeners go with it.
            c.pause().stop().destroy();
        }
        settle();
        // Closed only after settle, so work queued during teardown runs before the database goes
        // away.
        LockDatabase.getInstance().close();
    }

    // ---------------------------------------------------------------- helpers

    private void setOp(String op, int mode) {
        AppTestSupport.setOp(app, op, mode);
    }

    /** The launcher's tap: the launcher intent of the installed package, to the activity it names. */
    private Activity tapIcon() {
        // The launcher intent of the app's own package, the one a home screen would send.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getApplicationInfo().packageName);
        ActivityInfo icon = app.getPackageManager().resolveActivity(launch, 0).activityInfo;
        // When the launcher entry is an activity-alias, targetActivity names the real class,
        // otherwise name does; buildActivity needs the real class.
        return start(new Intent(launch).setClassName(app, icon.targetActivity != null ? icon.targetActivity : icon.name));
    }

    @SuppressWarnings("unchecked")
    private <T extends Activity> T start(Intent intent) {
        try {
            // The class is loaded from the intent's component; the unchecked cast relies on the
            // caller's expected type.
            ActivityController<T> c = Robolectric.buildActivity((Class<T>) Class.forName(intent.getComponent().getClassName()), intent);
            controllers.add(c);
            // Added before setup so tearDown sees it even if setup throws.
            c.setup();
            settle();
            return c.get();
        } catch (ClassNotFoundException e) {
            // A component naming no loadable class fails the test.
            throw new AssertionError(e);
        }
    }

    /** The screen that from started last, built from the intent the code made. */
    private <T extends Activity> T next(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        // Start intents are recorded app-wide, so this also catches starts made outside the
        // activity, such as from an overlay window; null means nothing was started.
        assertNotNull(from.getClass().getSimpleName() + " started nothing", intent);
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return start(intent);
    }

    /** Quiet means also no main-thread task due within 2 s (the screens' own short delays). */
    private static void settle() {
        AppTestSupport.settle(Duration.ofMillis(600), Duration.ofSeconds(2));
    }

    private static void click(View view) {
        assertNotNull(view);
        // performClick returns true only when a click listener ran, so a tap on an inert view
        // fails here.
        assertTrue(view.performClick());
        settle();
    }

    /** The first view under root (root included) that test accepts. */
    private static View find(View root, Predicate<View> test) {
        // Depth-first and pre-order; the predicate sees the root before its children.
        if (test.test(root)) {
            return root;
        }
        // A view that is not a ViewGroup ends the loop at once through the instanceof check in its
        // condition.
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            View found = find(((ViewGroup) root).getChildAt(i), test);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static View find(View root, String text) {
        // contentEquals matches the shown text whatever CharSequence type holds it.
        return find(root, v -> v instanceof TextView && text.contentEquals(((TextView) v).getText()));
    }

    private static PasswordOperationView passwordView(Activity screen) {
        return screen.findViewById(R.id.password_operation_view);
    }

    /** Taps digits on the screen's number pad. */
    private static void type(Activity screen, String digits) {
        // The digit keys are found by their label text inside the input area.
        View pad = passwordView(screen).findViewById(R.id.v4_input);
        for (char digit : digits.toCharArray()) {
            // Each digit is a separate tap followed by settle, as a user presses them.
            click(find(pad, String.valueOf(digit)));
        }
    }

    /** Draws cells (0-8, row by row) on the screen's pattern grid with one finger. */
    private static void draw(Activity screen, String cells) {
        // The pattern grid is the first child of the input area; the next assert fails fast if
        // something else is shown there.
        View grid = ((ViewGroup) passwordView(screen).findViewById(R.id.v4_input)).getChildAt(0);
        assertTrue(grid instanceof PatternViewer);
        // Cell centres come from a third of the width: cell 7 on a 300-pixel grid is column 7 % 3
        // = 1 and row 7 / 3 = 2, so (1.5 × 100, 2.5 × 100) = (150, 250); the width serves both
        // axes.
        float third = grid.getWidth() / 3f;
        assertTrue("grid not laid out", third > 0);
        long t = SystemClock.uptimeMillis();
        // Runs one step past the last cell: "012" gives DOWN on 0, MOVE on 1 and 2, then UP again
        // on 2.
        for (int i = 0; i <= cells.length(); i++) {
            int cell = cells.charAt(Math.min(i, cells.length() - 1)) - '0';
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == cells.length() ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            // Event times rise by 1 ms per step from a single down time, so the grid sees one
            // continuous gesture.
            MotionEvent e = MotionEvent.obtain(t, t + i, action, (cell % 3 + .5f) * third, (cell / 3 + .5f) * third, 0);
            grid.dispatchTouchEvent(e);
            e.recycle();
        }
        settle();
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static String message(Activity screen) {
        // The prompt line of the password view, which tests compare against string resources.
        return text(passwordView(screen), R.id.v4_message);
    }

    /** Types the security answer and taps its button. */
    private static void answer(Activity screen, String answer) {
        ((EditText) passwordView(screen).findViewById(R.id.secrecy_answer_edit)).setText(answer);
        // The answer has its own confirm button, apart from the number pad.
        click(passwordView(screen).findViewById(R.id.v4_secret_confirm));
    }

    /** Taps the row showing text in the list of the dialog shown last. */
    private static void pick(String text) {
        // The first ListView anywhere in the newest dialog's decor view.
        ListView list = (ListView) find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), v -> v instanceof ListView);
        for (int i = 0; i < list.getCount(); i++) {
            // Rows are compared with equals, so this matches where the adapter holds the option
            // strings themselves.
            if (text.equals(list.getItemAtPosition(i))) {
                // The list's item-click listener gets position and id both set to i; no row view
                // is passed.
                list.performItemClick(null, i, i);
                settle();
                return;
            }
        }
        throw new AssertionError("no option " + text);
    }

    /** The variant's package, installed with the app's activities under its id (see VariantTwoId). */
    private void installVariant() throws Exception {
        PackageManager pm = app.getPackageManager();
        // The app's own installed package info, with its activities.
        PackageInfo variant = pm.getPackageInfo(app.getApplicationInfo().packageName, PackageManager.GET_ACTIVITIES);
        // Renamed to what getPackageName() reports, which under VariantTwoId is the variant id, so
        // the launcher intent for that id resolves to the app's activities.
        variant.packageName = variant.applicationInfo.packageName = app.getPackageName();
        for (ActivityInfo a : variant.activities) {
            // Each activity must carry the new package name too, or it would not resolve under the
            // variant.
            a.packageName = variant.packageName;
        }
        shadowOf(pm).installPackage(variant);
    }

    /** Installs a launchable app: its package, a launcher activity and its label. */
    private void install(String packageName, String label, int category, int flags) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        // Category and flags are what sort the app into the home tabs.
        info.applicationInfo.category = category;
        info.applicationInfo.flags = flags;
        ShadowPackageManager pm = shadowOf(app.getPackageManager());
        pm.installPackage(info);
        // A MAIN/LAUNCHER activity with a label is what makes the package a launchable app that
        // lists show by name.
        ComponentName main = new ComponentName(packageName, packageName + ".Main");
        pm.addActivityIfNotPresent(main).nonLocalizedLabel = label;
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        pm.addIntentFilterForActivity(main, filter);
    }

    /** The user comes back from the screen the activity started last for a result. */
    private static Intent comeBack(Activity activity) {
        // Takes the activity's last start-for-result and answers it with RESULT_OK and no data, as
        // when the user returns from a settings page.
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, null);
        settle();
        // Returned so the caller can check which page was opened.
        return started.intent;
    }

    /** The names of a list's rows, in order. */
    private static List<String> rows(RecyclerView list) {
        List<String> names = new ArrayList<>();
        // Only child views, that is rows laid out on screen; hence the tall-screen config on the
        // home test.
        for (int i = 0; i < list.getChildCount(); i++) {
            names.add(text(list.getChildAt(i), R.id.app_info_name));
        }
        return names;
    }

    private static View row(RecyclerView list, String name) {
        // An unknown name gives index -1, for which getChildAt returns null, and click() then
        // reports it.
        return list.getChildAt(rows(list).indexOf(name));
    }

    // ---------------------------------------------------------------- features

    @Test
    public void startOpensPasswordSetupThenHome() {
        // The application object is the app's own App class.
        assertTrue(app instanceof App);
        Activity welcome = tapIcon();
        assertTrue(welcome instanceof WelcomeActivity);
        ALPasswordActivity setup = next(welcome, ALPasswordActivity.class);
        // No password is stored yet, so the start goes to set-up with the init_password operation.
        assertEquals("init_password", setup.getIntent().getStringExtra("key_operation"));
        // The welcome screen closes once it has passed the start on.
        assertTrue(welcome.isFinishing());

        // With a PIN stored, the same start goes home, and home at once asks for the lock.
        AppLockPreferences.getInstance().setSaveNumberPassword("1234");
        welcome = tapIcon();
        MainActivity home = next(welcome, MainActivity.class);
        next(home, LockActivity.class);
    }

    /** The app under the variant-2 id (see VariantTwoId). */
    @Test
    @Config(shadows = VariantTwoId.class, instrumentedPackages = "com.prisario.lock.activity.WelcomeActivity")
    public void variantTwoAsksForConsentFirst() throws Exception {
        installVariant();
        // Under the variant id the display mode reads 2.
        assertEquals(2, DisplayMode.getMode());
        Activity welcome = tapIcon();
        // Nothing starts until the user answers the consent.
        assertNull(shadowOf(welcome).getNextStartedActivity());
        // The consent's panel has a background of its own, on which its policy link stands out.
        TextView consent = welcome.findViewById(R.id.d4_message);
        // The panel's background is read as a ColorDrawable, and its colour is compared with the
        // link's default colour.
        int panel = ((ColorDrawable) ((View) consent.getParent()).getBackground()).getColor();
        assertNotEquals(panel, consent.getLinkTextColors().getDefaultColor());
        click(welcome.findViewById(R.id.d4_agree));
        ALPasswordActivity setup = next(welcome, ALPasswordActivity.class);
        // Agreeing leads into the usual first-start set-up.
        assertEquals("init_password", setup.getIntent().getStringExtra("key_operation"));
    }

    @Test
    public void passwordsAreCreatedConfirmedChangedAndRecovered() {
        AppLockPreferences prefs = AppLockPreferences.getInstance();
        // First start: a 4-digit PIN, a wrong confirmation first.
        ALPasswordActivity setup = next(tapIcon(), ALPasswordActivity.class);
        // Set-up asks for a new 4-digit PIN first.
        assertEquals(app.getString(R.string.v4_new_pin_4), message(setup));
        type(setup, "1357");
        assertEquals(app.getString(R.string.v4_confirm_pin), message(setup));
        type(setup, "2468");
        assertEquals(app.getString(R.string.v4_mismatch), message(setup));
        // Nothing is stored until entry and confirmation match.
        assertEquals("", prefs.getSaveNumberPassword());
        // After the mismatch the set-up starts over, so eight digits follow: 1357 as the new PIN,
        // then 1357 to confirm.
        type(setup, "13571357");
        assertEquals("1357", prefs.getSaveNumberPassword());
        // A finished set-up goes home.
        MainActivity home = next(setup, MainActivity.class);

        // The next start meets the lock: a wrong PIN is refused, the stored one unlocks.
        LockActivity lock = next(next(tapIcon(), MainActivity.class), LockActivity.class);
        // A wrong PIN keeps the lock on screen with its wrong-password prompt.
        type(lock, "2468");
        assertEquals(app.getString(R.string.v4_wrong_password), message(lock));
        assertFalse(lock.isFinishing());
        type(lock, "1357");
        // The stored PIN closes the lock.
        assertTrue(lock.isFinishing());

        // Settings, password type: a 6-digit PIN, then a pattern.
        click(home.findViewById(R.id.settings_iv_id));
        // Settings is started from home's header button.
        Activity settings = next(home, SettingActivity.class);
        click(settings.findViewById(R.id.setting_password_type));
        // Picking a type from the dialog opens the set-up screen for that type.
        pick(app.getString(R.string.digit_pin_6));
        ALPasswordActivity six = next(settings, ALPasswordActivity.class);
        // Twelve digits: 246802 as the new PIN, then again to confirm.
        type(six, "246802246802");
        assertEquals("246802", prefs.getSaveNumberPassword6());
        // The stored model value follows the type; the test expects 3000 here and 2000 after a
        // pattern.
        assertEquals(3000, LockThemeManager.getPasswordModelValue());
        click(settings.findViewById(R.id.setting_password_type));
        pick(app.getString(R.string.theme_pattern));
        ALPasswordActivity pattern = next(settings, ALPasswordActivity.class);
        draw(pattern, "012");
        // Three dots are too few: "012" is refused with the too-short prompt.
        assertEquals(app.getString(R.string.v4_pattern_too_short), message(pattern));
        draw(pattern, "0367");
        // Four dots, drawn twice as new and confirmation, are stored.
        draw(pattern, "0367");
        assertEquals("0367", prefs.getSavePatternPassword());
        assertEquals(2000, LockThemeManager.getPasswordModelValue());

        // Change: the current pattern first, then the new one twice.
        click(settings.findViewById(R.id.change_password_rl));
        ALPasswordActivity change = next(settings, ALPasswordActivity.class);
        // The current pattern opens the change, then the new one is drawn and confirmed.
        draw(change, "0367");
        draw(change, "8541");
        draw(change, "8541");
        assertEquals("8541", prefs.getSavePatternPassword());

        // Security question and answer.
        click(settings.findViewById(R.id.security_question_rl));
        // The security question screen is another ALPasswordActivity.
        ALPasswordActivity guard = next(settings, ALPasswordActivity.class);
        ((Spinner) passwordView(guard).findViewById(R.id.v4_question)).setSelection(1);
        // Spinner position 1 is the question the next assert reads back.
        answer(guard, "Lyon");
        // The question is stored by its text under save_secret_question.
        assertEquals("In which city were you born?", prefs.getString("save_secret_question", ""));
        assertTrue(guard.isFinishing());

        // Forgotten on the lock over another app: the answer, then a new pattern.
        ShadowSettings.setCanDrawOverlays(true);
        // Drawing over apps is allowed, so the lock for another package appears as a window on the
        // window manager.
        LockScreenController.getInstance().showLockFor("com.example.chat");
        List<View> windows = ((ShadowWindowManagerImpl) Shadow.extract(app.getSystemService(WindowManager.class))).getViews();
        // The newest view added to the window manager is that lock overlay.
        View overlay = windows.get(windows.size() - 1);
        click(overlay.findViewById(R.id.v4_forget));
        // The overlay is not an activity, so its start is read off home; the recorded start is
        // app-wide. The screen is the external subclass of ALPasswordActivity.
        ALPasswordActivity recover = next(home, ALPasswordActivityExternal.class);
        // The recovery screen shows the stored question.
        assertEquals("In which city were you born?", text(passwordView(recover), R.id.v4_question_text));
        answer(recover, "Paris");
        // A wrong answer is refused with the wrong-answer prompt.
        assertEquals(app.getString(R.string.v4_wrong_answer), message(recover));
        // The right answer typed in lower case is accepted, so the comparison ignores case.
        answer(recover, "lyon");
        draw(recover, "2587");
        draw(recover, "2587");
        // The new pattern replaces the old one once drawn and confirmed.
        assertEquals("2587", prefs.getSavePatternPassword());
    }

    /** A tall screen shows every row. */
    @Test
    @Config(qualifiers = "w360dp-h1200dp")
    public void homeListsAppsByTabAndLocksAndUnlocksARow() {
        // A stored PIN skips the set-up.
        AppLockPreferences.getInstance().setSaveNumberPassword("1357");
        // Five apps across categories; the calculator carries FLAG_SYSTEM.
        install("com.whatsapp", "WhatsApp", ApplicationInfo.CATEGORY_UNDEFINED, 0);
        install("com.example.bank", "Bank", ApplicationInfo.CATEGORY_UNDEFINED, 0);
        install("com.example.tetris", "Tetris", ApplicationInfo.CATEGORY_GAME, 0);
        install("com.example.radio", "Radio", ApplicationInfo.CATEGORY_AUDIO, 0);
        install("com.android.calculator2", "Calculator", ApplicationInfo.CATEGORY_UNDEFINED, ApplicationInfo.FLAG_SYSTEM);
        MainActivity home = next(tapIcon(), MainActivity.class);
        MainFragment main = (MainFragment) home.getMainFragment();
        TabLayout tabs = home.findViewById(R.id.tab_layout);
        ViewPager pager = home.findViewById(R.id.app_info_view_pager);
        // Each entry is a tab title followed by the rows that tab should list, in order; rows run
        // alphabetically by label.
        String[][] expected = {
                {"All", "Bank", "Calculator", "Radio", "Tetris", "WhatsApp"}, {"Advanced"}, {"Hot", "Bank", "WhatsApp"},
                {"Social", "WhatsApp"}, {"System", "Calculator"}, {"Players", "Radio"}, {"Payment", "Bank"}, {"Games", "Tetris"}};
        assertEquals(expected.length, tabs.getTabCount());
        for (int i = 0; i < expected.length; i++) {
            assertEquals(expected[i][0], tabs.getTabAt(i).getText().toString());
            // Only the Advanced tab's title is checked, not a list.
            if (i != 1) {
                // Selecting the page and then settling creates its fragment view before it is
                // read.
                pager.setCurrentItem(i);
                settle();
                RecyclerView list = main.getPageFragment(i).getView().findViewById(R.id.app_info_rv);
                // Rows are read from laid-out children, so every row must fit on the tall screen.
                assertEquals(Arrays.asList(expected[i]).subList(1, expected[i].length), rows(list));
            }
        }

        // Without the lock permissions a tap on the switch brings the guard and locks nothing.
        pager.setCurrentItem(0);
        // Back to the All tab, whose list the rest of the test taps.
        settle();
        RecyclerView all = main.getPageFragment(0).getView().findViewById(R.id.app_info_rv);
        // Usage access is still off, so this tap brings up the guard.
        click(row(all, "WhatsApp"));
        DialogFragment guard = (DialogFragment) CancelableLockDialog.findFragment(home);
        // Nothing is locked while permissions are missing.
        assertFalse(LockManager.getInstance().isLocked("com.whatsapp"));
        // Its Set opens usage access; the user grants it and drawing over apps, and comes back.
        click(guard.getDialog().findViewById(R.id.dialog_bottom_button_confirm));
        // The grants are set before coming back, so the app finds them on return.
        setOp(AppOpsManager.OPSTR_GET_USAGE_STATS, AppOpsManager.MODE_ALLOWED);
        ShadowSettings.setCanDrawOverlays(true);
        // comeBack answers the start-for-result made by the Set button, which opened the usage
        // access settings page.
        assertEquals(android.provider.Settings.ACTION_USAGE_ACCESS_SETTINGS, comeBack(home).getAction());
        // With access granted, the guard is gone.
        assertNull(CancelableLockDialog.findFragment(home));
        // Then the guide to the other protections (battery exemption, auto start); once done, the
        // tapped row is locked.
        DialogFragment guide = (DialogFragment) PermissionFragment.findFragment(home);
        // The guide's first step asks for the battery exemption.
        click(guide.getDialog().findViewById(R.id.dialog_bottom_button_confirm));
        // The exemption is granted before returning.
        shadowOf(app.getSystemService(PowerManager.class)).setIgnoringBatteryOptimizations(app.getPackageName(), true);
        comeBack(home);
        // One step done is not enough to lock the row.
        assertFalse(LockManager.getInstance().isLocked("com.whatsapp"));
        // The second step, then another return.
        click(guide.getDialog().findViewById(R.id.dialog_bottom_button_confirm));
        comeBack(home);
        assertNull(PermissionFragment.findFragment(home));
        // Only once the guide is done is the tapped package stored as locked.
        assertEquals(Arrays.asList("com.whatsapp"), LockDatabase.getInstance().getLockedPackages());
        // The row's switch shows the lock through its selected state.
        assertTrue(row(all, "WhatsApp").findViewById(R.id.app_info_sw).isSelected());

        // Granted, a tap locks a row at once: stored in the lock database and shown on the switch.
        click(row(all, "Bank"));
        // Now a tap locks at once; the database's order is not fixed, hence the set.
        assertEquals(new HashSet<>(Arrays.asList("com.example.bank", "com.whatsapp")), new HashSet<>(LockDatabase.getInstance().getLockedPackages()));
        assertTrue(row(all, "Bank").findViewById(R.id.app_info_sw).isSelected());
        assertFalse(row(all, "Radio").findViewById(R.id.app_info_sw).isSelected());

        // A second tap asks before unlocking; confirmed, the row is unlocked.
        click(row(all, "WhatsApp"));
        // The unlock confirmation is a fragment tagged ConfirmUnlockDialog, titled with the app's
        // label.
        DialogFragment confirm = (DialogFragment) home.getSupportFragmentManager().findFragmentByTag("ConfirmUnlockDialog");
        assertEquals("WhatsApp", text(confirm.getDialog().getWindow().getDecorView(), R.id.title));
        // Confirming removes the package from the lock database and clears its switch.
        click(confirm.getDialog().findViewById(R.id.confirm));
        assertEquals(Arrays.asList("com.example.bank"), LockDatabase.getInstance().getLockedPackages());
        assertFalse(row(all, "WhatsApp").findViewById(R.id.app_info_sw).isSelected());

        // The header buttons open their screens.
        Object[][] buttons = {{R.id.settings_iv_id, SettingActivity.class}, {R.id.search_iv_id, SearchActivity.class},
                {R.id.vault_layout, VaultActivity.class}, {R.id.browser_layout, WebBrowserActivity.class},
                {R.id.intruder_layout, AnonymousAccessActivity.class}, {R.id.theme_layout, ThemeSettingActivity.class},
                {R.id.main_billing, RemoveAdsActivity.class}, {R.id.risk_reminder_layout, RiskReminderActivity.class}};
        // Each header button must start its own screen.
        for (Object[] button : buttons) {
            // Earlier starts are cleared, so the intent read next is this button's.
            shadowOf(app).clearNextStartedActivities();
            click(home.findViewById((Integer) button[0]));
            assertEquals(((Class<?>) button[1]).getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        }
    }

    @Test
    public void vaultShowsAHiddenImageAndUnhidesIt() throws Exception {
        // A stored PIN, so the start goes home.
        AppLockPreferences.getInstance().setSaveNumberPassword("1357");
        File photo = new File(Environment.getExternalStorageDirectory(), "DCIM/Camera/cat.jpg");
        photo.getParentFile().mkdirs();
        assertTrue(ImageIO.write(new BufferedImage(4, 2, BufferedImage.TYPE_INT_RGB), "jpg", photo));
        // Hidden into the album Pets; hideImages returns 1 and moves the file away.
        assertEquals(1, ImageManager.getInstance().hideImages(Arrays.asList(MediaRepository.fromFile(photo)), "Pets"));
        assertFalse(photo.exists());

        MainActivity home = next(tapIcon(), MainActivity.class);
        click(home.findViewById(R.id.vault_layout));
        VaultActivity vault = next(home, VaultActivity.class);
        RecyclerView albums = vault.findViewById(R.id.recyclerview);
        // The vault lists one album.
        assertEquals(1, albums.getChildCount());
        View album = albums.getChildAt(0);
        assertEquals("Pets", text(album, R.id.gv_album_name));
        // The count uses the singular text for one item.
        assertEquals("1 item", text(album, R.id.gv_album_count));

        // Select the album (long press), unhide, confirm: the photo is back where it was.
        assertTrue(album.performLongClick());
        settle();
        // With the album selected, the bottom button unhides it after the dialog's confirm.
        click(vault.findViewById(R.id.bottom_decrypt));
        click(ShadowDialog.getLatestDialog().findViewById(R.id.gb_confirm));
        // The photo is a file again at its original path.
        assertTrue(photo.isFile());
        // Nothing is left in the vault.
        assertEquals(0, ImageManager.getInstance().getAllImages().size());
        // The album stays, empty, as its folder does.
        assertEquals("0 items", text(albums.getChildAt(0), R.id.gv_album_count));

        // The menu's Columns and View as lay the albums out: five columns, then one album a row.
        GridLayoutManager grid = (GridLayoutManager) albums.getLayoutManager();
        // Five columns set the grid's span count to 5.
        choose(vault, R.string.display_columns, app.getString(R.string.gb_columns_format, 5));
        assertEquals(5, grid.getSpanCount());
        // The small view lays out one album a row: span 1.
        choose(vault, R.string.view_as, app.getString(R.string.gb_view_small));
        assertEquals(1, grid.getSpanCount());
        // The album still shows after the layout change.
        assertEquals("0 items", text(albums.getChildAt(0), R.id.gv_album_count));
    }

    /** Taps entry in the vault's menu, then choice in the dialog it opens. */
    private void choose(VaultActivity vault, int entry, String choice) {
        // The menu opens as a popup window.
        click(vault.findViewById(R.id.d4_more));
        String title = app.getString(entry);
        // The entry is the clickable view that contains the title text.
        click(find(shadowOf(app).getLatestPopupWindow().getContentView(), v -> v.hasOnClickListeners() && find(v, title) != null));
        // The choice is then tapped by its text in the dialog the entry opened.
        click(find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), choice));
    }

    // ---------------------------------------------------------------- rules

    /** Refusing the consent ends the start; agreeing is remembered, so the next start goes on. */
    @Test
    @Config(shadows = VariantTwoId.class, instrumentedPackages = "com.prisario.lock.activity.WelcomeActivity")
    public void consentRefusedEndsTheStartAndAgreementIsRemembered() throws Exception {
        // Runs in its own sandbox (see VariantTwoId), so the welcome screen's once-per-process
        // state is fresh.
        installVariant();
        Activity welcome = tapIcon();
        click(welcome.findViewById(R.id.d4_refuse));
        // Refusing closes the welcome screen and starts nothing.
        assertTrue(welcome.isFinishing());
        assertNull(shadowOf(welcome).getNextStartedActivity());

        // A second start shows the consent again; this time it is accepted.
        click(tapIcon().findViewById(R.id.d4_agree));
        // Only a security answer is stored, no password.
        AppLockPreferences.getInstance().putString("save_secret_answer", "Lyon");
        welcome = tapIcon();
        // Once accepted, the consent is not shown again.
        assertNull(welcome.findViewById(R.id.d4_agree));
        // An answer alone counts as a finished set-up: home, not the set-up again.
        next(welcome, MainActivity.class);
    }

    @Test
    public void passwordScreensRefuseWrongEntriesAndFollowThePatternRules() {
        AppLockPreferences prefs = AppLockPreferences.getInstance();
        // The stored PIN 1357 is what each screen below checks against.
        prefs.setSaveNumberPassword("1357");
        // Without an operation the screen verifies the stored password and then closes.
        ALPasswordActivity verify = start(new Intent(app, ALPasswordActivity.class));
        // With no operation, the screen asks for the stored password.
        assertEquals(app.getString(R.string.v4_enter_password), message(verify));
        type(verify, "1357");
        // The right PIN closes the screen.
        assertTrue(verify.isFinishing());

        // Change: a wrong current PIN is refused and nothing changes.
        ALPasswordActivity change = start(ALPasswordActivity.createIntent(app, "modify_password"));
        type(change, "7531");
        // A wrong current PIN is refused before any new one is asked for.
        assertEquals(app.getString(R.string.v4_wrong_password), message(change));
        // Twelve digits: 1357 passes the current check, 9246 is the new PIN and 2468 the unequal
        // confirmation, so it ends in a mismatch.
        type(change, "135792462468");
        assertEquals(app.getString(R.string.v4_mismatch), message(change));
        // The stored PIN stays 1357.
        assertEquals("1357", prefs.getSaveNumberPassword());

        // Recovery without a security question accepts no answer.
        ALPasswordActivity forget = start(ALPasswordActivity.createIntent(app, "forget_password"));
        // No question is stored, and the prompt says so.
        assertEquals(app.getString(R.string.v4_no_question), message(forget));
        answer(forget, "Lyon");
        assertEquals(app.getString(R.string.v4_wrong_answer), message(forget));
        // The number pad stays hidden during recovery.
        assertEquals(View.GONE, passwordView(forget).findViewById(R.id.v4_input).getVisibility());

        // A line through a free dot takes it: 0-2-6-8 is stored as 0-1-2-4-6-7-8.
        ALPasswordActivity pattern = start(ALPasswordActivity.createIntent(app, "setting_pattern"));
        draw(pattern, "0268");
        // The confirmation is drawn through every dot, so matching it proves the first pattern was
        // stored with the crossed dots filled in.
        draw(pattern, "0124678");
        assertEquals("0124678", prefs.getSavePatternPassword());
        // Setting a pattern also switches the password model.
        assertEquals(2000, LockThemeManager.getPasswordModelValue());
    }

    /** The tabs' category rules, and a lock that outlives the process. */
    @Test
    public void appsAreSortedIntoCategoriesAndLocksAreKept() throws Exception {
        // Each app tests one route into a tab, by category, by flag or by package name.
        install("com.example.clips", "Clips", ApplicationInfo.CATEGORY_VIDEO, 0);
        install("com.example.chat", "Chat", ApplicationInfo.CATEGORY_SOCIAL, 0);
        install("com.example.gallery", "Gallery", ApplicationInfo.CATEGORY_UNDEFINED, 0);
        // FLAG_IS_GAME alone puts Puzzle among the games.
        install("com.example.puzzle", "Puzzle", ApplicationInfo.CATEGORY_UNDEFINED, ApplicationInfo.FLAG_IS_GAME);
        // FLAG_UPDATED_SYSTEM_APP alone counts Maps as a system app.
        install("com.example.maps", "Maps", ApplicationInfo.CATEGORY_UNDEFINED, ApplicationInfo.FLAG_UPDATED_SYSTEM_APP);
        // A keyword counts only as a whole part of the package name ("line" is no part of this one).
        install("com.example.offlinemaps", "Offline", ApplicationInfo.CATEGORY_UNDEFINED, 0);
        LockSettingsManager apps = LockSettingsManager.getInstance();
        // load() reads the installed apps; settle lets any work it queued finish before the lists
        // are read.
        apps.load();
        settle();
        // By type code: 0 all, 1 system, 2 recommended, 3 social, 4 players, 5 payment, 7 games.
        String[] expected = {"Chat Clips Gallery Maps Offline Puzzle", "Maps", "Chat Gallery", "Chat", "Clips", "", "", "Puzzle"};
        // Each type's names are joined with spaces in the list's own order; an empty list gives
        // "".
        for (int type = 0; type < expected.length; type++) {
            StringBuilder names = new StringBuilder();
            for (AppInfo2 info : apps.getAppsByType(type)) {
                names.append(names.length() == 0 ? "" : " ").append(info.getName());
            }
            assertEquals("type " + type, expected[type], names.toString());
        }

        // The first of all apps is Chat, first alphabetically, as the asserts below confirm.
        LockManager.getInstance().lockApp(apps.getAllApps().get(0));
        // Resetting LockManager alone rebuilds it, so the lock it reports must come from stored
        // data.
        AppTestSupport.resetSingletons(LockManager.class);
        assertTrue(LockManager.getInstance().isLocked("com.example.chat"));
        assertFalse(LockManager.getInstance().isLocked("com.example.clips"));
    }

    /** The app info page the system resolves (an activity of its own, no alias) is locked under its key. */
    @Test
    public void appInfoPageIsKnownByTheActivityTheSystemResolves() {
        // The system settings package, installed as a launchable app.
        install("com.android.settings", "Settings", ApplicationInfo.CATEGORY_UNDEFINED, ApplicationInfo.FLAG_SYSTEM);
        ComponentName details = new ComponentName("com.android.settings", "com.android.settings.applications.InstalledAppDetails");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(details);
        // The details activity answers ACTION_APPLICATION_DETAILS_SETTINGS, so resolving that
        // action yields this activity.
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(details, new IntentFilter(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS));
        // needsResolve with no cached result makes the matcher resolve the action afresh.
        SettingsActivityMatcher.needsResolve = true;
        SettingsActivityMatcher.settingsResolveInfo = null;
        // The app info page is locked under its own key, not a real package.
        LockManager.getInstance().lockApp(new AppInfo2("App info page", "com.prisario.alg.AppInfoPage", null));
        // The settings details activity comes to the foreground.
        LockManager.getInstance().onForegroundChanged(details.getPackageName(), details.getClassName());
        // The lock controller reports the page's key, not the settings package.
        assertEquals("com.prisario.alg.AppInfoPage", LockScreenController.getInstance().getLockedPackage());
    }

    /** Back first leaves the album selection, then the vault. */
    @Test
    public void vaultBackLeavesTheSelectionFirst() throws Exception {
        // An album with no images, which the vault still lists.
        ImageManager.getInstance().moveToAlbum("Trips");
        VaultActivity vault = start(new Intent(app, VaultActivity.class));
        RecyclerView albums = vault.findViewById(R.id.recyclerview);
        assertEquals("Trips", text(albums.getChildAt(0), R.id.gv_album_name));
        // A long press selects the album.
        assertTrue(albums.getChildAt(0).performLongClick());
        settle();
        // Selection hides the toolbar row.
        assertEquals(View.GONE, vault.findViewById(R.id.d4_toolbar_row).getVisibility());
        vault.onBackPressed();
        settle();
        // The first back only leaves the selection.
        assertFalse(vault.isFinishing());
        assertEquals(View.VISIBLE, vault.findViewById(R.id.d4_toolbar_row).getVisibility());
        vault.onBackPressed();
        // The second back closes the vault.
        assertTrue(vault.isFinishing());
    }
}
