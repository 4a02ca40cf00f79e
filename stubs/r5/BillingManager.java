// Stands in for the maker's separate billing library, which talks to the store. This stand-in has
// no store: every product is unpaid, and a purchase flow started by the app always ends unpaid
// (cancelled). Only a test may mark a product bought, with setPurchasedForTest().
package r5;

import android.app.Activity;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The app's two products ("applocker_grid_subs_month", "applocker_grid_lifetime_vip") and the
 * listeners that hear their updates (always on the caller's thread).
 */
public class BillingManager {
    public static final String SUBS_MONTH = "applocker_grid_subs_month";
    public static final String LIFETIME_VIP = "applocker_grid_lifetime_vip";
    private static final BillingManager INSTANCE = new BillingManager();
    private final Map<String, BillingProduct> products = new LinkedHashMap<>();
    private final List<BillingListener> listeners = new ArrayList<>();

    private BillingManager() {
        products.put(SUBS_MONTH, new BillingProduct(SUBS_MONTH, "$", 2990000L));
        products.put(LIFETIME_VIP, new BillingProduct(LIFETIME_VIP, "$", 9990000L));
    }

    public static BillingManager getInstance() {
        return INSTANCE;
    }

    /** The product with that id, or null for an unknown id. */
    public BillingProduct getProduct(String productId) {
        return products.get(productId);
    }

    public List<BillingProduct> getProducts() {
        return new ArrayList<>(products.values());
    }

    /** The live listener list: callers add and remove themselves. */
    public List<BillingListener> getListeners() {
        return listeners;
    }

    /** Reports every product's current state (code 0). */
    public void refresh() {
        for (BillingProduct product : products.values()) {
            notifyListeners(0, product);
        }
    }

    /** Starts a purchase: with no store it ends at once, unpaid (code 1). */
    public void purchase(Activity activity, String productId) {
        BillingProduct product = products.get(productId);
        if (product != null) {
            notifyListeners(1, product);
        }
    }

    private void notifyListeners(int code, BillingProduct product) {
        for (BillingListener listener : new ArrayList<>(listeners)) {
            listener.onBillingUpdate(code, product);
        }
    }

    /** For tests only: marks a product bought and reports it. */
    public static void setPurchasedForTest(String productId) {
        BillingProduct product = INSTANCE.products.get(productId);
        if (product != null) {
            product.purchased = true;
            INSTANCE.notifyListeners(0, product);
        }
    }
}
