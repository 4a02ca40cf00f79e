/*
 * Previews a ColorItem style on a ThemeItem background in a LockView that takes no input, then
 * saves that style as the lock appearance when the user applies it. The style and background are
 * the inherited resourceEntity and colorBackgroundEntity, passed as extras under the keys used in
 * startForResult and forwarded the same way to password setup. Applying a number or pattern style
 * first checks that the matching password is saved; if it is not, password setup opens and nothing
 * is applied. When the style or background is VIP and ads are enabled, the remove-ads page opens
 * instead of applying.
 */
package com.prisario.lock.activity;

import lockview.NumberViewer;
import lockview.PatternViewer;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.content.res.ResourcesCompat;

import app.applock.AppLockHelper;
import app.util.ScreenUtils;
import app.applock.AppLockPreferences;
import app.applock.LockThemeManager;
import app.applock.WallpaperHelper;

import com.android.passwordui.LockView;
import com.prisario.lock.activity.base.BaseLockResourceEntityActivity;

import toast.ToastUtils;

import app.state.AppStateManager;

import entity.ColorItem;
import entity.ThemeItem;

import locker.app.safe.applocker.R;

public class StylePreviewActivity extends BaseLockResourceEntityActivity implements View.OnClickListener {

    /**
     * Uses the fixed request code 20240828.
     */
    public static void start(Context context, ColorItem resourceEntity, ThemeItem backgroundItem) {
        startForResult(context, resourceEntity, backgroundItem, 20240828);
    }

    public static void startForResult(Context context, ColorItem resourceEntity, ThemeItem backgroundItem, int requestCode) {
        Intent starter = new Intent(context, StylePreviewActivity.class);
        starter.putExtra("keyResourceEntity", resourceEntity);
        starter.putExtra("KeyColorBackgroundEntity", backgroundItem);
        // A result comes back only when started from an Activity; any other Context gets a plain
        // start.
        if (context instanceof Activity) {
            ((Activity) context).startActivityForResult(starter, requestCode);
        } else {
            context.startActivity(starter);
        }
    }

    /**
     * Number styles need a saved number password, and pattern styles need a saved pattern.
     * Combined styles are applied with no password check. Each applied branch shows the toast,
     * stores the style id and stores a wallpaper path keyed by the background; the boolean given
     * to WallpaperHelper is true for number styles and false for pattern styles.
     */
    private void applySelectedStyle() {
        if (resourceEntity.isNumberStyle()) {
            String saveNumberPassword = AppLockPreferences.getInstance().getSaveNumberPassword();
            String saveNumberPassword6 = AppLockPreferences.getInstance().getSaveNumberPassword6();
            // With both saved number passwords empty, setup opens with "setting_number_4" and the
            // method returns without applying.
            if (TextUtils.isEmpty(saveNumberPassword) && TextUtils.isEmpty(saveNumberPassword6)) {
                openPasswordSetup("setting_number_4");
                return;
            }
            // 如果手势存在并且上一个数字密码也存在,根据上一个数字密码设定目前数字密码方式
            if (LockThemeManager.isGesturePasswordMode()) {
                // Example: last model 1000 whose first password is empty but whose second is saved
                // gives model 3000. A saved value other than 1000 or 3000 leaves the model
                // unchanged.
                int passwordNumberLastModel = AppLockPreferences.getInstance().getPasswordNumberLastModel();
                switch (passwordNumberLastModel) {
                    case 1000:
                        if (!TextUtils.isEmpty(saveNumberPassword)) {
                            LockThemeManager.setPasswordModel(1000);
                        } else {
                            LockThemeManager.setPasswordModel(3000);
                        }
                        break;
                    case 3000:
                        if (!TextUtils.isEmpty(saveNumberPassword6)) {
                            LockThemeManager.setPasswordModel(3000);
                        } else {
                            LockThemeManager.setPasswordModel(1000);
                        }
                        break;
                }
            }
            // The toast is shown before the style and wallpaper are stored.
            ToastUtils.show(getResources().getString(R.string.theme_applied));
            LockThemeManager.setNumberStyle(resourceEntity.getId());
            WallpaperHelper.setWallpaperPath(true, resourceEntity.getId(), colorBackgroundEntity.getKey());
        } else if (resourceEntity.isPatternStyle()) {
            String patternPassword = AppLockPreferences.getInstance().getSavePatternPassword();
            if (TextUtils.isEmpty(patternPassword)) {
                openPasswordSetup("setting_pattern");
                return;
            } else if (LockThemeManager.isNumberPasswordMode()) {
                // 如果手势密码存在但是是数字密码模式, 变更为手势密码
                LockThemeManager.setPasswordModel(2000);
            }
            ToastUtils.show(getResources().getString(R.string.theme_applied));
            LockThemeManager.setPatternStyle(resourceEntity.getId());
            WallpaperHelper.setWallpaperPath(false, resourceEntity.getId(), colorBackgroundEntity.getKey());
        } else if (resourceEntity.isNumberAndPatternStyle()) {
            ToastUtils.show(getResources().getString(R.string.theme_applied));
            LockThemeManager.setNumberStyle(resourceEntity.getId());
            WallpaperHelper.setWallpaperPath(true, resourceEntity.getId(), colorBackgroundEntity.getKey());
            LockThemeManager.setPatternStyle(resourceEntity.getId());
            WallpaperHelper.setWallpaperPath(false, resourceEntity.getId(), colorBackgroundEntity.getKey());
        }
    }


    /**
     * The current style and background are forwarded so password setup receives the same
     * selection; its result comes back under 20240829.
     */
    private void openPasswordSetup(String action) {
        Intent intent = ALPasswordActivity.createIntent(this, action);
        intent.putExtra("keyResourceEntity", resourceEntity);
        intent.putExtra("KeyColorBackgroundEntity", colorBackgroundEntity);
        startActivityForResult(intent, 20240829);
    }

    private void applySystemUiVisibility() {
        // A "light" tone requests dark status bar icons; any other tone uses the stable-layout
        // flag instead. Both keep immersive sticky full-screen layout, and the screen is adapted
        // afterwards.
        boolean lightMode = resourceEntity.getTone().equals("light");
        if (lightMode) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        } else {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        }
        ScreenUtils.adaptScreen(this);
    }

    /**
     * The external subclass overrides this to pass true.
     */
    public void openRemoveAds() {
        RemoveAdsActivity.start(this, false);
    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        if (viewId == R.id.back) {
            finish();
        } else if (viewId == R.id.apply) {
            // VIP content blocks applying while ads are enabled; once they are off, VIP items
            // apply like any other.
            if ((resourceEntity.isVip() || colorBackgroundEntity.isVip()) && AppStateManager.isAdEnabled()) {
                openRemoveAds();
                return;
            }
            // finish runs even when applySelectedStyle opened password setup instead of applying.
            applySelectedStyle();
            finish();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The system UI flags are applied again on every resume.
        applySystemUiVisibility();
    }

    @Override
    protected void initViews(View root, Bundle savedInstanceState) {
        super.initViews(root, savedInstanceState);
        AppCompatImageView background = findViewById(R.id.background);
        LockThemeManager.loadStyleIcon(this, background, resourceEntity, colorBackgroundEntity.getKey());
        // 200 previews the number lock, 100 the pattern lock
        int type;
        // Wallpaper items follow the current mode, so gesture mode previews the pattern lock.
        // Other items preview the number lock only when they are number styles; pattern and
        // combined styles both get 100.
        if ("wallpaper".equalsIgnoreCase(resourceEntity.getType())) {
            type = LockThemeManager.isGesturePasswordMode() ? 100 : 200;
        } else {
            type = resourceEntity.isNumberStyle() ? 200 : 100;
        }
        PatternViewer patternViewer;
        NumberViewer numberViewer;
        // Only the previewed side is built from resourceEntity; the other side keeps the user's
        // current style.
        if (type == 200) {
            patternViewer = LockThemeManager.createCurrentPatternViewer(true);
            numberViewer = LockThemeManager.createNumberStyleViewer(resourceEntity, true);
        } else {
            patternViewer = LockThemeManager.createPatternStyleViewer(resourceEntity, true);
            numberViewer = LockThemeManager.createCurrentNumberViewer(true);
        }
        findViewById(R.id.apply).setOnClickListener(this);
        // The VIP badge shows when either the style or the background is VIP, the same test
        // onClick uses.
        findViewById(R.id.apply_vip).setVisibility(resourceEntity.isVip() || colorBackgroundEntity.isVip() ? View.VISIBLE : View.GONE);

        AppCompatImageView backBtn = findViewById(R.id.back);
        backBtn.setOnClickListener(this);
        LockView lockView = findViewById(R.id.lock_view);
        lockView.setup("", type, 1000, patternViewer, numberViewer);
        lockView.setAppIcon(ResourcesCompat.getDrawable(getResources(), AppLockHelper.getIconRes(), getTheme()));
        lockView.setStyleLayoutVisibility(View.GONE);
        // Pro features, number input and the style picker are turned off so the preview cannot be
        // used as a real lock.
        lockView.setEnabledPro(false);
        lockView.setNumberEnableAndClickable(false);
        lockView.refresh();
        // The back icon is picked after refresh so it contrasts with the style the lock view ends
        // up showing.
        backBtn.setImageResource(lockView.isDarkStyle() ? R.drawable.vector_back_white : R.drawable.vector_back_black);
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_style_preview;
    }
}
