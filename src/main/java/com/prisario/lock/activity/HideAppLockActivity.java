/*
 * Lets the user pick which launcher alias represents the app, either the default or one of four
 * icons in each of six sections (calculator, weather, compass, browser, music, camera), and then
 * applies it. initViews builds a flat list of IconItem rows, with type 0 as section titles and
 * type 1 as icons, and shows them in a four-column grid where titles span the whole row.
 * savedComponent holds the alias stored in AppLockPreferences and selectedComponent the one
 * tapped; refreshUi redraws the selection marks and enables confirm only when the two differ.
 * Confirming a VIP icon while ads are on opens RemoveAdsActivity, otherwise HideAppLockDialog.
 * showHidingDialog switches aliases, stops LockService and finishes after three seconds.
 */
package com.prisario.lock.activity;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.content.res.ResourcesCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.airbnb.lottie.LottieAnimationView;
import com.prisario.lock.activity.base.BaseLockActivity;
import com.prisario.lock.module.service.LockService;
import com.prisario.lock.view.ALCustomToolbarLayout;

import app.lock.dialog.HideAppLockDialog;

import java.util.ArrayList;
import java.util.List;

import util.ActivityStack;
import util.CollectionUtils;
import util.DelayExecutor;

import customdialog.CustomDialog;
import customdialog.DialogManager;

import app.applock.AppLockHelper;
import app.applock.AppLockPreferences;
import app.applock.NotificationHelper;
import app.applock.PopupDialogs;

import app.state.AppStateManager;

import model.IconItem;

import locker.app.safe.applocker.R;

public class HideAppLockActivity extends BaseLockActivity implements View.OnClickListener {

    /**
     * Created in initViews; refreshUi calls notifyDataSetChanged on it, so refreshUi must not run
     * before initViews.
     */
    private IconAdapter iconAdapter;

    /**
     * Ordered rows behind the grid; adapter positions are plain indexes into this list.
     */
    private final List<IconItem> iconItems = new ArrayList<>();
    /**
     * Alias read from "save_app_icon_string" in initViews, with AppLockHelper.DEFAULT_ALIAS when
     * nothing is stored; it serves as the alias to disable in showHidingDialog.
     */
    private String savedComponent;
    /**
     * Current choice; refreshUi compares it with savedComponent to enable confirm.
     */
    private String selectedComponent;
    /**
     * VIP flag of the current choice; picking the default icon always clears it.
     */
    private boolean selectedIsVip = false;
    /**
     * Selection mark of the default icon, shown only when selectedComponent equals DEFAULT_ALIAS.
     */
    private View defaultSelectedView;
    private View sureButton;
    private View sureVipView;
    private LottieAnimationView loadAnimView;

    /**
     * Title rows pass an empty component name and icon rows pass 0 as the title resource. VIP
     * status is looked up with AppLockHelper.isVip for every row, titles included.
     */
    private IconItem createItem(int type, int titleResId, String componentName) {
        IconItem item = new IconItem(type);
        item.setTitleResId(titleResId);
        item.setComponentName(componentName);
        item.setVip(AppLockHelper.isVip(componentName));
        return item;
    }

    // Disables the current launcher alias and enables the chosen one
    public static void applyLauncherIcon(Context context, String lastComponentName, String componentName) {
        // If either name is empty, neither component nor the stored preference changes.
        if (TextUtils.isEmpty(lastComponentName) || TextUtils.isEmpty(componentName)) {
            return;
        }
        // The old alias is disabled before the new one is enabled, and DONT_KILL_APP keeps the
        // process running. The new name is saved only after both calls return, and any exception
        // is swallowed. If both names are equal, the alias is disabled and then enabled again, so
        // it ends enabled.
        try {
            PackageManager packageManager = context.getPackageManager();
            packageManager.setComponentEnabledSetting(
                    new ComponentName(context, lastComponentName),
                    PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
                    PackageManager.DONT_KILL_APP);
            packageManager.setComponentEnabledSetting(
                    new ComponentName(context, componentName),
                    PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
                    PackageManager.DONT_KILL_APP);
            AppLockPreferences.getInstance().putString("save_app_icon_string", componentName);
        } catch (Exception ignored) {
        }
    }

    /**
     * Redraws the whole grid because each icon's mark is computed in bind from selectedComponent.
     * Example: saved is DEFAULT_ALIAS and the user taps CalculatorAaaActivity, so confirm is
     * enabled at alpha 1.0; tapping the default icon again disables it at alpha 0.5. The VIP badge
     * on confirm follows selectedIsVip.
     */
    public void refreshUi() {
        defaultSelectedView.setVisibility(AppLockHelper.DEFAULT_ALIAS.equals(selectedComponent) ? View.VISIBLE : View.GONE);
        iconAdapter.notifyDataSetChanged();
        sureButton.setEnabled(!savedComponent.equals(selectedComponent));
        sureButton.setAlpha(sureButton.isEnabled() ? 1.0f : 0.5f);
        sureVipView.setVisibility(!selectedIsVip ? View.GONE : View.VISIBLE);
    }

    @Override
    public int getThemeColor() {
        return getResources().getColor(R.color.main_style);
    }

    /**
     * Shows a popup playing a Lottie animation and applies the alias change right away. The
     * cleanup then waits 3000 ms.
     */
    public void showHidingDialog() {
        CustomDialog.Builder builder = PopupDialogs.createPopup(this);
        builder.background = ResourcesCompat.getDrawable(getResources(), R.drawable.al_bg_popup_window, getTheme());
        View customView = View.inflate(this, R.layout.dialog_hide_appp, null);
        loadAnimView = customView.findViewById(R.id.load_anim_view);
        loadAnimView.playAnimation();
        builder.customView = customView;
        CustomDialog.show(this, builder);

        applyLauncherIcon(this, savedComponent, selectedComponent);

        DelayExecutor.getInstance().postDelayed(new Runnable() {
            @Override
            public void run() {
                // Closes every dialog, stops the animation if it was created, stops LockService,
                // shows the enable notification on the current top activity and finishes this
                // screen.
                DialogManager.dismissAll();
                if (loadAnimView != null) loadAnimView.cancelAnimation();
                LockService.stopService();
                NotificationHelper.showEnableNotification(ActivityStack.getInstance().getTopActivity());
                finish();
            }
        }, 3000);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.return_ib) {
            finish();
        } else if (id == R.id.hide_sure_bt) {
            // A VIP icon can be confirmed only with ads off; while AppStateManager reports ads
            // enabled, the user is sent to RemoveAdsActivity instead.
            if (selectedIsVip && AppStateManager.isAdEnabled()) {
                RemoveAdsActivity.start(this, false);
            } else {
                HideAppLockDialog.show(this, selectedComponent);
            }
        } else if (id == R.id.app_icon_default) {
            // The default icon never counts as VIP, so confirming it always goes to
            // HideAppLockDialog.
            selectedComponent = AppLockHelper.DEFAULT_ALIAS;
            selectedIsVip = false;
            refreshUi();
        }
    }

    @Override
    protected void initViews(View rootView, Bundle savedInstanceState) {
        super.initViews(rootView, savedInstanceState);
        ALCustomToolbarLayout customToolbarLayout = findViewById(R.id.custom_toolbar_layout);
        customToolbarLayout.setup(this, R.string.hide_app_lock);

        findViewById(R.id.app_icon_default).setOnClickListener(this);
        defaultSelectedView = findViewById(R.id.app_icon_default_selected);

        // Type 0 is a section title, type 1 an icon entry
        iconItems.add(createItem(0, R.string.hide_calculator, ""));
        iconItems.add(createItem(1, 0, "com.prisario.lock.activity.CalculatorAaaActivity"));
        iconItems.add(createItem(1, 0, "com.prisario.lock.activity.CalculatorBbbActivity"));
        iconItems.add(createItem(1, 0, "com.prisario.lock.activity.CalculatorCccActivity"));
        iconItems.add(createItem(1, 0, "com.prisario.lock.activity.CalculatorDddActivity"));

        iconItems.add(createItem(0, R.string.hide_weather, ""));
        iconItems.add(createItem(1, 0, "com.prisario.lock.activity.WeatherAaaActivity"));
        iconItems.add(createItem(1, 0, "com.prisario.lock.activity.WeatherBbbActivity"));
        iconItems.add(createItem(1, 0, "com.prisario.lock.activity.WeatherCccActivity"));
        iconItems.add(createItem(1, 0, "com.prisario.lock.activity.WeatherDddActivity"));

        iconItems.add(createItem(0, R.string.hide_compass, ""));
        iconItems.add(createItem(1, 0, "com.prisario.lock.activity.CompassAaaActivity"));
        iconItems.add(createItem(1, 0, "com.prisario.lock.activity.CompassBbbActivity"));
        iconItems.add(createItem(1, 0, "com.prisario.lock.activity.CompassCccActivity"));
        iconItems.add(createItem(1, 0, "com.prisario.lock.activity.CompassDddActivity"));

        iconItems.add(createItem(0, R.string.hide_browser, ""));
        iconItems.add(createItem(1, 0, "com.prisario.lock.activity.BrowserNewActivity"));
        iconItems.add(createItem(1, 0, "com.prisario.lock.activity.BrowserQQActivity"));
        iconItems.add(createItem(1, 0, "com.prisario.lock.activity.BrowserSideActivity"));
        iconItems.add(createItem(1, 0, "com.prisario.lock.activity.BrowserTabActivity"));

        iconItems.add(createItem(0, R.string.hide_music, ""));
        iconItems.add(createItem(1, 0, "com.prisario.lock.activity.MediaPlayerActivity"));
        iconItems.add(createItem(1, 0, "com.prisario.lock.activity.MusicMenuActivity"));
        iconItems.add(createItem(1, 0, "com.prisario.lock.activity.MusicPlayerActivity"));
        iconItems.add(createItem(1, 0, "com.prisario.lock.activity.MusicSumActivity"));

        iconItems.add(createItem(0, R.string.hide_camera, ""));
        iconItems.add(createItem(1, 0, "com.prisario.lock.activity.CameraProActivity"));
        iconItems.add(createItem(1, 0, "com.prisario.lock.activity.CameraNativeActivity"));
        iconItems.add(createItem(1, 0, "com.prisario.lock.activity.CameraSelfieActivity"));
        iconItems.add(createItem(1, 0, "com.prisario.lock.activity.CameraOpenActivity"));

        RecyclerView recyclerView = findViewById(R.id.recycler_view);
        recyclerView.setAdapter(iconAdapter = new IconAdapter());
        // Four columns, and the span lookup gives titles (type 0) all four spans and icons one.
        // Each section of one title and four icons fills two rows, so the six sections take 12
        // rows.
        GridLayoutManager layoutManager = new GridLayoutManager(this, 4);
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                return iconAdapter.getItemViewType(position) == 0 ? 4 : 1;
            }
        });
        recyclerView.setLayoutManager(layoutManager);

        sureButton = findViewById(R.id.hide_sure_bt);
        sureVipView = findViewById(R.id.hide_sure_vip);
        sureButton.setOnClickListener(this);

        // Both fields start equal, so confirm stays disabled until a different icon is picked.
        selectedComponent = savedComponent = AppLockPreferences.getInstance()
                .getString("save_app_icon_string", AppLockHelper.DEFAULT_ALIAS);
        refreshUi();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_hide_app_lock;
    }

    private static class TitleHolder extends RecyclerView.ViewHolder {
        private final TextView titleView;

        public TitleHolder(View itemView) {
            super(itemView);
            titleView = itemView.findViewById(R.id.title);
        }

        public void bind(IconItem iconItem) {
            titleView.setText(iconItem.getTitleResId());
        }
    }

    /**
     * Non-static, so a tap can write the activity's selection fields and call refreshUi.
     */
    private class AppItemHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private final AppCompatImageView iconView;
        private final View selectedView;
        private final View vipView;
        private IconItem item;

        public AppItemHolder(View itemView) {
            super(itemView);
            itemView.setOnClickListener(this);
            iconView = itemView.findViewById(R.id.image);
            selectedView = itemView.findViewById(R.id.selected);
            vipView = itemView.findViewById(R.id.vip);
        }

        public void bind(IconItem item) {
            // Kept so onClick knows which row was tapped.
            this.item = item;
            iconView.setImageResource(item.getIconResId());
            // The mark is visible only on the icon whose component name equals selectedComponent.
            selectedView.setVisibility(item.getComponentName().equals(selectedComponent) ? View.VISIBLE : View.GONE);
            vipView.setVisibility(!item.isVip() ? View.GONE : View.VISIBLE);
        }

        @Override
        public void onClick(View v) {
            // Tapping the already-selected icon still refreshes; confirm stays disabled if it
            // matches the saved alias.
            selectedComponent = item.getComponentName();
            selectedIsVip = item.isVip();
            refreshUi();
        }
    }

    private class IconAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        private final LayoutInflater inflater = getLayoutInflater();

        @Override
        public int getItemCount() {
            return CollectionUtils.size(iconItems);
        }

        @Override
        public int getItemViewType(int position) {
            // The IconItem type doubles as the view type, and onCreateViewHolder treats any value
            // other than 0 as an icon row.
            return iconItems.get(position).getType();
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // Holder class decides the bind, matching the view type chosen in onCreateViewHolder.
            if (holder instanceof TitleHolder) {
                ((TitleHolder) holder).bind(iconItems.get(position));
            } else if (holder instanceof AppItemHolder) {
                ((AppItemHolder) holder).bind(iconItems.get(position));
            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            if (viewType == 0) {
                return new TitleHolder(inflater.inflate(R.layout.item_hide_app_title, parent, false));
            }
            return new AppItemHolder(inflater.inflate(R.layout.item_hide_app_content, parent, false));
        }
    }
}
