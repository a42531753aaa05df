/*
 * Static helpers that return the char values or the code points of any CharSequence as an
 * IntStream, by calling its own methods.
 */
package app.compat;

import java.util.stream.IntStream;

public abstract class CharSequences {

    public static IntStream chars(CharSequence sequence) {
        return sequence.chars();
    }

    public static IntStream codePoints(CharSequence sequence) {
        return sequence.codePoints();
    }
}
