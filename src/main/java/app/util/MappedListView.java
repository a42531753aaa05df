/*
 * Read-only collection view. Iteration, size and array copying come from the ListBacking, while
 * membership comes from a lookup in the map.
 */
package app.util;

import java.util.Iterator;

public final class MappedListView extends ImmutableCollection {
    public final transient ImmutableMap map;
    public final transient ListBacking list;

    public MappedListView(ImmutableMap immutableMap, ListBacking listBacking) {
        this.map = immutableMap;
        this.list = listBacking;
    }

    @Override
    public final int copyInto(Object[] objArr) {
        return this.list.copyInto(objArr);
    }

    @Override
    public final boolean contains(Object obj) {
        // A key mapped to null counts as absent, and the list is never searched.
        return this.map.get(obj) != null;
    }

    @Override
    public final Iterator iterator() {
        return this.list.listIterator(0);
    }

    @Override
    public final int size() {
        return this.list.size();
    }
}
