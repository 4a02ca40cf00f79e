package app.state;

import r5.BillingManager;
import r5.BillingProduct;

/**
 * Premium state over the billing library: the user is premium once any product is bought.
 */
public class AppStateManager {
    private static boolean stateReady;

    /** Asks the billing library for the products' state again. */
    public static void refresh() {
        BillingManager.getInstance().refresh();
        stateReady = true;
    }

    /** True once the billing state has been read (refresh ran). */
    public static boolean isStateReady() {
        return stateReady;
    }

    /** True while the user is not premium: ads and paid offers are shown. */
    public static boolean isAdEnabled() {
        for (BillingProduct product : BillingManager.getInstance().getProducts()) {
            if (product.isPurchased()) {
                return false;
            }
        }
        return true;
    }
}
