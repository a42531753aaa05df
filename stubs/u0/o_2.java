// Stand-in for Play Billing's request timeout (u0.o_2): tells the purchases listener the request
// timed out (-3) with no purchases.
package u0;

import java.util.ArrayList;

public final class o_2 implements Runnable {
    private final k_2 listener;

    public o_2(b_2 client, int kind, k_2 listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        listener.c(new g_2(-3), new ArrayList<>());
    }
}
