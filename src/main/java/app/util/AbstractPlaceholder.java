/*
 * Memberless abstract class, usable only as a supertype or as a type name.
 */
package app.util;

public abstract class AbstractPlaceholder {
}
