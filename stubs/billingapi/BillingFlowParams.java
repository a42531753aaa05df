// Stand-in for Play Billing's BillingFlowParams (with its builder): the products a purchase flow buys.
package billingapi;

import java.util.List;

public final class BillingFlowParams {
    public List<ProductParams> productParamsList;

    public static Builder newBuilder() { return new Builder(); }

    public static final class Builder {
        private final BillingFlowParams params = new BillingFlowParams();

        public void setProductParamsList(List<ProductParams> list) { params.productParamsList = list; }

        public BillingFlowParams buildFlowParams() { return params; }
    }
}
