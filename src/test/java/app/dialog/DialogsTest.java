/*
 * Opens each standalone dialog and popup of the app on a bare activity under Robolectric. Each
 * test taps its buttons and checks the preference written, the callback fired and whether the
 * window closed. Dialogs are read back through ShadowDialog's latest dialog, and popups through
 * the application's latest popup window, so each test reads the window it has just shown before it
 * shows another. Clicks are followed by idling the main looper, so that dismissals and callbacks
 * posted by a tap have run before the assertions.
 */
package app.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AppOpsManager;
import android.app.Dialog;
import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.test.core.app.ApplicationProvider;

import app.applock.PermissionDialog;
import app.cleandialog.AppDeleteDialogs;
import app.cleandialog.ExitConfirmDialog;
import app.listener.ThemePickListener;
import app.lock.dialog.ColorPickerDialog;
import app.lock.dialog.ReLockSettingsPopup;
import app.lock.dialog.ToastPopup;

import com.prisario.deepcleanmodel.base.BaseActivity;
import com.prisario.deepcleanmodel.model.entity.AppInfo;
import com.prisario.lock.activity.SettingActivity;

import entity.ThemeItem;

import locker.app.safe.applocker.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSettings;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.applock.AppLockPreferences;
import testutil.AppTestSupport;
import util.ActivityStack;

/** The dialogs and popups that can be shown on their own. */
@RunWith(RobolectricTestRunner.class)
public class DialogsTest {

    /**
     * This plain base activity is rebuilt before every test and hosts the dialogs.
     */
    private BaseActivity activity;

    @Before
    public void setUp() {
        ActivityStack.getInstance().init(ApplicationProvider.getApplicationContext());
        activity = Robolectric.buildActivity(BaseActivity.class).setup().get();
    }

    /**
     * Clicks the view with the given id, then runs every pending main-looper task, so that work
     * posted by the click is done before the caller asserts.
     */
    private static void click(Dialog dialog, int id) {
        dialog.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void exitTipIsHiddenForGoodOnlyWhenTheBoxIsTicked() {
        // In the first pass, confirming without ticking the box closes the dialog but leaves the
        // tip preference unset.
        ExitConfirmDialog.showExitConfirm(activity);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        click(dialog, R.id.common_dialog_positive);
        assertFalse(dialog.isShowing());
        assertFalse(AppLockPreferences.getInstance().isTipHidden());

        ExitConfirmDialog.showExitConfirm(activity);
        dialog = ShadowDialog.getLatestDialog();
        // The box is ticked with a plain click, and the positive button then stores that the tip
        // is hidden.
        dialog.findViewById(R.id.select_box).performClick();
        click(dialog, R.id.common_dialog_positive);
        assertTrue(AppLockPreferences.getInstance().isTipHidden());

        // The reset clears the latest dialog, so a null result afterwards proves that the third
        // call showed nothing once the tip was hidden.
        ShadowDialog.reset();
        ExitConfirmDialog.showExitConfirm(activity);
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void fileInfoOkSelectsOnlyAnEntryNotYetSelected() {
        final List<Boolean> selections = new ArrayList<>();
        AppInfo apk = new AppInfo();
        apk.setName("tool.apk");
        apk.setPath("/sdcard/Download/tool.apk");
        apk.setSize(2048);
        // With this type the dialog shows its apk section, as the visibility check below confirms.
        apk.setType(3);
        AppDeleteDialogs.showCopiedAppDialog(activity, apk, (v, selected, fromUser) -> selections.add(selected));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("tool.apk", ((TextView) dialog.findViewById(R.id.file_name)).getText().toString());
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.apk_layout).getVisibility());
        click(dialog, R.id.common_dialog_positive);
        // OK on an entry that is not yet selected reports exactly one selection, true.
        assertEquals(Arrays.asList(true), selections);

        // Once the entry is already selected, OK reports nothing, so the list stays at one
        // element.
        apk.setSelected(true);
        AppDeleteDialogs.showCopiedAppDialog(activity, apk, (v, selected, fromUser) -> selections.add(selected));
        click(ShadowDialog.getLatestDialog(), R.id.common_dialog_positive);
        assertEquals(1, selections.size());
    }

    @Test
    public void permissionGuardConfirmReportsTheGrantsOnce() {
        // Shown while usage access is missing; the user grants it, comes back and taps the button.
        Context app = ApplicationProvider.getApplicationContext();
        // Storage is prepared and usage access is set to ignored, so the guard sees usage access
        // as missing when its views refresh.
        AppTestSupport.externalStorage(app);
        AppTestSupport.setOp(app, AppOpsManager.OPSTR_GET_USAGE_STATS, AppOpsManager.MODE_IGNORED);
        ShadowSettings.setCanDrawOverlays(true);
        AppTestSupport.lastClickTime(0L);
        final int[] done = {0};
        PermissionDialog guard = new PermissionDialog(Robolectric.buildActivity(SettingActivity.class).setup().get(), false);
        guard.setCallback(() -> done[0]++);
        // The views are refreshed while usage access is still ignored. The op is then switched to
        // allowed, as if the user had granted it in settings.
        guard.refreshViews();
        AppTestSupport.setOp(app, AppOpsManager.OPSTR_GET_USAGE_STATS, AppOpsManager.MODE_ALLOWED);
        // Half a second of looper time lets whatever the guard posted after refreshing run before
        // the confirm tap.
        ShadowLooper.idleMainLooper(500, java.util.concurrent.TimeUnit.MILLISECONDS);
        guard.getRootView().findViewById(R.id.dialog_bottom_button_confirm).performClick();
        // The callback fires exactly once for one confirm tap.
        assertEquals(1, done[0]);
    }

    @Test
    public void searchEnginePopupStoresTheTappedEngine() {
        final int[] notified = {0};
        SearchEnginePopup popup = new SearchEnginePopup(activity);
        popup.setListener(() -> notified[0]++);
        View anchor = activity.findViewById(android.R.id.content);
        // The popup is anchored on the activity's content root.
        popup.show(anchor);
        PopupWindow window = shadowOf(activity.getApplication()).getLatestPopupWindow();
        assertTrue(window.isShowing());
        window.getContentView().findViewById(R.id.item_yandex).performClick();
        // The tapped row stores 6 under the search engine key, notifies the listener once and
        // closes the popup.
        assertEquals(6, AppLockPreferences.getInstance().getInt("prisario_search_engine", -1));
        assertEquals(1, notified[0]);
        assertFalse(window.isShowing());

        AppCompatImageView icon = new AppCompatImageView(activity);
        // The icon helper reads the stored engine back, so it picks the drawable of the engine
        // just tapped.
        SearchEnginePopup.updateSearchEngineIcon(icon);
        assertEquals(R.drawable.ic_search_yandex, shadowOf(icon.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void viewAsIsSavedOnConfirmAndDroppedOnCancel() {
        final int[] confirmed = {0};
        ViewAsDialog viewAs = new ViewAsDialog(activity, () -> confirmed[0]++);
        viewAs.show();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Before any tap, the stack option is checked.
        assertTrue(((android.widget.CompoundButton) dialog.findViewById(R.id.view_as_check_stack)).isChecked());
        click(dialog, R.id.gird_layout);
        // Cancel after choosing the grid writes nothing, so reading the key gives back the -1
        // default.
        click(dialog, R.id.dialog_bottom_button_cancel);
        assertEquals(-1, AppLockPreferences.getInstance().getInt("key_tab_view_as", -1));

        viewAs = new ViewAsDialog(activity, () -> confirmed[0]++);
        viewAs.show();
        dialog = ShadowDialog.getLatestDialog();
        // A new dialog starts again. Tapping the grid checks its box, and confirm then stores 2
        // and calls the callback once.
        click(dialog, R.id.gird_layout);
        assertTrue(((android.widget.CompoundButton) dialog.findViewById(R.id.view_as_check_gird)).isChecked());
        click(dialog, R.id.dialog_bottom_button_confirm);
        assertEquals(2, AppLockPreferences.getInstance().getInt("key_tab_view_as", -1));
        assertEquals(1, confirmed[0]);
    }

    @Test
    public void relockPopupMarksTheChosenRowAndClosesItself() {
        // Holds the selected row. The provider reads it and the listener writes it, so the popup
        // and the test share state through this one-element array.
        final int[] selected = {1};
        ReLockSettingsPopup popup = new ReLockSettingsPopup(activity, Arrays.asList("Each time", "After screen off", "Custom"));
        popup.setSelectedProvider(() -> selected[0]);
        popup.setItemSelectListener(position -> selected[0] = position);
        popup.showAt(activity.findViewById(android.R.id.content));
        PopupWindow window = shadowOf(activity.getApplication()).getLatestPopupWindow();
        RecyclerView list = window.getContentView().findViewById(R.id.recycler_view);
        // RecyclerView creates its rows only during layout, which nothing triggers here, so the
        // list is measured and laid out by hand before its children are read.
        list.measure(0, 0);
        list.layout(0, 0, 600, 600);
        // Row 1 matches the provider's value, so its check shows as selected.
        assertTrue(list.getChildAt(1).findViewById(R.id.check).isSelected());
        list.getChildAt(2).performClick();
        assertEquals(2, selected[0]);
        // The popup does not close at once after the tap; it is gone within 300 ms of looper time.
        ShadowLooper.idleMainLooper(300, java.util.concurrent.TimeUnit.MILLISECONDS);
        assertFalse(window.isShowing());
    }

    @Test
    public void wallpaperPickerHandsThePickedItemOnAndCloses() {
        final List<ThemeItem> picked = new ArrayList<>();
        // The dialog is given current key 0001 and style number, while the listener reports 0003
        // as the selected key.
        ColorPickerDialog picker = new ColorPickerDialog(activity, "0001", "number", new ThemePickListener() {
            @Override
            public String getSelectedKey() {
                return "0003";
            }

            @Override
            public void onItemPicked(View view, ThemeItem item) {
                picked.add(item);
            }
        });
        picker.show();
        Dialog dialog = ShadowDialog.getLatestDialog();
        RecyclerView grid = dialog.findViewById(R.id.recycler_view);
        grid.measure(0, 0);
        // The grid is laid out by hand so that it creates its item views.
        grid.layout(0, 0, 800, 2000);
        // Only the item whose key matches the listener's selection shows the mark. With keys
        // running from 0001 at position 0, position 2 holds 0003.
        assertEquals(View.VISIBLE, grid.getChildAt(2).findViewById(R.id.selected).getVisibility());
        assertEquals(View.GONE, grid.getChildAt(0).findViewById(R.id.selected).getVisibility());
        grid.getChildAt(4).performClick();
        // Tapping position 4 hands on 0005 together with the dialog's style, then closes the
        // dialog.
        assertEquals("0005", picked.get(0).getKey());
        assertEquals("number", picked.get(0).getStyle());
        assertFalse(picker.isShowing());
    }

    @Test
    public void toastPopupShowsItsMessageForOneSecond() {
        ToastPopup toast = new ToastPopup(activity);
        toast.setMessage(R.string.app_locker_name);
        toast.showAt(activity.findViewById(android.R.id.content));
        PopupWindow window = shadowOf(activity.getApplication()).getLatestPopupWindow();
        assertNotNull(window);
        assertEquals("App Locker", ((TextView) window.getContentView().findViewById(R.id.massage)).getText().toString());
        // At 999 ms of looper time the popup is still up, and one more millisecond closes it,
        // which pins the timeout at exactly one second.
        ShadowLooper.idleMainLooper(999, java.util.concurrent.TimeUnit.MILLISECONDS);
        assertTrue(window.isShowing());
        ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.MILLISECONDS);
        assertFalse(window.isShowing());
    }

    /**
     * The gallery's name dialog opens with the keyboard and resizes its window for it; the export
     * progress dialog, turned, keeps a window as tall as its content, its 40 dp row included.
     */
    @Test
    public void galleryDialogsMakeRoomForTheKeyboardAndKeepTheirHeightWhenTurned() {
        // The gallery base needs external storage set up before any of its screens is built.
        testutil.AppTestSupport.externalStorage(ApplicationProvider.getApplicationContext());
        // A password hint screen serves as the gallery base activity that owns the album dialog.
        com.prisario.gallery.base.BaseActivity gallery =
                Robolectric.buildActivity(com.prisario.lock.activity.PasswordHintActivity.class).setup().get();
        gallery.showCreateAlbumDialog();
        int soft = ShadowDialog.getLatestDialog().getWindow().getAttributes().softInputMode;
        // The soft input mode packs the adjust flags and the state flags into one int, so each
        // group is masked out and compared on its own.
        assertEquals(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE, soft & WindowManager.LayoutParams.SOFT_INPUT_MASK_ADJUST);
        assertEquals(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE, soft & WindowManager.LayoutParams.SOFT_INPUT_MASK_STATE);

        app.dialog2.ExportProgressDialog progress = new app.dialog2.ExportProgressDialog(gallery, () -> { });
        progress.show();
        View content = progress.findViewById(R.id.configuration_layout);
        // The current configuration is dispatched to the content view as if the device had turned,
        // which must resize the window to match.
        content.dispatchConfigurationChanged(gallery.getResources().getConfiguration());
        // The content is measured at most 1080 wide and unbounded in height, which gives its
        // natural height; the window's height must equal that.
        content.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.AT_MOST),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        assertEquals(content.getMeasuredHeight(), progress.getWindow().getAttributes().height);
    }
}
