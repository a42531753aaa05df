/*
 * Wraps one fixed object so it serves as both a scoped provider and an instance factory; get and
 * create return that same reference, and create ignores the lookup.
 */
package di.provider;

import components.ComponentLookup;
import components.InstanceFactory;

/**
 * Always supplies the instance it was created with.
 */
public final class InstanceProvider implements ScopedProvider, InstanceFactory {
  public final Object instance;

  public InstanceProvider(Object instance) {
    this.instance = instance;
  }

  @Override
  public Object create(ComponentLookup lookup) {
    return instance;
  }

  @Override
  public Object get() {
    return instance;
  }
}
