package app.compat;

import androidx.lifecycle.a0_2;
import callback.Callback;
import com.google.android.gms.internal.play_billing.r1_2;

public final class DescriptorSingleA implements Callback {
  // Wraps a Wrapper in one Envelope entry and passes the result to a0_2.k.
  static {
        // One level only, with no a0_2.c step. It runs before INSTANCE is assigned.
        a0_2.k(
				a0_2.d(Envelope.class,
					new Wrapper(1)
				)
			);
  }

  public static final DescriptorSingleA INSTANCE = new DescriptorSingleA();

  // Always throws the failure built from the first argument.
  @Override
  public final void fail(Object value, Object other) {
		throw r1_2.c(value
			);
  }
}
