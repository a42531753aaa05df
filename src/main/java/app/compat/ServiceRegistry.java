/*
 * Holds one static, mutable CachingFactory slot, which stays null until some code assigns it.
 */
package app.compat;

public abstract class ServiceRegistry {

    public static CachingFactory factory;

}
