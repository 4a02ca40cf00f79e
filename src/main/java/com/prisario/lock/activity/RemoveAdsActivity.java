/*
 * Runs a purchase screen for two billing products, a monthly subscription and a lifetime option,
 * and keeps its layout in step with their purchase state and prices. initViews looks up the views
 * and seeds the screen by passing the cached lifetime and monthly products through the callback
 * that billing updates use. It then asks BillingManager to refresh and registers that callback,
 * which onDestroy removes again. onBillingUpdate owns the shared state: the subscribed and
 * lifetimeVip flags choose the VIP layout and the main flipper page, and prices fill the price and
 * strikethrough texts. Clicks choose an option row and start the purchase of the chosen product.
 */
package com.prisario.lock.activity;

import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import cb.PolicyPageBuilder;

import com.prisario.gallery.base.BaseActivity;
import com.prisario.lock.activity.base.BaseLockActivity;
import com.prisario.privacy.PrivacyPolicyActivity;
import com.lb.library.AndroidUtil;

import util.AccreditUtils;

import locker.app.safe.applocker.R;

import r5.BillingListener;
import r5.BillingManager;
import r5.BillingProduct;

import app.applock.AppConfig;

import app.state.AppStateManager;

public class RemoveAdsActivity extends BaseLockActivity implements View.OnClickListener {

    /**
     * Kept in a field so the instance added to BillingManager's listener list in initViews is the
     * same one removed in onDestroy; evaluating a method reference again need not give an equal
     * object.
     */
    private final BillingListener listener = this::onBillingUpdate;
    private ImageView bgImage;
    private View subscribeLayout, permanentlyLayout;
    private TextView monthPriceText, permanentlyPriceText, monthlyPurchaseTips, discountLifeTimeText;
    private TextView permanentlyPriceText2, discountLifeTimeText2;
    private ViewFlipper permanentViewFlipper, subscribeViewFlipper;
    private ViewFlipper mainFlipper;
    private View permanentDiscount;
    private View contentContainer;
    private TextView vipTitle1;
    private ImageView vipUpgradeIcon;
    /**
     * Purchase flags for the monthly and lifetime products. initViews resets them and firstUpdate
     * before the first billing update is replayed.
     */
    private boolean subscribed;
    private boolean lifetimeVip;
    /**
     * Lets only the first lifetime update that carries a price move the selection to the lifetime
     * row, so later updates don't override a row the user picked.
     */
    private boolean firstUpdate = true;

    public static void launch(BaseActivity activity) {
    }

    private void styleTitle(TextView text) {
    }

    /**
     * True shows the member layout and the second background. False only swaps the background
     * back, so a purchase layout hidden by an earlier true call stays hidden.
     */
    private void updateVipLayout(boolean isVip) {
        if (isVip) {
            bgImage.setImageResource(R.drawable.shape_billing_content_bg2);
            findViewById(R.id.purchase_layout).setVisibility(View.GONE);
            findViewById(R.id.vip_member_layout).setVisibility(View.VISIBLE);
            styleTitle(findViewById(R.id.vip_title2));
        } else {
            bgImage.setImageResource(R.drawable.shape_billing_content_bg1);
        }
    }

    /**
     * Handles one product per call: it updates the matching flag, redraws the VIP state from both
     * flags, then fills that product's price views. lifetimeVip only changes while it is false, so
     * once a lifetime purchase is seen it stays set until initViews resets it, while subscribed
     * follows every monthly update.
     */
    private void onBillingUpdate(int code, final BillingProduct product) {
        if ("applocker_grid_subs_month".equals(product.getProductId())) {
            subscribed = product.isPurchased();
        } else if ("applocker_grid_lifetime_vip".equals(product.getProductId()) && !lifetimeVip) {
            lifetimeVip = product.isPurchased();
        }
        updateVipLayout(subscribed || lifetimeVip);
        // A subscription decides the upgrade banner: page 1 with the ultra icon when subscribed,
        // otherwise page 0 with the pro icon.
        if (subscribed) {
            mainFlipper.setDisplayedChild(1);
            vipUpgradeIcon.setImageResource(R.drawable.vip_ultra);
            vipTitle1.setText(R.string.update_to_ultra);
            styleTitle(vipTitle1);
        } else {
            mainFlipper.setDisplayedChild(0);
            vipUpgradeIcon.setImageResource(R.drawable.ic_vip_pro_3);
            vipTitle1.setText(R.string.update_to_pro);
        }
        if ("applocker_grid_subs_month".equals(product.getProductId())) {
            // The flipper leaves page 1, set in initViews, only once a non-empty price arrives;
            // the text is written either way, so an empty price clears it.
            if (!TextUtils.isEmpty(product.getPrice())) {
                subscribeViewFlipper.setDisplayedChild(0);
            }
            monthPriceText.setText(product.getPrice());
        } else if ("applocker_grid_lifetime_vip".equals(product.getProductId())) {
            // A non-empty lifetime price reveals the discount badge and, on the first such update
            // only, selects the lifetime row; an empty price hides the badge.
            if (!TextUtils.isEmpty(product.getPrice())) {
                permanentDiscount.setVisibility(View.VISIBLE);
                permanentViewFlipper.setDisplayedChild(0);
                if (firstUpdate) {
                    firstUpdate = false;
                    permanentlyLayout.setSelected(true);
                    subscribeLayout.setSelected(false);
                    monthlyPurchaseTips.setVisibility(View.INVISIBLE);
                }
            } else {
                permanentDiscount.setVisibility(View.GONE);
            }
            permanentlyPriceText.setText(product.getPrice());
            permanentlyPriceText2.setText(product.getPrice());
            // Example: 4,990,000 micros gives 4.99, doubled to 9.98.
            float originalPrice = (product.getPriceAmountMicros() / 1000f / 1000f) * 2; //划线原价显示为当前价格的2倍

            // Any exception while building the text hides both strikethrough prices instead of
            // leaving them half filled.
            try {
                discountLifeTimeText.setVisibility(View.VISIBLE);
                discountLifeTimeText2.setVisibility(View.VISIBLE);

                String currencySymbol;
                // A null symbol becomes an empty prefix, since concatenating null would print the
                // word "null".
                if (product.getCurrencySymbol() != null) {
                    currencySymbol = product.getCurrencySymbol();
                } else {
                    currencySymbol = "";
                }
                // "%.2f" follows the default locale, so the decimal separator may be a comma;
                // symbol "$" with 9.98 gives "$9.98".
                String withSymbol = currencySymbol + String.format("%.2f", originalPrice);

                discountLifeTimeText.setText(withSymbol);
                discountLifeTimeText2.setText(withSymbol);
            } catch (Exception ex) {
                discountLifeTimeText.setVisibility(View.GONE);
                discountLifeTimeText2.setVisibility(View.GONE);
            }
        }
    }

    public static void start(BaseActivity activity, boolean forExternal) {
        // forExternal picks the subclass, which also hides the lock overlay on each resume.
        AndroidUtil.start(activity, forExternal ? RemoveAdsActivityExternal.class : RemoveAdsActivity.class);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_remove_ads;
    }

    @Override
    protected boolean isSwipeBackEnabled() {
        return false;
    }

    @Override
    protected void initViews(View rootView, Bundle savedInstanceState) {
        super.initViews(rootView, savedInstanceState);
        AccreditUtils.setWindowStyle(getWindow(), false, 0, true, false, 0);

        firstUpdate = true;
        lifetimeVip = false;
        subscribed = false;

        bgImage = rootView.findViewById(R.id.bg_image);
        monthlyPurchaseTips = rootView.findViewById(R.id.monthly_purchase_tips);
        monthPriceText = rootView.findViewById(R.id.month_price_text);
        permanentlyPriceText = rootView.findViewById(R.id.permanently_price_text);
        discountLifeTimeText = rootView.findViewById(R.id.discount_life_time_text);
        // OR keeps the view's existing paint flags and adds strikethrough for the crossed-out
        // price.
        discountLifeTimeText.setPaintFlags(discountLifeTimeText.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);

        vipTitle1 = rootView.findViewById(R.id.vip_title1);
        vipUpgradeIcon = rootView.findViewById(R.id.vip_upgrade_icon);

        permanentlyPriceText2 = rootView.findViewById(R.id.permanently_price_text2);
        discountLifeTimeText2 = rootView.findViewById(R.id.discount_life_time_text2);

        discountLifeTimeText2.setPaintFlags(discountLifeTimeText2.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);

        findViewById(R.id.update_to_life_time_layout).setSelected(true);
        subscribeLayout = findViewById(R.id.subscribe_layout);
        // Both option rows share onClick, which selects the tapped row and deselects the other.
        subscribeLayout.setOnClickListener(this);
        permanentlyLayout = findViewById(R.id.permanently_layout);
        permanentlyLayout.setOnClickListener(this);
        permanentDiscount = findViewById(R.id.permanent_discount);
        findViewById(R.id.close_activity_button).setOnClickListener(this);
        findViewById(R.id.purchase_upgrade).setOnClickListener(this);
        findViewById(R.id.purchase_continue).setOnClickListener(this);

        TextView termsTv = rootView.findViewById(R.id.term_of_us_text);
        termsTv.getPaint().setFlags(termsTv.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        termsTv.setOnClickListener(this);

        TextView privacyTv = rootView.findViewById(R.id.privacy_policy_text);
        privacyTv.getPaint().setFlags(termsTv.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        privacyTv.setOnClickListener(this);

        contentContainer = rootView.findViewById(R.id.content_container);
        mainFlipper = rootView.findViewById(R.id.main_flipper);
        subscribeViewFlipper = rootView.findViewById(R.id.subscribe_view_flipper);
        permanentViewFlipper = rootView.findViewById(R.id.permanent_view_flipper);
        // Both price flippers start on page 1 and switch to page 0 in onBillingUpdate only when a
        // price is known.
        subscribeViewFlipper.setDisplayedChild(1);
        permanentViewFlipper.setDisplayedChild(1);
//        VIP 상태 초기화
        listener.onBillingUpdate(3, BillingManager.getInstance().getProduct("applocker_grid_lifetime_vip"));
        listener.onBillingUpdate(3, BillingManager.getInstance().getProduct("applocker_grid_subs_month"));
        BillingManager.getInstance().refresh();
        BillingManager.getInstance().getListeners().add(listener);
        // Ads being disabled also counts as premium here, so the member layout shows even when no
        // purchase is found.
        boolean hasPremium = subscribed || lifetimeVip;
        if (!hasPremium) {
            hasPremium = !AppStateManager.isAdEnabled();
        }
        updateVipLayout(hasPremium);
    }

    @Override
    public void onPurchaseReady() {
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.subscribe_layout) {
            subscribeLayout.setSelected(true);
            permanentlyLayout.setSelected(false);
            monthlyPurchaseTips.setVisibility(View.VISIBLE);
        } else if (v.getId() == R.id.permanently_layout) {
            permanentlyLayout.setSelected(true);
            subscribeLayout.setSelected(false);
            monthlyPurchaseTips.setVisibility(View.INVISIBLE);
        } else if (v.getId() == R.id.close_activity_button) {
            onBackPressed();
        } else if (v.getId() == R.id.privacy_policy_text) {
            PrivacyPolicyActivity.open(this, new PolicyPageBuilder().setTitle(getString(R.string.privacy_policy_title)).setUrlCn(AppConfig.getPrivacyPolicyUrlCn()).setUrl(AppConfig.getPrivacyPolicyUrl()).setToolbarBackground(new ColorDrawable(Color.WHITE)).setTitleColor(Color.BLACK).setBackgroundColor(Color.WHITE).setDarkTheme(false));
        } else if (v.getId() == R.id.term_of_us_text) {
            PrivacyPolicyActivity.open(this, new PolicyPageBuilder().setAssetPath("Terms.html").setAssetPathCn("Terms_cn.html").setUrl("https://apppolicy.example/applocker/Terms.html").setUrlCn("https://apppolicy.example/applocker/Terms_cn.html").setTitle(getString(R.string.terms_of_us)).setToolbarBackground(new ColorDrawable(Color.WHITE)).setTitleColor(Color.BLACK).setBackgroundColor(Color.WHITE).setDarkTheme(false));
        } else if (v.getId() == R.id.purchase_continue) {
            // Continue buys whichever row is selected; with neither selected nothing happens, and
            // the monthly purchase is skipped when a lifetime purchase is already known.
            if (subscribeLayout.isSelected()) {
                if (lifetimeVip) {
                    return;
                }
                BillingManager.getInstance().purchase(this, "applocker_grid_subs_month");
            } else if (permanentlyLayout.isSelected()) {
                BillingManager.getInstance().purchase(this, "applocker_grid_lifetime_vip");
            }
        } else if (v.getId() == R.id.purchase_upgrade) {
            // The upgrade button always targets the lifetime product and does nothing once it is
            // owned.
            if (lifetimeVip) {
                return;
            }
            BillingManager.getInstance().purchase(this, "applocker_grid_lifetime_vip");
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes the callback added in initViews so the BillingManager singleton stops calling
        // into this destroyed activity.
        BillingManager.getInstance().getListeners().remove(listener);
    }

    @Override
    protected void onResume() {
        super.onResume();
        styleTitle(vipTitle1);
        // Re-evaluated on every resume, so the content fits system windows only when not in full
        // screen.
        contentContainer.setFitsSystemWindows(!isFullScreen());
    }


}
