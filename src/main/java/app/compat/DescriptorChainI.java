package app.compat;

import androidx.lifecycle.a0_2;
import callback.Callback;
import com.google.android.gms.internal.play_billing.r1_2;

public final class DescriptorChainI implements Callback {
  // Nests Envelope entries around a Wrapper and passes the result to a0_2.k.
  static {
        // Five levels: Wrapper(1) is innermost, and a0_2.c takes 2 at the innermost level up to 5
        // at the outermost.
        a0_2.k(
				a0_2.d(Envelope.class,
a0_2.c(
					a0_2.d(Envelope.class,
a0_2.c(
					a0_2.d(Envelope.class,
a0_2.c(
					a0_2.d(Envelope.class,
a0_2.c(
					a0_2.d(Envelope.class,
						new Wrapper(1)
					),
2)
				),
3)
				),
4)
				),
5)
				)
			);
  }

  public static final DescriptorChainI INSTANCE = new DescriptorChainI();

  // Always throws the failure built from the first argument.
  @Override
  public final void fail(Object value, Object other) {
		throw r1_2.c(value
			);
  }
}
