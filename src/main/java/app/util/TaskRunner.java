/*
 * Creates an n4 tied to an l4, passes the l4 to the resolver's attach, and returns the n4. Field a
 * of the l4 holds the resolver's class until attach returns normally, then holds attach's result.
 * If attach throws an Exception, it is wrapped in a w1_2 and passed with expected value null to
 * compareAndSetValue on the n4's state c. k4_2.c runs only if that call returns true. Errors are
 * not caught.
 */
package app.util;

import com.google.android.gms.internal.play_billing.k4_2;
import com.google.android.gms.internal.play_billing.l4;
import com.google.android.gms.internal.play_billing.m4;
import com.google.android.gms.internal.play_billing.n4;
import com.google.android.gms.internal.play_billing.o4;
import com.google.android.gms.internal.play_billing.w1_2;

import futures.FutureResolver;

public abstract class TaskRunner {
    public static n4 executeSafely(FutureResolver resolver) {
        l4 completer = new l4();
        completer.c = new o4();
        final n4 future = new n4(completer);
        completer.b = future;
        Class<?> cls = resolver.getClass();
        completer.a = cls;
        try {
            Object result = resolver.attach(completer);
            completer.a = result;
        } catch (Exception exception) {
            // The resolver failed: complete the future with the exception.
            w1_2 failure = new w1_2(exception);
            AtomicValueHelper helper = k4_2.g;
            m4 state = future.c;
            if (helper.compareAndSetValue(state, null, failure)) {
                k4_2.c(state);
            }
        }
        return future;
    }
}
