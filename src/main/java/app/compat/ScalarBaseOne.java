/*
 * Empty abstract class with no fields or methods, usable only as a supertype.
 */
package app.compat;

public abstract class ScalarBaseOne {}
