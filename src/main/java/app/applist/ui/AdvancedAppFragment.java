/*
 * Builds and shows a fixed list of lockable features and apps, each row with an icon, a
 * description and a lock switch. populateItems creates the entries in a fixed order and sorts each
 * into a locked or an unlocked list by asking LockManager. reloadItems then shows the locked
 * entries first. Tapping a row does one of three things: it opens an unlock confirmation, it locks
 * the entry at once for VIP users, or it stores the row in pendingItem and asks the host
 * MainActivity for its startup dialogs. MainFragment later calls applyPendingToggle or
 * applyPendingChange to lock that stored entry.
 */
package app.applist.ui;

import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.content.res.ResourcesCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.prisario.lock.activity.MainActivity;

import java.util.ArrayList;
import java.util.List;

import locker.app.safe.applocker.R;

import app.applock.AppLockHelper;
import app.lock.dialog.ConfirmUnlockDialog;
import app.applock.PermissionStringIds;
import app.applock.VipManager;
import app.lock.LockManager;
import app.lock.LockSettingsManager;
import app.image.AppIconLoader;
import entity.AppInfo2;
import ui.BaseFragment;
import util.CollectionUtils;

public class AdvancedAppFragment extends BaseFragment {
    /**
     * Kept in a field so onResume can refresh the switches of the rows already on screen.
     */
    private RecyclerView recyclerView;
    private AppAdapter adapter;
    /**
     * Row a non-VIP user tapped in order to lock it. AppViewHolder.onClick sets it, and
     * applyPendingToggle and applyPendingChange read it; neither of them clears it.
     */
    private AppInfo2 pendingItem;

    /**
     * Re-reads the lock state only for holders currently attached to the list, and leaves names
     * and icons alone. Rows off screen pick up the state when they are bound again. A null list,
     * as before initViews has run, does nothing.
     */
    private void refreshHolders(RecyclerView recyclerView) {
        if (recyclerView == null) {
            return;
        }
        for (int i = 0; i < recyclerView.getChildCount(); i++) {
            View child = recyclerView.getChildAt(i);
            if (child != null) {
                RecyclerView.ViewHolder viewHolder = recyclerView.getChildViewHolder(child);
                if (viewHolder instanceof AppViewHolder) {
                    ((AppViewHolder) viewHolder).refreshSwitch();
                }
            }
        }
    }

    /**
     * Adds up to seven entries in this order: the store package, uninstall, recent, settings, app
     * info, auto sync and USB. Each entry goes to locked or unlocked, so the relative order is
     * kept within both lists. Entries whose source is missing are skipped: no app info for the
     * store package, no resolved uninstaller, or no settings app.
     */
    public static void populateItems(Context context, List<AppInfo2> locked, List<AppInfo2> unlocked) {
        addPlayStoreItem(context, locked, unlocked);
        addUninstallItem(context, locked, unlocked);
        addRecentItem(context, locked, unlocked);
        addSettingsItem(locked, unlocked);
        addAppInfoItem(context, locked, unlocked);
        addAutoSyncItem(context, locked, unlocked);
        addUsbItem(context, locked, unlocked);
    }

    public static void addAppInfoItem(Context context, List<AppInfo2> locked, List<AppInfo2> unlocked) {
        // The key is not an installed package but a fixed name that LockManager checks like one;
        // the label and icon come from resources.
        String pkg = "com.prisario.alg.AppInfoPage";
        AppInfo2 item = new AppInfo2(context.getResources().getString(R.string.app_info_page), pkg, ResourcesCompat.getDrawable(context.getResources(), R.drawable.ic_app_info_page, context.getTheme()));
        item.setDescribe(R.string.prevent_force_stop_or_uninstall);
        if (LockManager.getInstance().isLocked(pkg)) {
            locked.add(item);
        } else {
            unlocked.add(item);
        }
    }

    public static void addAutoSyncItem(Context context, List<AppInfo2> locked, List<AppInfo2> unlocked) {
        String pkg = "com.prisario.alg.sync";
        AppInfo2 item = new AppInfo2(context.getResources().getString(R.string.auto_sync), pkg, ResourcesCompat.getDrawable(context.getResources(), R.drawable.ic_auto_sync, context.getTheme()));
        item.setDescribe(R.string.switch_on_off_describe);
        if (LockManager.getInstance().isLocked(pkg)) {
            locked.add(item);
        } else {
            unlocked.add(item);
        }
    }

    public static void addPlayStoreItem(Context context, List<AppInfo2> locked, List<AppInfo2> unlocked) {
        // When getAppInfo returns null, no entry is added at all.
        AppInfo2 item = AppLockHelper.getAppInfo(context, "com.android.vending");
        if (item != null) {
            item.setDescribe(R.string.prevent_accidental_installs_uninstalls);
            if (LockManager.getInstance().isLocked("com.android.vending")) {
                locked.add(item);
            } else {
                unlocked.add(item);
            }
        }
    }

    public static void addUninstallItem(Context context, List<AppInfo2> locked, List<AppInfo2> unlocked) {
        // Any exception while resolving the uninstaller is swallowed, and the entry is then left
        // out.
        try {
            // Asks the package manager which activity would handle an uninstall request for this
            // app's own package; the package that owns that activity becomes the lockable entry.
            Intent intent = new Intent(Intent.ACTION_DELETE);
            intent.setData(Uri.parse("package:" + context.getPackageName()));
            ComponentName cn = intent.resolveActivity(context.getPackageManager());
            if (cn != null) {
                String pkg = cn.getPackageName();
                // Recorded with LockManager on every call, before the lock check and whether or
                // not the entry ends up locked.
                LockManager.getInstance().setPreventUninstallPackage(pkg);
                AppInfo2 item = createUninstallItem(context, pkg);
                if (LockManager.getInstance().isLocked(pkg)) {
                    locked.add(item);
                } else {
                    unlocked.add(item);
                }
            }
        } catch (Exception ignored) {
        }
    }

    public static void addRecentItem(Context context, List<AppInfo2> locked, List<AppInfo2> unlocked) {
        AppInfo2 item = new AppInfo2(context.getResources().getString(R.string.recent), "com.prisario.alg.recent", ResourcesCompat.getDrawable(context.getResources(), R.drawable.ic_recent, context.getTheme()));
        // This description comes from PermissionStringIds rather than from a fixed string resource
        // like the other entries.
        item.setDescribe(PermissionStringIds.getPreventUnwantedAccessToRecentApps());
        if (LockManager.getInstance().isLocked("com.prisario.alg.recent")) {
            locked.add(item);
        } else {
            unlocked.add(item);
        }
    }

    public static void addSettingsItem(List<AppInfo2> locked, List<AppInfo2> unlocked) {
        // Both passes read the list from getSystemApps and call setDescribe on the entries of that
        // list themselves, not on new objects. When the list's size is zero, nothing is added.
        if (CollectionUtils.size(LockSettingsManager.getInstance().getSystemApps()) > 0) {
            // Prefer the stock settings app, else the first app whose package mentions settings
            for (AppInfo2 item : LockSettingsManager.getInstance().getSystemApps()) {
                // Lower-casing makes the match ignore case, and contains also accepts packages
                // that merely include the stock name.
                if (item.getPackageName().toLowerCase().contains("com.android.settings")) {
                    item.setDescribe(R.string.prevent_force_stop_or_uninstall);
                    if (LockManager.getInstance().isLocked(item.getPackageName())) {
                        locked.add(item);
                    } else {
                        unlocked.add(item);
                    }
                    // Returning here stops after the first match, so at most one settings entry is
                    // ever added.
                    return;
                }
            }
            // Reached only when no package contains the stock name. Any package with settings
            // anywhere in it then qualifies, for example one ending in .Settings, and the first
            // such package in list order wins.
            for (AppInfo2 item : LockSettingsManager.getInstance().getSystemApps()) {
                if (item.getPackageName().toLowerCase().contains("settings")) {
                    item.setDescribe(R.string.prevent_force_stop_or_uninstall);
                    if (LockManager.getInstance().isLocked(item.getPackageName())) {
                        locked.add(item);
                    } else {
                        unlocked.add(item);
                    }
                    return;
                }
            }
        }
    }

    public static void addUsbItem(Context context, List<AppInfo2> locked, List<AppInfo2> unlocked) {
        String pkg = "com.prisario.alg.UsbConnection";
        AppInfo2 item = new AppInfo2(context.getResources().getString(R.string.usb_connection), pkg, ResourcesCompat.getDrawable(context.getResources(), R.drawable.ic_usb_connection, context.getTheme()));
        item.setDescribe(R.string.usb_connection_describe);
        if (LockManager.getInstance().isLocked(pkg)) {
            locked.add(item);
        } else {
            unlocked.add(item);
        }
    }

    /**
     * Uses the resolved uninstaller's package as the key but gives it this app's own label and
     * icon for uninstall protection.
     */
    private static AppInfo2 createUninstallItem(Context context, String pkg) {
        AppInfo2 item = new AppInfo2(context.getResources().getString(R.string.prevent_uninstall), pkg, ResourcesCompat.getDrawable(context.getResources(), R.drawable.ic_prevent_uninstall, context.getTheme()));
        item.setDescribe(R.string.prevent_accidental_uninstalls);
        return item;
    }

    /**
     * Locks pendingItem once the user is VIP and redraws its row; MainFragment.onRefreshClicked
     * calls this. Nothing happens when the user is not VIP or no row is pending. One specific
     * pseudo-package also needs VipManager.isUnlocked; without it, the VIP dialog is shown and
     * nothing is locked.
     */
    public void applyPendingToggle() {
        if (VipManager.isVip() && this.pendingItem != null) {
            if ("com.prisario.alg.bluetooth".equals(this.pendingItem.getPackageName()) && !VipManager.isUnlocked()) {
                VipManager.showVipDialog(this.activity);
            } else {
                LockManager.getInstance().lockApp(this.pendingItem);
                this.adapter.notifyItemChanged(this.adapter.indexOfItem(this.pendingItem));
            }
        }
    }

    /**
     * Locks pendingItem whenever VipManager.isUnlocked is true. It runs without the VIP or null
     * checks that applyPendingToggle makes; MainFragment.onPendingChanged calls it.
     */
    public void applyPendingChange() {
        if (VipManager.isUnlocked()) {
            LockManager.getInstance().lockApp(this.pendingItem);
            this.adapter.notifyItemChanged(this.adapter.indexOfItem(this.pendingItem));
        }
    }

    /**
     * Rebuilds the whole list each time, so an entry moves between the locked and unlocked groups
     * as its state changes. For example, after locking USB, the next reload lists it among the
     * locked entries at the top. Before initViews the adapter is null and the built list is
     * dropped.
     */
    public void reloadItems() {
        List<AppInfo2> locked = new ArrayList<>();
        List<AppInfo2> unlocked = new ArrayList<>();
        populateItems(this.activity, locked, unlocked);
        List<AppInfo2> all = new ArrayList<>();
        all.addAll(locked);
        all.addAll(unlocked);
        if (this.adapter != null) {
            this.adapter.setItems(all);
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_main_advanced;
    }

    @Override
    protected void initViews(View view, LayoutInflater inflater, Bundle savedInstanceState) {
        this.recyclerView = (RecyclerView) view.findViewById(R.id.app_info_rv);
        this.recyclerView.setLayoutManager(new LinearLayoutManager(this.activity));
        // The adapter must exist before reloadItems, because reloadItems skips the update while
        // the adapter is null.
        this.adapter = new AppAdapter(inflater);
        this.recyclerView.setAdapter(this.adapter);
        reloadItems();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Lock state can change while this fragment is paused. Only the switches are refreshed
        // here; the locked-first order is not rebuilt until reloadItems runs.
        refreshHolders(this.recyclerView);
    }

    /**
     * Holder for one row. It keeps its bound entry so that both the switch and the click handler
     * act on that entry.
     */
    public class AppViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private AppInfo2 item;
        private final ImageView iconView;
        private final TextView describeView;
        private final TextView nameView;
        private final AppCompatImageView switchView;

        public AppViewHolder(View view) {
            super(view);
            this.iconView = (ImageView) view.findViewById(R.id.app_info_iv);
            this.switchView = (AppCompatImageView) view.findViewById(R.id.app_info_sw);
            this.nameView = (TextView) view.findViewById(R.id.app_info_name);
            this.describeView = (TextView) view.findViewById(R.id.app_info_describe);
            view.setOnClickListener(this);
        }

        /**
         * A null item returns early, so the holder keeps whatever it showed before.
         */
        public void bind(AppInfo2 item) {
            if (item == null) {
                return;
            }
            this.item = item;
            AppIconLoader.loadIcon(this.iconView, this.item);
            this.nameView.setText(this.item.getName());
            this.describeView.setText(this.item.getDescribe());
            refreshSwitch();
        }

        /**
         * Needs bind to have run first, because it reads the bound item's package. The switch is
         * selected exactly when LockManager reports that package as locked.
         */
        public void refreshSwitch() {
            this.switchView.setSelected(LockManager.getInstance().isLocked(this.item.getPackageName()));
        }

        @Override
        public void onClick(View view) {
            // A selected switch means the entry is locked, so a tap starts the unlock
            // confirmation. When the dialog closes, the switch is re-read from LockManager
            // whatever the user chose.
            if (this.switchView.isSelected()) {
                ConfirmUnlockDialog.launch(AdvancedAppFragment.this.activity, this.item, new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialogInterface) {
                        AppViewHolder.this.refreshSwitch();
                    }
                });
                return;
            }
            if (VipManager.isVip()) {
                // For VIP users the switch is turned on before LockManager is told, so the row
                // updates without waiting for a rebind.
                this.switchView.setSelected(true);
                LockManager.getInstance().lockApp(this.item);
                return;
            }
            // Non-VIP path: the row is only remembered. Startup dialogs are requested only when
            // the host is a MainActivity; otherwise the tap just records pendingItem.
            AdvancedAppFragment.this.pendingItem = this.item;
            if (AdvancedAppFragment.this.activity instanceof MainActivity) {
                ((MainActivity) AdvancedAppFragment.this.activity).showStartupDialogs();
            }
        }
    }

    /**
     * Adapter over a list it owns; every row uses AppViewHolder.
     */
    public class AppAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private final LayoutInflater inflater;
        /**
         * Owned by the adapter and filled only through setItems, which copies entries into it.
         */
        private final List<AppInfo2> items;

        public AppAdapter(LayoutInflater inflater) {
            this.inflater = inflater;
            this.items = new ArrayList<>();
        }

        @Override
        public int getItemCount() {
            return CollectionUtils.size(this.items);
        }

        /**
         * A null item maps to position 0. Any other item gets its position from List.indexOf,
         * which compares with equals and returns -1 when the item is not present.
         */
        public int indexOfItem(AppInfo2 item) {
            if (item == null) {
                return 0;
            }
            return this.items.indexOf(item);
        }

        /**
         * Copies the given entries instead of keeping the caller's list, then redraws every row.
         * Input whose CollectionUtils.size is zero leaves the list empty.
         */
        public void setItems(List<AppInfo2> list) {
            this.items.clear();
            if (CollectionUtils.size(list) > 0) {
                this.items.addAll(list);
            }
            notifyDataSetChanged();
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
            // onCreateViewHolder always makes AppViewHolder, so the instanceof check only guards
            // the cast.
            if (viewHolder instanceof AppViewHolder) {
                ((AppViewHolder) viewHolder).bind(this.items.get(position));
            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Passing false leaves attaching to RecyclerView, while the parent still supplies the
            // layout parameters.
            return new AppViewHolder(this.inflater.inflate(R.layout.item_app_info_advanced, parent, false));
        }
    }
}
