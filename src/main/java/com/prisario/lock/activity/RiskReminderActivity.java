/*
 * Shows a security checklist from RiskChecklist under a score header. Items of type 0 are section
 * titles and any other type is a content row. Only type 1 items count toward the score, the share
 * of them that are protected. refreshScore redraws the header on resume, after a row's action,
 * when the permission launcher returns and when request code 40607 comes back. The adapter holds
 * its own copy of the list, while view holders look up positions in the activity's list, whose
 * order matches.
 */
package com.prisario.lock.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.prisario.lock.activity.base.BaseLockActivity;
import com.prisario.lock.view.ALCustomToolbarLayout;
import com.prisario.lock.view.RiskReminderProgressBase;

import app.lock.dialog.ConfirmDialog;

import app.event.PermissionEvent;

import app.lock.LockManager;

import util.CollectionUtils;

import locker.app.safe.applocker.R;

import customdialog.DialogManager;

import java.util.ArrayList;
import java.util.List;

import app.applock.AppLockPreferences;
import app.applock.DisplayMode;
import app.applock.PermissionIntentHelper;
import app.applock.PermissionStringIds;
import app.applock.RiskChecklist;
import app.applock.ViewUtils;

import model.ProtectionItem;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class RiskReminderActivity extends BaseLockActivity {

    /**
     * Read by refreshScore; view holders use its indices as adapter positions, which line up
     * because the adapter copied it in the same order.
     */
    private final List<ProtectionItem> items = new ArrayList<>();
    private RiskReminderProgressBase scoreProgress;
    private TextView scoreText;
    private AppCompatImageView scoreIcon;
    private View risksLayout;
    private TextView risksCount;
    private TextView titleText;
    private TextView describeText;
    private View securityLayout;
    private RiskReminderAdapter adapter;

    public static void start(Activity activity) {
        Intent intent = new Intent(activity, RiskReminderActivity.class);
        // Launched for a result under request code 40606.
        activity.startActivityForResult(intent, 40606);
    }

    @Override
    public int getStatusBarColor() {
        return getResources().getColor(R.color.main_style);
    }

    @Override
    protected int getLayoutId() {
        // Modes 0, 1 and 2 each have their own layout; any other mode falls back to the mode-1
        // layout.
        int displayMode = DisplayMode.getMode();
        return displayMode == 0 ? R.layout.activity_risk_reminder_as : displayMode == 1 ? R.layout.activity_risk_reminder : displayMode == 2 ? R.layout.activity_risk_reminder_tab : R.layout.activity_risk_reminder;
    }

    @Override
    protected boolean isBackEnabled() {
        return true;
    }

    @Override
    protected void initViews(View rootView, Bundle savedInstanceState) {
        super.initViews(rootView, savedInstanceState);
        // When a screen opened through the helper returns, the screen-off flag is cleared and a
        // dialog asks whether the risk reminder should auto-start. Any click on it, yes, no or
        // another view, then redraws the score and list and dismisses the dialog.
        PermissionIntentHelper.registerLauncher(this, new ActivityResultCallback<ActivityResult>() {
            @Override
            public void onActivityResult(ActivityResult result) {
                LockManager.getInstance().setScreenOff(false);
                new ConfirmDialog(RiskReminderActivity.this, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (v.getId() == R.id.no) {
                            AppLockPreferences.getInstance().setRiskReminderAutoStart(false);
                        } else if (v.getId() == R.id.yes) {
                            AppLockPreferences.getInstance().setRiskReminderAutoStart(true);
                        }
                        refreshScore();
                        adapter.notifyDataSetChanged();
                        DialogManager.dismiss();
                    }
                }).show();
            }
        });
        ((ALCustomToolbarLayout) findViewById(R.id.custom_toolbar_layout)).setup(this, R.string.security);
        // Clearing first keeps a repeat initViews from duplicating the checklist.
        items.clear();
        items.addAll(RiskChecklist.getAllItems());
        securityLayout = findViewById(R.id.security_layout);
        scoreProgress = findViewById(R.id.security_progress);
        scoreText = findViewById(R.id.security_score);
        scoreIcon = findViewById(R.id.security_icon);
        risksLayout = findViewById(R.id.security_risks_layout);
        risksCount = findViewById(R.id.security_risks_value);
        titleText = findViewById(R.id.security_title);
        describeText = findViewById(R.id.security_describe);
        // refreshScore only updates the header views, so callers that also change rows notify the
        // adapter themselves.
        refreshScore();
        RecyclerView recyclerView = findViewById(R.id.recycler_view);
        recyclerView.setNestedScrollingEnabled(false);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new RiskReminderAdapter();
        // setItems copies the items into the adapter's own list once; later changes to this list
        // don't reach the adapter.
        adapter.setItems(items);
        recyclerView.setAdapter(adapter);
    }

    /**
     * Counts type-1 items and the protected ones among them, then sets the colours, texts, risk
     * count, progress bar and a percentage rounded up to a multiple of 10.
     */
    private void refreshScore() {
        int totalCount = 0;
        int score = 0;
        for (ProtectionItem item : items) {
            if (item.getType() == 1) {
                totalCount++;
                if (item.isProtected()) {
                    score++;
                }
            }
        }
        // Clamped to 1 so the division below is never by zero; with no type-1 items the header
        // shows one risk and a score of 0.
        totalCount = Math.max(totalCount, 1);
        if (score == totalCount) {
            ViewUtils.setBackgroundRes(securityLayout, R.drawable.bg_risk_reminder_module_green);
            ViewUtils.setImageRes(scoreIcon, R.drawable.ic_risk_score);
            ViewUtils.setViewVisibility(risksLayout, View.GONE);
        } else {
            ViewUtils.setBackgroundRes(securityLayout, R.drawable.bg_risk_reminder_module_orange);
            ViewUtils.setImageRes(scoreIcon, R.drawable.ic_risk_waring);
            ViewUtils.setViewVisibility(risksLayout, View.VISIBLE);
        }
        // Mode 2 hides the title when everything is protected and puts that message in the
        // description; the other modes write the title and hide the description.
        if (DisplayMode.getMode() != 2) {
            if (score == totalCount) {
                titleText.setText(R.string.all_apps_are_being_protected);
                describeText.setVisibility(View.GONE);
            } else {
                titleText.setText(PermissionStringIds.getAppsMayLoseProtection());
                describeText.setVisibility(View.VISIBLE);
                describeText.setText(PermissionStringIds.getAppsMayLoseProtectionDescribe());
            }
        } else {
            if (score == totalCount) {
                titleText.setVisibility(View.GONE);
                describeText.setText(R.string.all_apps_are_being_protected);
            } else {
                titleText.setVisibility(View.VISIBLE);
                titleText.setText(PermissionStringIds.getAppsMayLoseProtection());
                describeText.setText(PermissionStringIds.getAppsMayLoseProtectionDescribe());
            }
        }
        int risksScore = totalCount - score;
        ViewUtils.setTextValue(risksCount, String.valueOf(risksScore));
        ViewUtils.setRiskProgress(scoreProgress, score, totalCount);
        // Example: 2 of 3 protected gives 200 / 3 = 66, shown as 70; 3 of 3 gives 100, which stays
        // 100.
        int passScore = score * 100 / totalCount;
        // 分数向上取整到10的倍数
        ViewUtils.setTextValue(scoreText, String.valueOf(passScore % 10 == 0 ? passScore : ((passScore / 10) + 1) * 10));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // These codes only clear the screen-off flag; 40607, used for the accessibility settings
        // in onEvent, also redraws the score.
        if (requestCode == 100 || requestCode == 4001 || requestCode == 102 || requestCode == 30607) {
            LockManager.getInstance().setScreenOff(false);
        } else if (requestCode == 40607) {
            LockManager.getInstance().setScreenOff(false);
            refreshScore();
        }
    }

    @Override
    protected void onDestroy() {
        // Releases the launcher registered in initViews.
        PermissionIntentHelper.unregisterLauncher();
        super.onDestroy();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(PermissionEvent event) {
        // Opens the system accessibility settings for a result, then starts the guide activity as
        // the second launch; the settings result comes back to onActivityResult as 40607.
        startActivityForResult(new Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS), 40607);
        PermissionEnableGuideActivity.start(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Header and rows are redrawn first, then each item refreshes its own state; any change an
        // item reports to a registered ContentViewHolder reaches the list through onItemChanged.
        refreshScore();
        adapter.notifyDataSetChanged();
        for (ProtectionItem item : items) {
            item.refresh(this);
        }
    }

    public static class TitleViewHolder extends RecyclerView.ViewHolder {

        private final TextView titleView;

        public TitleViewHolder(View itemView) {
            super(itemView);
            titleView = itemView.findViewById(R.id.title);
        }

        public void bind(ProtectionItem item) {
            titleView.setText(item.getTitle());
        }

        /**
         * prev and next are not read; only display mode 1 gives titles the top background, and
         * other modes keep the layout's own.
         */
        public void updateBackground(ProtectionItem prev, ProtectionItem next) {
            if (DisplayMode.getMode() == 1) {
                titleView.setBackgroundResource(R.drawable.bg_risk_reminder_module_top);
            }
        }
    }

    /**
     * Row for one content item; bind registers the holder as the item's listener so changes on the
     * item side can redraw this row.
     */
    public class ContentViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, ProtectionItem.Listener {
        private final View contentView;
        private final AppCompatImageView iconView;
        private final TextView titleView;
        private final TextView describeView;
        private final TextView setButton;
        private final AppCompatImageView agreeIcon;
        private ProtectionItem item;

        public ContentViewHolder(View itemView) {
            super(itemView);
            contentView = itemView.findViewById(R.id.content);
            iconView = itemView.findViewById(R.id.icon);
            titleView = itemView.findViewById(R.id.title);
            describeView = itemView.findViewById(R.id.describe);
            setButton = itemView.findViewById(R.id.set);
            setButton.setText(PermissionStringIds.getSetOrEnable());
            setButton.setOnClickListener(this);
            agreeIcon = itemView.findViewById(R.id.agree);
        }

        @Override
        public void onItemChanged() {
            // Finds the item in the activity's list and notifies that position; an item not found
            // there (-1) is ignored.
            int position = items.indexOf(ContentViewHolder.this.item);
            if (position != -1) {
                adapter.notifyItemChanged(position);
            }
        }

        public void bind(ProtectionItem item) {
            item.registerListener(ContentViewHolder.this);
            ContentViewHolder.this.item = item;
            // An icon resource of 0 means no icon, so the icon view is removed from the layout.
            if (item.getIcon() != 0) {
                iconView.setVisibility(View.VISIBLE);
                iconView.setImageResource(item.getIcon());
            } else {
                iconView.setVisibility(View.GONE);
            }
            titleView.setText(item.getTitle());
            if (TextUtils.isEmpty(item.getDescribe())) {
                describeView.setVisibility(View.GONE);
            } else {
                describeView.setVisibility(View.VISIBLE);
                describeView.setText(item.getDescribe());
            }
            boolean isComplete = item.isProtected();
            // INVISIBLE rather than GONE keeps the hidden view's space, so the button and the
            // check icon swap places.
            setButton.setVisibility(isComplete ? View.INVISIBLE : View.VISIBLE);
            agreeIcon.setVisibility(isComplete ? View.VISIBLE : View.INVISIBLE);
        }

        /**
         * Chooses a grouped background from the neighbours. Mode 0 always uses the complete style.
         * Mode 1 uses bottom when the row is last or followed by a title, else middle. Other modes
         * use top when first or after a title, else bottom when last or before a title, else
         * middle; a lone row between two titles gets top, since prev is checked first.
         */
        public void updateBackground(ProtectionItem prev, ProtectionItem next) {
            int displayMode = DisplayMode.getMode();
            if (displayMode == 0) {
                contentView.setBackgroundResource(R.drawable.bg_risk_reminder_module_complete);
                return;
            }
            if (displayMode == 1) {
                if (next == null || next.getType() == 0) {
                    contentView.setBackgroundResource(R.drawable.bg_risk_reminder_module_bottom);
                } else {
                    contentView.setBackgroundResource(R.drawable.bg_risk_reminder_module_middle);
                }
                return;
            }
            if (prev == null || prev.getType() == 0) {
                contentView.setBackgroundResource(R.drawable.bg_risk_reminder_module_top);
                return;
            } else if (next == null || next.getType() == 0) {
                contentView.setBackgroundResource(R.drawable.bg_risk_reminder_module_bottom);
                return;
            }
            contentView.setBackgroundResource(R.drawable.bg_risk_reminder_module_middle);
        }

        @Override
        public void onClick(View v) {
            // Lets the item act on the click, then redraws the header and this row so a state
            // change shows at once.
            item.onItemClick(RiskReminderActivity.this);
            refreshScore();
            int position = items.indexOf(item);
            if (position != -1) {
                adapter.notifyItemChanged(position);
            }
        }
    }

    public class RiskReminderAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        /**
         * Separate list filled by setItems; its positions are the ones RecyclerView binds.
         */
        private final List<ProtectionItem> items = new ArrayList<>();
        private final LayoutInflater inflater;

        public RiskReminderAdapter() {
            inflater = getLayoutInflater();
        }

        @Override
        public int getItemCount() {
            return CollectionUtils.size(items);
        }

        @Override
        public int getItemViewType(int position) {
            // The item's type doubles as the view type: 0 creates a title holder, anything else a
            // content holder.
            return items.get(position).getType();
        }

        public void setItems(List<ProtectionItem> list) {
            items.clear();
            // A list with no elements adds nothing, leaving the adapter empty.
            if (CollectionUtils.size(list) > 0) {
                items.addAll(list);
            }
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // Out-of-range positions are ignored; the neighbours passed to updateBackground are
            // null at the first and last positions.
            if (position < 0 || position >= getItemCount()) {
                return;
            }
            if (holder instanceof TitleViewHolder) {
                ((TitleViewHolder) holder).bind(items.get(position));
                ((TitleViewHolder) holder).updateBackground(position == 0 ? null : items.get(position - 1), position == getItemCount() - 1 ? null : items.get(position + 1));
            } else if (holder instanceof ContentViewHolder) {
                ((ContentViewHolder) holder).bind(items.get(position));
                ((ContentViewHolder) holder).updateBackground(position == 0 ? null : items.get(position - 1), position == getItemCount() - 1 ? null : items.get(position + 1));
            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Each view type picks its layout by display mode the same way getLayoutId does, with
            // the mode-1 layout as fallback.
            if (viewType == 0) {
                int layoutId = DisplayMode.getMode();
                layoutId = layoutId == 0 ? R.layout.item_risk_reminder_title_as : layoutId == 1 ? R.layout.item_risk_reminder_title : layoutId == 2 ? R.layout.item_risk_reminder_title_tab : R.layout.item_risk_reminder_title;
                View view = inflater.inflate(layoutId, parent, false);
                return new TitleViewHolder(view);
            } else {
                int layoutId = DisplayMode.getMode();
                layoutId = layoutId == 0 ? R.layout.item_risk_reminder_content_as : layoutId == 1 ? R.layout.item_risk_reminder_content : layoutId == 2 ? R.layout.item_risk_reminder_content_tab : R.layout.item_risk_reminder_content;
                View view = inflater.inflate(layoutId, parent, false);
                return new ContentViewHolder(view);
            }
        }
    }
}
