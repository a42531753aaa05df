package app.compat;

import androidx.lifecycle.a0_2;
import callback.Callback;
import com.google.android.gms.internal.play_billing.r1_2;

public final class DescriptorSingleB implements Callback {
  // Nests Envelope entries around a Wrapper and passes the result to a0_2.k.
  static {
        // Despite the name, two levels: the inner a0_2.d wraps Wrapper(1), and 2 goes to a0_2.c.
        a0_2.k(
				a0_2.d(Envelope.class,
a0_2.c(
					a0_2.d(Envelope.class,
						new Wrapper(1)
					),
2)
				)
			);
  }

  public static final DescriptorSingleB INSTANCE = new DescriptorSingleB();

  // Always throws the failure built from the first argument.
  @Override
  public final void fail(Object value, Object other) {
		throw r1_2.c(value
			);
  }
}
