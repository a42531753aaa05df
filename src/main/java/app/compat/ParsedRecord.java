/*
 * Immutable snapshot of four values copied from a PopupMenuHelper, with each value cast to the
 * boxed or RecordType type declared here.
 */
package app.compat;

import menu.PopupMenuHelper;

public final class ParsedRecord {
    public final Integer count;
    public final Long duration;
    public final RecordType type;
    public final Boolean enabled;

    public ParsedRecord(PopupMenuHelper popupMenuHelper) {
        this.count = (Integer)popupMenuHelper.count;
        this.duration = (Long)popupMenuHelper.duration;
        this.type = (RecordType)popupMenuHelper.type;
        this.enabled = (Boolean)popupMenuHelper.enabled;
    }
}
