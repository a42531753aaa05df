/*
 * Marker subtype of ValueProvider that adds no methods of its own.
 */
package di.provider;

import inject.ValueProvider;

public interface ScopedProvider extends ValueProvider {}
