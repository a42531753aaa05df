// Stand-in for Play Billing's ProductDetails: a product id and its formatted one-time price.
package billingapi;

public final class ProductDetails {
    public final String productId;
    public final String formattedPrice;

    public ProductDetails(String productId, String formattedPrice) {
        this.productId = productId;
        this.formattedPrice = formattedPrice;
    }
}
