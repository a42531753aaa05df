/*
 * Base for read-only collections: every mutator throws UnsupportedOperationException. Subclasses
 * supply size and copyInto, and they may also expose a backing array with start and end bounds.
 * toArray either reuses the caller's array or allocates one of the same runtime type, then fills
 * it through copyInto. When a backing array exists and the caller's array is too small, toArray
 * copies the slice straight out of the backing array instead.
 */
package app.compat;

import java.io.Serializable;
import java.util.AbstractCollection;
import java.util.Arrays;
import java.util.Collection;

public abstract class ImmutableArrayCollection extends AbstractCollection implements Serializable {
    /**
     * Zero-length seed that makes toArray() always allocate, since any non-empty collection needs
     * more room than this array has.
     */
    public static final Object[] EMPTY_ARRAY = new Object[0];

    @Override
    public final boolean add(Object e) {
        throw new UnsupportedOperationException();
    }

    @Override
    public final boolean addAll(Collection collection) {
        throw new UnsupportedOperationException();
    }

    @Override
    public final void clear() {
        throw new UnsupportedOperationException();
    }

    @Override
    public final boolean remove(Object o) {
        throw new UnsupportedOperationException();
    }

    @Override
    public final boolean removeAll(Collection collection) {
        throw new UnsupportedOperationException();
    }

    @Override
    public final boolean retainAll(Collection collection) {
        throw new UnsupportedOperationException();
    }

    @Override
    public final Object[] toArray() {
        return this.toArray(EMPTY_ARRAY);
    }

    @Override
    public final Object[] toArray(Object[] target) {
        Object[] result;
        int size = this.size();
        // Worked case: with size 3 and a target of length 1, a new array is needed. With a backing
        // array, the slice from startIndex to endIndex is copied in the target's component type.
        // Without one, the target is cut to length 0 and grown to length 3, which gives a fresh
        // array of that type holding only nulls.
        if (target.length < size) {
            Object[] backing = this.backingArray();
            if (backing != null) {
                // A backing array is copied directly in the target's array type.
                return Arrays.copyOfRange(backing, this.startIndex(), this.endIndex(), target.getClass());
            } else {
                result = target;
                if (target.length != 0) {
                    result = Arrays.copyOf(target, 0);
                }
                result = Arrays.copyOf(result, size);
            }
        } else {
            result = target;
            if (target.length > size) {
                // A target with spare room gets null just after the last element. For example,
                // size 2 in a length-5 array sets index 2 to null and leaves indices 3 and 4 as
                // they were.
                target[size] = null;
                result = target;
            }
        }
        this.copyInto(result);
        return result;
    }

    /**
     * Subclasses write their elements starting at index 0 of the given array. toArray ignores the
     * returned int.
     */
    public abstract int copyInto(Object[] target);

    /**
     * Called only when backingArray is non-null, where toArray uses startIndex and endIndex as the
     * bounds of the slice it copies.
     */
    public int startIndex() {
        throw new UnsupportedOperationException();
    }

    public int endIndex() {
        throw new UnsupportedOperationException();
    }

    /**
     * Null by default, which sends every toArray call down the copyInto path.
     */
    public Object[] backingArray() {
        return null;
    }
}
