// Stand-in for Play Billing's purchases query request (u0.r_2): asks the store for the purchases of
// one product type and hands them to the listener.
package u0;

import java.util.concurrent.Callable;

public final class r_2 implements Callable {
    private final b_2 client;
    private final k_2 listener;
    private final String productType;

    public r_2(b_2 client, k_2 listener, String productType) {
        this.client = client;
        this.listener = listener;
        this.productType = productType;
    }

    @Override
    public Object call() {
        listener.c(client.result(), client.purchases(productType));
        return null;
    }
}
