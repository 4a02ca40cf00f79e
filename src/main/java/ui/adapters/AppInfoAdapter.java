/*
 * Shows every installed app as a row with its icon, name, optional description and a lock switch
 * whose selected state mirrors LockManager. Tapping a locked row opens ConfirmUnlockDialog and
 * re-reads the lock state when the dialog closes. Tapping an unlocked row locks the app at once
 * when VipManager.isVip() is true. Otherwise the app is stored in selected and MainActivity is
 * asked to show its startup dialogs, after which the host can read getSelected or
 * getSelectedPosition. Row labels for the fast scroller come from the first letter of each app's
 * sort key.
 */
package ui.adapters;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.RecyclerView;

import com.prisario.lock.activity.MainActivity;

import java.util.ArrayList;
import java.util.List;

import app.lock.LockManager;

import util.LockUtils;
import util.CollectionUtils;

import locker.app.safe.applocker.R;

import app.applock.AppLockHelper;
import app.lock.dialog.ConfirmUnlockDialog;
import app.applock.VipManager;

import fastscroll.SectionIndexer;

import entity.AppInfo2;

import app.image.AppIconLoader;

public class AppInfoAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements SectionIndexer {
    private final AppCompatActivity activity;
    /**
     * Adapter-owned list: setApps copies entries into it, so later changes to the caller's list do
     * not reach the adapter.
     */
    private final List<AppInfo2> apps;
    private final LayoutInflater inflater;
    private AppInfo2 selected;

    public AppInfoAdapter(AppCompatActivity activity, LayoutInflater inflater) {
        this.activity = activity;
        this.inflater = inflater;
        this.apps = new ArrayList<>();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new AppViewHolder(inflater.inflate(R.layout.item_app_info_rv, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, @SuppressLint("RecyclerView") int position) {
        ((AppViewHolder) holder).bind(apps.get(position));
    }

    @Override
    public int getItemCount() {
        return CollectionUtils.size(apps);
    }

    @Override
    public String getSectionLabel(int position) {
        // The label is the upper-cased first character of the sort key, so a key starting with "w"
        // gives "W"; an empty key gives a single space so the indexer never receives an empty
        // label.
        String key = AppLockHelper.getSortKey(apps.get(position).getName());
        return key.length() == 0 ? " " : key.substring(0, 1).toUpperCase();
    }

    public AppInfo2 getSelected() {
        return selected;
    }

    public int getSelectedPosition() {
        // Returns 0 when nothing has been selected, and -1 when the selected app is no longer in
        // the current list, because indexOf finds no equal entry.
        return selected == null ? 0 : apps.indexOf(selected);
    }

    public void setApps(List<AppInfo2> apps) {
        // The list is cleared before copying, so an empty input leaves the adapter showing no
        // rows.
        this.apps.clear();
        if (CollectionUtils.size(apps) > 0) {
            this.apps.addAll(apps);
        }
        // A full refresh is needed because the whole content is replaced, with no per-item change
        // information.
        notifyDataSetChanged();
    }

    public class AppViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private final ImageView icon;
        private final AppCompatImageView switchView;
        private final TextView name;
        private final TextView describe;
        /**
         * The item most recently bound to this holder; onClick acts on it, so a recycled holder
         * always acts on the row it currently shows.
         */
        private AppInfo2 app;

        public AppViewHolder(View itemView) {
            super(itemView);
            icon = itemView.findViewById(R.id.app_info_iv);
            switchView = itemView.findViewById(R.id.app_info_sw);
            name = itemView.findViewById(R.id.app_info_name);
            describe = itemView.findViewById(R.id.app_info_describe);
            itemView.setOnClickListener(this);
        }

        public void bind(final AppInfo2 info) {
            this.app = info;
            AppIconLoader.loadIcon(icon, info);
            name.setText(info.getName());
            // getDescribe is an int passed to setText(int), so it is a string resource id; 0 means
            // no description, and GONE removes the line from the layout.
            if (app.getDescribe() != 0) {
                describe.setVisibility(View.VISIBLE);
                describe.setText(app.getDescribe());
            } else {
                describe.setVisibility(View.GONE);
            }
            // onClick later reads this selected state back to decide between unlocking and
            // locking, so it must be refreshed on every bind.
            switchView.setSelected(LockManager.getInstance().isLocked(info.getPackageName()));
        }

        @Override
        public void onClick(View v) {
            if (!LockUtils.canClick()) return;

            if (switchView.isSelected()) {
                // 已锁定的app点击开关，弹出解锁
                ConfirmUnlockDialog.launch(activity, app, new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        // The dialog may close without unlocking, so the switch is set from the
                        // lock state rather than simply turned off.
                        switchView.setSelected(LockManager.getInstance().isLocked(app.getPackageName()));
                    }
                });
            } else {
                if (VipManager.isVip()) {
                    switchView.setSelected(true);
                    LockManager.getInstance().lockApp(app);
                } else {
                    // Kept so the host can finish locking this app after its dialogs; it stays set
                    // until another unlocked row is tapped.
                    selected = app;
                    if (activity instanceof MainActivity) {
                        ((MainActivity) activity).showStartupDialogs();
                    }
                }
            }
        }
    }

}
