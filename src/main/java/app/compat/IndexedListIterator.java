/*
 * Read-only list iterator over a ReadOnlyList whose cursor moves between 0 and the size captured
 * at construction. next reads at the cursor and then advances, while previous steps back and then
 * reads, so a call to next followed by previous returns the same element twice. set and add both
 * throw UnsupportedOperationException.
 */
package app.compat;

import diagnostics.DebugLog;
import iteration.BaseIterator;

import java.util.ListIterator;
import java.util.NoSuchElementException;

public final class IndexedListIterator
        extends BaseIterator
        implements ListIterator {
    public final ReadOnlyList list;
    public final int size;
    /**
     * Index of the element next would return, from 0 to size. previousIndex is cursor minus 1,
     * which gives -1 at the start.
     */
    public int cursor;

    public IndexedListIterator(ReadOnlyList list, int startIndex) {
        super(1);
        int size = list.size();
        // A startIndex equal to size is allowed and leaves the iterator at the end. Anything
        // outside 0..size goes to DebugLog.fail, and if that call returns, throw null raises a
        // NullPointerException.
        if (startIndex < 0 || startIndex > size) {
            DebugLog.fail(BoundsMessages.outOfRange(startIndex, size, "index"));
            throw null;
        }
        // The size is read once here, so hasNext does not follow later changes to the list's
        // length.
        this.size = size;
        this.cursor = startIndex;
        this.list = list;
    }

    public final Object elementAt(int index) {
        return this.list.get(index);
    }

    @Override
    public final boolean hasNext() {
        return this.cursor < this.size;
    }

    @Override
    public final Object next() {
        if (!this.hasNext()) {
            throw new NoSuchElementException();
        }
        return this.elementAt(this.cursor++);
    }

    @Override
    public final int nextIndex() {
        return this.cursor;
    }

    @Override
    public final boolean hasPrevious() {
        return this.cursor > 0;
    }

    @Override
    public final Object previous() {
        if (!this.hasPrevious()) {
            throw new NoSuchElementException();
        }
        return this.elementAt(--this.cursor);
    }

    @Override
    public final int previousIndex() {
        return this.cursor - 1;
    }

    @Override
    public final void set(Object e) {
        throw new UnsupportedOperationException();
    }

    @Override
    public final void add(Object e) {
        throw new UnsupportedOperationException();
    }
}
