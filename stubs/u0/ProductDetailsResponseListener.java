// Stand-in for Play Billing's ProductDetailsResponseListener: the answer of a product details query.
package u0;

import java.util.List;

public interface ProductDetailsResponseListener {
    void onProductDetailsResponse(g_2 billingResult, List productDetailsList);
}
