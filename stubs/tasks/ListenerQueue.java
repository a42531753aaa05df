// Stand-in for the listener queue of a Google Play services Task: each entry runs once.
package tasks;

import java.util.ArrayDeque;

public final class ListenerQueue {
    private final ArrayDeque<ListenerEntry> entries = new ArrayDeque<>();

    public void add(ListenerEntry entry) {
        entries.add(entry);
    }

    void flush(PendingTask task) {
        ListenerEntry entry;
        while ((entry = entries.poll()) != null) {
            entry.run(task);
        }
    }
}
