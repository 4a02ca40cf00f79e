// Stands in for the maker's separate billing library: the listener of product updates.
package r5;

/**
 * Hears a product's state: code 0 after a refresh, 1 when a purchase flow ended without a sale,
 * 3 when the caller replays a cached product.
 */
public interface BillingListener {

    void onBillingUpdate(int code, BillingProduct product);
}
