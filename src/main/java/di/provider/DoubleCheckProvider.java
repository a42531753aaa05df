package di.provider;

import inject.ValueProvider;

/**
 * Caches the value of a delegate provider, invoking the delegate at most once.
 */
public final class DoubleCheckProvider implements ValueProvider {
  /**
   * A private sentinel, unlike null, lets a delegate's null result be cached as a real value.
   */
  public static final Object UNINITIALIZED = new Object();

  public volatile ScopedProvider factory;
  public volatile Object instance;

  public static ValueProvider of(ScopedProvider factory) {
    // A provider that already caches is returned as is, so it is never wrapped twice.
    if ((Object) factory instanceof DoubleCheckProvider) {
      return factory;
    }
    DoubleCheckProvider result = new DoubleCheckProvider();
    result.instance = UNINITIALIZED;
    result.factory = factory;
    return result;
  }

  @Override
  public final Object get() {
    Object result = instance;

    // This first read takes no lock; because instance is volatile, a cached value is seen without
    // synchronizing.
    if (result == UNINITIALIZED) {
        synchronized (this) {
            result = instance;
            if (result == UNINITIALIZED) {
                // The delegate runs under this object's lock, so concurrent callers cannot invoke
                // it twice.
                result = factory.get();

            Object currentInstance = instance;

            // A reentrant call may already have stored a value; it has to match this one.
            if (currentInstance != UNINITIALIZED && currentInstance != result) {
              throw new IllegalStateException(
                  "Scoped provider was invoked recursively returning "
                      + "different results: "
                      + currentInstance
                      + " & "
                      + result
                      + ". This is likely due to a circular dependency.");
            }

            instance = result;
            // The delegate is no longer needed once the value is cached.
            factory = null;
          }
        }
    }
    
    return result;
  }
}
