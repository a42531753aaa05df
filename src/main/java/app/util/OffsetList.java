/*
 * Window of length elements into a parent ImmutableList, starting offset positions into it and
 * sharing the parent's internal array. Indices are checked against the window's own length and
 * then shifted by offset before they reach the parent.
 */
package app.util;

public final class OffsetList extends ImmutableList {
    public final transient int length;
    public final transient int offset;
    public final ImmutableList parent;

    public OffsetList(ImmutableList parent, int offset, int length) {
        this.parent = parent;
        this.offset = offset;
        this.length = length;
    }

    @Override
    public final int endOffset() {
        // Example: a parent starting at 2, offset 3 and length 4 gives start 5 and end 9 in the
        // shared array.
        return this.parent.startOffset() + this.offset + this.length;
    }

    @Override
    public final int startOffset() {
        return this.parent.startOffset() + this.offset;
    }

    @Override
    public final Object[] internalArray() {
        return this.parent.internalArray();
    }

    @Override
    public final ImmutableList subList(int fromIndex, int toIndex) {
        IndexChecks.checkRange(fromIndex, toIndex, this.length);
        ImmutableList immutableList = this.parent;
        int start = this.offset;
        // Both ends are shifted into parent coordinates. With offset 3, subList(1, 2) becomes
        // parent.subList(4, 5).
        return immutableList.subList(fromIndex + start, toIndex + start);
    }

    @Override
    public final Object get(int index) {
        IndexChecks.checkIndex(index, this.length);
        return this.parent.get(index + this.offset);
    }

    @Override
    public final int size() {
        return this.length;
    }
}
