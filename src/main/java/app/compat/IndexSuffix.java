/*
 * Appends the index in decimal to the given text: for example, 3 and "item" give "item3".
 */
package app.compat;

public abstract class IndexSuffix {

    public static String concatIndex(int index, String context) {
        return context + index;
    }
}
