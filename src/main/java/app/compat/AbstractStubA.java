/*
 * Empty abstract class that declares no members, state or behaviour.
 */
package app.compat;

public abstract class AbstractStubA {
}
