// Stand-in for Play Billing's QueryProductDetailsParams (u0.l_2): field a is the product list.
package u0;

import java.util.List;

public final class l_2 {
    public List a;
}
