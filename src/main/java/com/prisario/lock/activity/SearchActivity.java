/*
 * Shows a searchable list of app entries and lets the user lock the one selected in the list,
 * gated by VIP status and a chain of setup and permission dialogs. Each text change runs
 * LockSettingsManager.searchApps with the typed text and hands the results and the query to
 * SearchResultAdapter. onActivityResult and the launcher callback registered in initViews react to
 * returning from other screens: they clear LockManager's screen-off flag, resume whichever dialog
 * is open and reset the guard of the matching dialog fragment. The dialog fields searchDialog and
 * lockDialog are filled only by showLockSetupDialog and are read by onActivityResult and
 * onConfigurationChanged, so each use checks for null. The launcher registered in initViews is
 * unregistered in onDestroy.
 */
package com.prisario.lock.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.applock.NotificationHelper;
import app.applock.PermissionIntentHelper;
import app.applock.VipManager;
import app.lock.LockFlowController;
import app.lock.LockManager;
import app.lock.LockSettingsManager;
import app.lock.dialog.BaseLockDialog;
import app.lock.dialog.CancelableLockDialog;
import app.lock.dialog.PermissionFragment;
import app.lock.dialog.PermissionDialog;

import com.prisario.lock.activity.base.BaseLockActivity;
import com.prisario.lock.module.service.LockService;

import util.KeyboardUtil;

import app.ui.DialogFactory;

import ui.adapters.SearchResultAdapter;

import entity.AppInfo2;

import java.util.List;

import locker.app.safe.applocker.R;

public class SearchActivity extends BaseLockActivity implements View.OnClickListener {

    /**
     * Visible only while the search text is non-empty; afterTextChanged switches it on every edit.
     */
    private AppCompatImageView clearButton;
    private EditText searchEditText;
    private SearchResultAdapter resultAdapter;
    /**
     * Made visible when a search returns no entries and hidden otherwise; the unfiltered load in
     * initViews does not change it.
     */
    private View emptyView;
    /**
     * Created only in the non-popup branch of showLockSetupDialog, after searchDialog is dismissed
     * and reports canShow; null until then.
     */
    private PermissionDialog lockDialog;
    /**
     * Replaced by a new BaseLockDialog on each non-popup call of showLockSetupDialog; null if that
     * branch never ran.
     */
    private BaseLockDialog searchDialog;

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
        super.onPermissionsGranted(requestCode, perms);
        // For code 31012 the lock service is restarted and the enable notification follows the
        // lock state: cancelled when locking is enabled, shown when it is not.
        if (requestCode == 31012) {
            LockService.restart();
            if (LockManager.getInstance().isLockEnabled()) {
                NotificationHelper.cancelEnableNotification(this);
            } else {
                NotificationHelper.showEnableNotification(SearchActivity.this);
            }
        }
    }

    @Override
    public int getStatusBarColor() {
        return getResources().getColor(R.color.main_style);
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        // Denials for 31012 end here and never reach the base handling; other codes fall through
        // to it.
        if (requestCode == 31012) {
            return;
        }
        super.onPermissionsDenied(requestCode, perms);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Codes 4001 and 100 resume the setup dialog and reset the CancelableLockDialog guard.
        // Only a VIP user then gets the selected app locked; a non-VIP user returns right after
        // the reset.
        if (requestCode == 4001 || requestCode == 100) {
            LockManager.getInstance().setScreenOff(false);
            if (searchDialog != null) {
                searchDialog.onResume();
            }
            Fragment fragment = CancelableLockDialog.findFragment(this);
            if (fragment instanceof CancelableLockDialog) {
                ((CancelableLockDialog) fragment).resetGuard();
                if (!VipManager.isVip()) {
                    return;
                }
                AppInfo2 selected = resultAdapter.getSelected();
                if (selected != null) {
                    LockManager.getInstance().lockApp(selected);
                    // Only the selected row is redrawn so it shows the new lock state, and
                    // LockSettingsManager is then told its settings changed.
                    resultAdapter.notifyItemChanged(resultAdapter.getSelectedPosition());
                    LockSettingsManager.getInstance().notifyChanged();
                }
            }
        } else if (requestCode == 102 || requestCode == 101) {
            // Codes 102 and 101 resume the permission dialog whether or not it is showing and
            // reset the PermissionFragment guard.
            LockManager.getInstance().setScreenOff(false);
            if (lockDialog != null) {
                lockDialog.onResume();
            }
            Fragment fragment = PermissionFragment.findFragment(this);
            if (fragment instanceof PermissionFragment) {
                ((PermissionFragment) fragment).resetGuard();
            }
        } else if (requestCode == 31012) {
            LockManager.getInstance().setScreenOff(false);
            LockService.restart();
            // Unlike onPermissionsGranted, this path updates the notification only when
            // notifications are enabled.
            if (VipManager.isNotificationEnabled()) {
                if (LockManager.getInstance().isLockEnabled()) {
                    NotificationHelper.cancelEnableNotification(this);
                } else {
                    NotificationHelper.showEnableNotification(this);
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        if (viewId == R.id.return_ib) {
            finish();
        } else if (viewId == R.id.clear) {
            // Emptying the field fires SearchTextWatcher.afterTextChanged, which hides this button
            // and reloads the unfiltered list.
            searchEditText.setText("");
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Both dialogs recompute their width after a configuration change such as rotation; either
        // may be null if it was never created.
        if (searchDialog != null) searchDialog.adjustWidth();
        if (lockDialog != null) lockDialog.adjustWidth();
    }

    @Override
    protected void onDestroy() {
        // Pairs with the registerLauncher call in initViews so the callback holding this activity
        // is released.
        PermissionIntentHelper.unregisterLauncher();
        super.onDestroy();
    }

    @Override
    protected void initViews(View root, Bundle savedInstanceState) {
        super.initViews(root, savedInstanceState);
        // Results from screens opened through PermissionIntentHelper come here rather than to
        // onActivityResult; unlike the 101/102 path, the permission dialog is resumed only while
        // it is showing.
        PermissionIntentHelper.registerLauncher(this, new ActivityResultCallback<ActivityResult>() {
            @Override
            public void onActivityResult(ActivityResult result) {
                LockManager.getInstance().setScreenOff(false);
                if (lockDialog != null && lockDialog.isShowing()) {
                    lockDialog.onResume();
                }
                Fragment fragment = PermissionFragment.findFragment(SearchActivity.this);
                if (fragment instanceof PermissionFragment) {
                    ((PermissionFragment) fragment).resetGuard();
                }
            }
        });
        findViewById(R.id.return_ib).setOnClickListener(this);
        searchEditText = findViewById(R.id.search_et);
        searchEditText.addTextChangedListener(new SearchTextWatcher());
        clearButton = findViewById(R.id.clear);
        clearButton.setOnClickListener(this);
        RecyclerView recyclerView = findViewById(R.id.search_info_rv);
        emptyView = findViewById(R.id.visible_iv);
        recyclerView.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
        LayoutInflater inflater = LayoutInflater.from(this);
        resultAdapter = new SearchResultAdapter(this, inflater);
        recyclerView.setAdapter(resultAdapter);
        // The list starts with the result of an empty query, and the adapter is given that empty
        // query as well.
        resultAdapter.setResults(LockSettingsManager.getInstance().searchApps(""), "");
        resultAdapter.notifyDataSetChanged();
        // Opens the soft keyboard on the search field so typing can start at once.
        KeyboardUtil.showKeyboard(searchEditText, this);
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_search;
    }

    /**
     * Returns at once for VIP users. In popup style, a CancelableLockDialog is shown; if the user
     * is VIP once it is dismissed, lock handling is suppressed and a PermissionFragment follows.
     * In the other style, a BaseLockDialog is shown and, if canShow holds on dismiss, a
     * PermissionDialog follows. In both chains the final dismiss locks the adapter's selected app,
     * if there is one, and opens the VIP page.
     */
    public void showLockSetupDialog() {
        if (VipManager.isVip()) {
            return;
        }
        if (DialogFactory.isPopupStyle) {
            CancelableLockDialog.show(this, new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    if (VipManager.isVip()) {
                        LockFlowController.setLockSuppressed(true);
                        PermissionFragment.show(SearchActivity.this, new DialogInterface.OnDismissListener() {
                            @Override
                            public void onDismiss(DialogInterface dialog) {
                                AppInfo2 selected = resultAdapter.getSelected();
                                if (selected != null) {
                                    LockManager.getInstance().lockApp(selected);
                                    resultAdapter.notifyItemChanged(resultAdapter.getSelectedPosition());
                                    LockSettingsManager.getInstance().notifyChanged();
                                }
                                // The VIP page opens even when no app is selected.
                                VipManager.openVipPage(SearchActivity.this);
                            }
                        }, false);
                    }
                }
            }, true);
        } else {
            searchDialog = new BaseLockDialog(this);
            searchDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    if (searchDialog.canShow()) {
                        // An anonymous subclass that always answers false to isHideable.
                        lockDialog = new PermissionDialog(SearchActivity.this) {
                            @Override
                            public boolean isHideable() {
                                return false;
                            }
                        };
                        lockDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                            @Override
                            public void onDismiss(DialogInterface dialog) {
                                // A non-VIP dismiss does nothing: no app is locked and no page
                                // opens.
                                if (VipManager.isVip()) {
                                    AppInfo2 selected = resultAdapter.getSelected();
                                    if (selected != null) {
                                        LockManager.getInstance().lockApp(selected);
                                        resultAdapter.notifyItemChanged(resultAdapter.getSelectedPosition());
                                        LockSettingsManager.getInstance().notifyChanged();
                                    }
                                    VipManager.openVipPage(SearchActivity.this);
                                }
                            }
                        });
                        lockDialog.show();
                    }
                }
            });
            searchDialog.show();
        }
    }


    /**
     * Runs a new search on every edit and keeps the clear button and empty view in step with the
     * text.
     */
    public class SearchTextWatcher implements TextWatcher {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            // 不处理
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // 不处理
        }

        @Override
        public void afterTextChanged(Editable s) {
            clearButton.setVisibility(s.length() == 0 ? View.GONE : View.VISIBLE);
            List<AppInfo2> infoList = LockSettingsManager.getInstance().searchApps(s.toString());
            // A query that matches nothing makes the empty view visible, and the adapter still
            // receives the empty list and redraws.
            if (infoList.size() == 0) {
                emptyView.setVisibility(View.VISIBLE);
            } else {
                emptyView.setVisibility(View.GONE);
            }
            // The query string goes to the adapter together with the results.
            resultAdapter.setResults(infoList, s.toString());
            resultAdapter.notifyDataSetChanged();
        }
    }
}
