// Stand-in for Play Billing's BillingFlowParams.ProductDetailsParams (with its builder): the product to buy.
package billingapi;

public final class ProductParams {
    public ProductDetails productDetails;

    public static Builder newBuilder() { return new Builder(); }

    public static final class Builder {
        private final ProductParams params = new ProductParams();

        public void setProductDetails(ProductDetails productDetails) { params.productDetails = productDetails; }

        public ProductParams buildProductParams() { return params; }
    }
}
