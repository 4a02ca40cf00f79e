// Stands in for the maker's separate billing library: one store product and whether it is owned.
package r5;

/**
 * A store product with its display price.
 */
public class BillingProduct {
    private final String productId;
    private final String price;
    private final long priceAmountMicros;
    private final String currencySymbol;
    boolean purchased;

    BillingProduct(String productId, String currencySymbol, long priceAmountMicros) {
        this.productId = productId;
        this.currencySymbol = currencySymbol;
        this.priceAmountMicros = priceAmountMicros;
        this.price = currencySymbol + String.format(java.util.Locale.US, "%.2f", priceAmountMicros / 1000000f);
    }

    public String getProductId() {
        return productId;
    }

    public boolean isPurchased() {
        return purchased;
    }

    public String getPrice() {
        return price;
    }

    public long getPriceAmountMicros() {
        return priceAmountMicros;
    }

    public String getCurrencySymbol() {
        return currencySymbol;
    }
}
