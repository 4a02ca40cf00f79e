/*
 * Drives the remove-ads and VIP screens with Robolectric activity controllers and checks the
 * prices, which offer is shown, and how a product marked bought by
 * BillingManager.setPurchasedForTest changes the ad state, the VIP gates on launcher aliases and
 * themes, and the billing listener list; then a rewarded interstitial load that ends in no fill.
 * Every screen is built through started, which records its controller for tearDown, or through
 * launched, which builds the next screen from the intent the previous click queued, so each test
 * walks the app's own navigation. The billing listeners, the bought products and the number style
 * are singletons shared across tests, so setUp and tearDown put them back every time.
 */
package app.state;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AppOpsManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import androidx.recyclerview.widget.RecyclerView;
import androidx.test.core.app.ApplicationProvider;

import com.prisario.lock.activity.HideAppLockActivity;
import com.prisario.lock.activity.MainActivity;
import com.prisario.lock.activity.RemoveAdsActivity;
import com.prisario.lock.activity.RemoveAdsActivityExternal;
import com.prisario.lock.activity.SettingActivity;
import com.prisario.lock.activity.StylePreviewActivity;
import com.prisario.lock.activity.StylePreviewActivityExternal;
import com.prisario.lock.activity.SubscriptionManagerActivity;
import com.prisario.privacy.PrivacyPolicyActivity;
import com.google.android.gms.ads.AdRequest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import app.applock.AppLockPreferences;
import app.applock.LockThemeManager;
import app.rewardads.AdAgent;
import app.rewardads.EmptyAdListener;
import app.rewardads.RewardedInterstitialAgent;
import entity.ColorItem;
import entity.ThemeItem;
import locker.app.safe.applocker.R;
import r5.BillingListener;
import r5.BillingManager;
import util.ActivityStack;
import testutil.AppTestSupport;

/**
 * Remove ads / VIP over the billing stand-in, which never sells: a product is bought only by the
 * test's own BillingManager.setPurchasedForTest. Then the rewarded interstitial ad over the ad
 * stand-in, whose loads end in no fill, and the rules they rest on.
 */
@RunWith(RobolectricTestRunner.class)
public class PurchaseTest {

    private Application app;
    /**
     * Every controller that started has set up; tearDown pauses, stops and destroys each one, so a
     * test that destroys a screen itself must also take it off this list to avoid a second
     * destroy.
     */
    private final List<ActivityController<?>> controllers = new ArrayList<>();
    /** The billing updates heard: "code productId". */
    private final List<String> updates = new ArrayList<>();
    /**
     * Registered on the BillingManager singleton in setUp and removed in tearDown; tests clear
     * updates just before the click under test, so only what that click caused is compared, for
     * example "1 applocker_grid_subs_month" for code 1 on the monthly product.
     */
    private final BillingListener recorder = (code, product) -> updates.add(code + " " + product.getProductId());
    /**
     * The number style key in force before the test, kept so tearDown can restore it when a test
     * applied another style.
     */
    private String numberStyle;

    @Before
    public void setUp() throws Exception {
        app = ApplicationProvider.getApplicationContext();
        // ActivityStack is initialised with the application before any activity is built, since
        // every test creates its screens after setUp.
        ActivityStack.getInstance().init(app);
        // Usage-stats access, external storage and overlay drawing are all granted here, before
        // any screen is created.
        AppTestSupport.setOp(app, AppOpsManager.OPSTR_GET_USAGE_STATS, AppOpsManager.MODE_ALLOWED);
        AppTestSupport.externalStorage(app);
        ShadowSettings.setCanDrawOverlays(true);
        // Clears every product an earlier test marked bought, so each test starts with nothing
        // purchased and ads enabled.
        AppTestSupport.unbuyAll();
        // After this the listener list holds exactly the recorder;
        // closingTheOffersLeavesAndStopsListening counts on that when it expects a second entry
        // from the open offers screen.
        BillingManager.getInstance().getListeners().add(recorder);
        numberStyle = LockThemeManager.getNumberStyleKey();
    }

    @After
    public void tearDown() throws Exception {
        // Destroying every recorded screen before the recorder is removed lets each screen drop
        // its own billing listener, as the listener test checks.
        for (ActivityController<?> c : controllers) {
            c.pause().stop().destroy();
        }
        BillingManager.getInstance().getListeners().remove(recorder);
        // The stand-in and the style cache outlive a test: what this test bought or applied is undone.
        AppTestSupport.unbuyAll();
        // The key is only written back when a test changed it, so an unchanged style costs no
        // extra write.
        if (!numberStyle.equals(LockThemeManager.getNumberStyleKey())) {
            LockThemeManager.setNumberStyle(numberStyle);
        }
    }

    // ---------------------------------------------------------------- remove ads / VIP

    @Test
    public void homeBillingButtonShowsBothProductsWithPricesAndAPurchaseEndsUnpaid() {
        // The home screen is started, then its billing button leads to the offers screen through
        // the intent the click queued.
        MainActivity home = started(Robolectric.buildActivity(MainActivity.class));
        click(home.findViewById(R.id.main_billing));
        RemoveAdsActivity ads = launched(home, RemoveAdsActivity.class);
        assertEquals("$2.99", text(ads, R.id.month_price_text));
        assertEquals("$9.99", text(ads, R.id.permanently_price_text));
        // The discount text shows $19.98, exactly twice the $9.99 lifetime price read just above.
        assertEquals("$19.98", text(ads, R.id.discount_life_time_text));
        assertTrue("the lifetime offer comes chosen", ads.findViewById(R.id.permanently_layout).isSelected());

        // Choosing the subscription row changes which product the continue button asks for;
        // without it the preselected lifetime offer would be bought instead.
        click(ads.findViewById(R.id.subscribe_layout));
        // Cleared after the selection click, so only updates caused by the continue click are
        // compared.
        updates.clear();
        click(ads.findViewById(R.id.purchase_continue));
        // The purchase ends unpaid: the listener hears code 1 for the monthly id, ads stay
        // enabled, and the purchase layout stays in place of the VIP layout.
        assertEquals("[1 applocker_grid_subs_month]", updates.toString());
        assertTrue(AppStateManager.isAdEnabled());
        assertEquals(View.VISIBLE, ads.findViewById(R.id.purchase_layout).getVisibility());
        assertEquals(View.GONE, ads.findViewById(R.id.vip_member_layout).getVisibility());
    }

    @Test
    public void settingsRemoveAdsRowLeadsToTheOffersAndABoughtProductMakesThePremiumState() {
        SettingActivity settings = started(Robolectric.buildActivity(SettingActivity.class));
        View removeAds = settings.findViewById(R.id.remove_ads);
        assertEquals(View.VISIBLE, removeAds.getVisibility());
        click(removeAds);
        RemoveAdsActivity ads = launched(settings, RemoveAdsActivity.class);

        // The lifetime product is marked bought while the offers screen is open; settle lets the
        // screen's listener react before its layouts are checked.
        BillingManager.setPurchasedForTest(BillingManager.LIFETIME_VIP);
        settle();
        assertFalse(AppStateManager.isAdEnabled());
        assertEquals(View.VISIBLE, ads.findViewById(R.id.vip_member_layout).getVisibility());
        assertEquals(View.GONE, ads.findViewById(R.id.purchase_layout).getVisibility());

        // Back in Settings the remove-ads row is gone.
        ActivityController<SettingActivity> again = Robolectric.buildActivity(SettingActivity.class);
        // A new SettingActivity is built because the first one was created before the purchase;
        // its remove-ads row is read from a fresh create.
        settings = started(again);
        assertEquals(View.GONE, settings.findViewById(R.id.remove_ads).getVisibility());
    }

    @Test
    public void vipLauncherAliasOpensOnlyWithABoughtProduct() {
        HideAppLockActivity hide = started(Robolectric.buildActivity(HideAppLockActivity.class));
        RecyclerView grid = hide.findViewById(R.id.recycler_view);
        // Row 2 is the second calculator alias, a VIP one.
        click(grid.findViewHolderForAdapterPosition(2).itemView);
        assertEquals(View.VISIBLE, hide.findViewById(R.id.hide_sure_vip).getVisibility());
        click(hide.findViewById(R.id.hide_sure_bt));
        // With nothing bought, confirming a VIP alias starts the offers screen rather than
        // enabling the alias.
        assertEquals(RemoveAdsActivity.class.getName(), shadowOf(hide).getNextStartedActivity().getComponent().getClassName());

        // After a monthly subscription the same confirm starts no activity; it opens a dialog
        // whose grant button enables the alias component, read back through PackageManager.
        BillingManager.setPurchasedForTest(BillingManager.SUBS_MONTH);
        click(hide.findViewById(R.id.hide_sure_bt));
        // The intent from the first confirm was already taken by the check above, so null here
        // means the second confirm started nothing.
        assertNull(shadowOf(hide).getNextStartedActivity());
        click(ShadowDialog.getLatestDialog().findViewById(R.id.grant));
        ComponentName alias = new ComponentName(app, "com.prisario.lock.activity.CalculatorBbbActivity");
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, app.getPackageManager().getComponentEnabledSetting(alias));
    }

    @Test
    public void vipThemeOpensOnlyWithABoughtProduct() {
        // A number PIN is saved so the number style applied later has a password of the matching
        // kind.
        AppLockPreferences.getInstance().setSaveNumberPassword("1357");
        // The VIP number style is built by hand: id 0002 from the assets with the VIP flag set, so
        // only the flag separates it from a free style.
        ColorItem style = new ColorItem();
        style.setId("0002");
        style.setType("number");
        style.setSource("assets");
        style.setVip(true);
        // The theme grid's external preview (over another app's lock screen).
        Activity grid = started(Robolectric.buildActivity(Activity.class));
        StylePreviewActivityExternal.start(grid, style, new ThemeItem());
        // launched checks the queued intent names StylePreviewActivityExternal and builds it; the
        // result is held through its StylePreviewActivity type.
        StylePreviewActivity preview = launched(grid, StylePreviewActivityExternal.class);
        assertEquals(View.VISIBLE, preview.findViewById(R.id.apply_vip).getVisibility());
        click(preview.findViewById(R.id.apply));
        RemoveAdsActivity ads = launched(preview, RemoveAdsActivityExternal.class);
        assertEquals("$9.99", text(ads, R.id.permanently_price_text));
        // The preview stays open behind the offers screen, so the second apply below runs on the
        // same preview.
        assertFalse(preview.isFinishing());

        BillingManager.setPurchasedForTest(BillingManager.LIFETIME_VIP);
        click(preview.findViewById(R.id.apply));
        // Drains every intent the second apply queued; none may be an offers screen, and comparing
        // the class-name prefix rejects RemoveAdsActivity and RemoveAdsActivityExternal alike.
        for (Intent next; (next = shadowOf(preview).getNextStartedActivity()) != null; ) {
            assertFalse(next.getComponent().getClassName().startsWith(RemoveAdsActivity.class.getName()));
        }
        assertEquals(app.getString(R.string.theme_applied), ShadowToast.getTextOfLatestToast());
        // The applied key is the hand-built style's id; tearDown restores the earlier key because
        // the style outlives the test.
        assertEquals("0002", LockThemeManager.getNumberStyleKey());
        assertTrue(preview.isFinishing());
    }

    @Test
    public void subscriptionManagerOpensFromSettingsAndLeadsToTheOffers() {
        SettingActivity settings = started(Robolectric.buildActivity(SettingActivity.class));
        click(settings.findViewById(R.id.manage_subscription));
        SubscriptionManagerActivity manager = launched(settings, SubscriptionManagerActivity.class);
        // With nothing bought the manager shows the vip entry and hides subscribe; tapping vip
        // must lead to the offers.
        View vip = manager.findViewById(R.id.vip);
        assertEquals(View.VISIBLE, vip.getVisibility());
        assertEquals(View.GONE, manager.findViewById(R.id.subscribe).getVisibility());
        click(vip);
        launched(manager, RemoveAdsActivity.class);
    }

    @Test
    public void termsAndPrivacyOpenFromTheAssets() {
        RemoveAdsActivity ads = started(Robolectric.buildActivity(RemoveAdsActivity.class));
        click(ads.findViewById(R.id.term_of_us_text));
        PrivacyPolicyActivity terms = launched(ads, PrivacyPolicyActivity.class);
        // The terms page is loaded as data with the assets folder as its base URL, read from the
        // WebView's shadow.
        ShadowWebView.LoadDataWithBaseURL page = shadowOf((WebView) terms.findViewById(R.id.d4_web)).getLastLoadDataWithBaseURL();
        assertEquals("file:///android_asset/", page.baseUrl);
        assertTrue(page.data.contains("<h2>Terms of Use</h2>"));

        click(ads.findViewById(R.id.privacy_policy_text));
        PrivacyPolicyActivity privacy = launched(ads, PrivacyPolicyActivity.class);
        WebView web = privacy.findViewById(R.id.d4_web);
        // A null last loaded URL means loadUrl was never called; the privacy text, like the terms,
        // arrives through loadDataWithBaseURL.
        assertNull("no address is called", shadowOf(web).getLastLoadedUrl());
        assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.contains("<h2>Privacy Policy</h2>"));
    }

    // ---------------------------------------------------------------- rewarded ad

    @Test
    public void rewardedInterstitialLoadEndsInNoFillAndShowsNothing() {
        RemoveAdsActivity host = started(Robolectric.buildActivity(RemoveAdsActivity.class));
        List<String> heard = new ArrayList<>();
        // Nothing in the app creates the agent; its protected constructor admits a subclass.
        RewardedInterstitialAgent agent = new RewardedInterstitialAgent(app, "1", "rewarded-unit") {
        };
        agent.setAdListener(new EmptyAdListener() {
            @Override
            public void onAdReady() {
                heard.add("ready");
            }
        });
        // load puts the agent in the loading state at once; the no-fill failure only lands once
        // settle runs the queued work.
        agent.load();
        assertEquals(AdAgent.STATE_LOADING, agent.getState());
        settle();
        assertEquals(AdAgent.STATE_FAILED, agent.getState());
        assertEquals(AdRequest.ERROR_CODE_NO_FILL, agent.getLastError().getCode());
        // A failed agent refuses to show on the host and returns false, and onAdReady was never
        // called during either step.
        assertFalse(agent.show(host));
        assertTrue(heard.isEmpty());
        // A failed load may be tried again; it fails the same way.
        agent.load();
        assertEquals(AdAgent.STATE_LOADING, agent.getState());
        settle();
        assertEquals(AdAgent.STATE_FAILED, agent.getState());
    }

    // ---------------------------------------------------------------- rules

    @Test
    public void aSubscriberIsOfferedTheLifetimeUpgradeWhichEndsUnpaid() {
        // The monthly subscription is bought before the screen starts, so its create picks the
        // upgrade page, child 1 of the flipper, titled update_to_ultra.
        BillingManager.setPurchasedForTest(BillingManager.SUBS_MONTH);
        RemoveAdsActivity ads = started(Robolectric.buildActivity(RemoveAdsActivity.class));
        ViewFlipper offers = ads.findViewById(R.id.main_flipper);
        assertEquals(1, offers.getDisplayedChild());
        assertEquals(app.getString(R.string.update_to_ultra), text(ads, R.id.vip_title1));
        assertEquals("$9.99", text(ads, R.id.permanently_price_text2));
        assertEquals(View.VISIBLE, ads.findViewById(R.id.vip_member_layout).getVisibility());
        updates.clear();
        // The upgrade button asks for the lifetime product and hears code 1; the product stays
        // unbought and the flipper stays on the upgrade page.
        click(ads.findViewById(R.id.purchase_upgrade));
        assertEquals("[1 applocker_grid_lifetime_vip]", updates.toString());
        assertFalse(BillingManager.getInstance().getProduct(BillingManager.LIFETIME_VIP).isPurchased());
        assertEquals(1, offers.getDisplayedChild());
    }

    @Test
    public void aLifetimeOwnerStartsNoFurtherPurchase() {
        BillingManager.setPurchasedForTest(BillingManager.LIFETIME_VIP);
        RemoveAdsActivity ads = started(Robolectric.buildActivity(RemoveAdsActivity.class));
        // A lifetime owner gets the update_to_pro title instead of update_to_ultra.
        assertEquals(app.getString(R.string.update_to_pro), text(ads, R.id.vip_title1));
        updates.clear();
        // None of the three purchase buttons may report an update; the assertion message prints
        // the list if one does.
        click(ads.findViewById(R.id.purchase_upgrade));
        click(ads.findViewById(R.id.subscribe_layout));
        click(ads.findViewById(R.id.purchase_continue));
        assertTrue(updates.toString(), updates.isEmpty());
    }

    @Test
    public void closingTheOffersLeavesAndStopsListening() {
        ActivityController<RemoveAdsActivity> controller = Robolectric.buildActivity(RemoveAdsActivity.class);
        RemoveAdsActivity ads = started(controller);
        // Two listeners while the screen is alive: the recorder from setUp and the one the offers
        // screen registered.
        assertEquals(2, BillingManager.getInstance().getListeners().size());
        click(ads.findViewById(R.id.close_activity_button));
        assertTrue(ads.isFinishing());
        // Destroyed here so the check below can see the screen's listener gone; taken off
        // controllers so tearDown does not destroy it a second time.
        controller.pause().stop().destroy();
        controllers.remove(controller);
        assertEquals(Collections.singletonList(recorder), BillingManager.getInstance().getListeners());
    }

    // ---------------------------------------------------------------- helpers

    private <T extends Activity> T started(ActivityController<T> controller) {
        controllers.add(controller);
        // setup runs the whole create-to-resume lifecycle, and settle then lets work posted during
        // startup finish before the screen is read.
        controller.setup();
        settle();
        return controller.get();
    }

    /** The screen the host's last click started, built from the intent the code made. */
    private <T extends Activity> T launched(Activity host, Class<T> type) {
        // getNextStartedActivity removes the intent from the host's queue, so each call consumes
        // one start; the class is checked before anything is built from it.
        Intent intent = shadowOf(host).getNextStartedActivity();
        assertNotNull(intent);
        assertEquals(type.getName(), intent.getComponent().getClassName());
        // Building from the intent hands the new screen the extras the code put there, just as a
        // real launch would.
        return started(Robolectric.buildActivity(type, intent));
    }

    private static String text(Activity activity, int id) {
        // Only for views that are TextViews; the text is turned into a String for equality checks.
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static void click(View view) {
        // performClick returns true only when a click listener ran, so a button with no handler
        // fails here instead of passing silently.
        assertNotNull(view);
        assertTrue(view.performClick());
        settle();
    }

    private static void settle() {
        // Every click and start ends here, advancing the app's scheduled work by a 500 millisecond
        // window before the next assertion.
        AppTestSupport.settle(Duration.ofMillis(500));
    }
}
