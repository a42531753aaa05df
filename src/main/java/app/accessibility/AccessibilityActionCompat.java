/*
 * Wraps an AccessibilityNodeInfo.AccessibilityAction together with an integer id and an optional
 * argument class, and builds a fixed table of actions in the static initializer. Four of those
 * actions are kept in public constants for scrolling. When no platform action is passed in, the
 * main constructor creates one from the id and label, so getId and getLabel read from a wrapped
 * platform object. Equality and hashing depend only on that wrapped object. On older SDK levels
 * the newer actions get a null platform action and so are built from their resource id instead.
 */
package app.accessibility;

import android.os.Build;
import android.view.View;
import android.view.accessibility.AccessibilityNodeInfo;

import app.viewcompat.Api34Helper;

public final class AccessibilityActionCompat {
    /**
     * The first two constants use the single-bit ids 4096 and 8192; the last two wrap the platform
     * scroll-up and scroll-down actions.
     */
    public static final AccessibilityActionCompat ACTION_SCROLL_FORWARD;
    public static final AccessibilityActionCompat ACTION_SCROLL_BACKWARD;
    public static final AccessibilityActionCompat ACTION_SCROLL_UP;
    public static final AccessibilityActionCompat ACTION_SCROLL_DOWN;
    /**
     * The id passed at construction; the one-argument Object constructor sets it to 0, so toString
     * then relies on the label for a name.
     */
    public final int actionId;
    /**
     * The constructor leaves this non-null: it is either the given platform action or a new one
     * built from actionId and label.
     */
    public final Object platformAction;
    /**
     * Holds the commandFactory argument, an ActionArguments subtype for actions that take
     * arguments, or null.
     */
    public final Class viewClass;

    static {
        // Ids 1 to 2097152 are single-bit values given to the int constructor, so each wraps a new
        // platform action built from that id with a null label.
        new AccessibilityActionCompat(1);
        new AccessibilityActionCompat(2);
        new AccessibilityActionCompat(4);
        new AccessibilityActionCompat(8);
        new AccessibilityActionCompat(16);
        new AccessibilityActionCompat(32);
        new AccessibilityActionCompat(64);
        new AccessibilityActionCompat(128);
        // Actions that take arguments record their argument class; here the two granularity
        // movement ids record MovementGranularityAction.
        new AccessibilityActionCompat(256, MovementGranularityAction.class);
        new AccessibilityActionCompat(512, MovementGranularityAction.class);
        new AccessibilityActionCompat(1024, HtmlElementAction.class);
        new AccessibilityActionCompat(2048, HtmlElementAction.class);
        ACTION_SCROLL_FORWARD = new AccessibilityActionCompat(4096);
        ACTION_SCROLL_BACKWARD = new AccessibilityActionCompat(8192);
        new AccessibilityActionCompat(16384);
        new AccessibilityActionCompat(32768);
        new AccessibilityActionCompat(65536);
        new AccessibilityActionCompat(131072, SetSelectionAction.class);
        new AccessibilityActionCompat(262144);
        new AccessibilityActionCompat(524288);
        new AccessibilityActionCompat(1048576);
        new AccessibilityActionCompat(2097152, SetTextAction.class);
        // From here each entry passes a platform action object and its android.R.id resource id; a
        // non-null platform object is stored as is, and the null label goes unused.
        new AccessibilityActionCompat(AccessibilityNodeInfo.AccessibilityAction.ACTION_SHOW_ON_SCREEN,
                android.R.id.accessibilityActionShowOnScreen, null, null, null);
        new AccessibilityActionCompat(AccessibilityNodeInfo.AccessibilityAction.ACTION_SCROLL_TO_POSITION,
                android.R.id.accessibilityActionScrollToPosition, null, null, ScrollToPositionAction.class);
        ACTION_SCROLL_UP = new AccessibilityActionCompat(AccessibilityNodeInfo.AccessibilityAction.ACTION_SCROLL_UP,
                android.R.id.accessibilityActionScrollUp, null, null, null);
        new AccessibilityActionCompat(AccessibilityNodeInfo.AccessibilityAction.ACTION_SCROLL_LEFT,
                android.R.id.accessibilityActionScrollLeft, null, null, null);
        ACTION_SCROLL_DOWN = new AccessibilityActionCompat(AccessibilityNodeInfo.AccessibilityAction.ACTION_SCROLL_DOWN,
                android.R.id.accessibilityActionScrollDown, null, null, null);
        new AccessibilityActionCompat(AccessibilityNodeInfo.AccessibilityAction.ACTION_SCROLL_RIGHT,
                android.R.id.accessibilityActionScrollRight, null, null, null);
        new AccessibilityActionCompat(AccessibilityNodeInfo.AccessibilityAction.ACTION_PAGE_UP,
                android.R.id.accessibilityActionPageUp, null, null, null);
        new AccessibilityActionCompat(AccessibilityNodeInfo.AccessibilityAction.ACTION_PAGE_DOWN,
                android.R.id.accessibilityActionPageDown, null, null, null);
        new AccessibilityActionCompat(AccessibilityNodeInfo.AccessibilityAction.ACTION_PAGE_LEFT,
                android.R.id.accessibilityActionPageLeft, null, null, null);
        new AccessibilityActionCompat(AccessibilityNodeInfo.AccessibilityAction.ACTION_PAGE_RIGHT,
                android.R.id.accessibilityActionPageRight, null, null, null);
        new AccessibilityActionCompat(AccessibilityNodeInfo.AccessibilityAction.ACTION_CONTEXT_CLICK,
                android.R.id.accessibilityActionContextClick, null, null, null);
        new AccessibilityActionCompat(AccessibilityNodeInfo.AccessibilityAction.ACTION_SET_PROGRESS,
                android.R.id.accessibilityActionSetProgress, null, null, SetProgressAction.class);
        new AccessibilityActionCompat(AccessibilityNodeInfo.AccessibilityAction.ACTION_MOVE_WINDOW,
                android.R.id.accessibilityActionMoveWindow, null, null, MoveWindowAction.class);
        new AccessibilityActionCompat(AccessibilityNodeInfo.AccessibilityAction.ACTION_SHOW_TOOLTIP,
                android.R.id.accessibilityActionShowTooltip, null, null, null);
        new AccessibilityActionCompat(AccessibilityNodeInfo.AccessibilityAction.ACTION_HIDE_TOOLTIP,
                android.R.id.accessibilityActionHideTooltip, null, null, null);
        // Below SDK 30, 32, 33 or 34, the matching action is null, so the constructor builds a new
        // AccessibilityAction from the resource id instead.
        int sdkInt = Build.VERSION.SDK_INT;
        new AccessibilityActionCompat(sdkInt >= 30 ? AccessibilityNodeInfo.AccessibilityAction.ACTION_PRESS_AND_HOLD : null,
                android.R.id.accessibilityActionPressAndHold, null, null, null);
        new AccessibilityActionCompat(sdkInt >= 30 ? AccessibilityNodeInfo.AccessibilityAction.ACTION_IME_ENTER : null,
                android.R.id.accessibilityActionImeEnter, null, null, null);
        new AccessibilityActionCompat(sdkInt >= 32 ? AccessibilityNodeInfo.AccessibilityAction.ACTION_DRAG_START : null,
                android.R.id.accessibilityActionDragStart, null, null, null);
        new AccessibilityActionCompat(sdkInt >= 32 ? AccessibilityNodeInfo.AccessibilityAction.ACTION_DRAG_DROP : null,
                android.R.id.accessibilityActionDragDrop, null, null, null);
        new AccessibilityActionCompat(sdkInt >= 32 ? AccessibilityNodeInfo.AccessibilityAction.ACTION_DRAG_CANCEL : null,
                android.R.id.accessibilityActionDragCancel, null, null, null);
        new AccessibilityActionCompat(sdkInt >= 33 ? AccessibilityNodeInfo.AccessibilityAction.ACTION_SHOW_TEXT_SUGGESTIONS : null,
                android.R.id.accessibilityActionShowTextSuggestions, null, null, null);
        // At level 34 and above, the scroll-in-direction action is obtained through Api34Helper.
        new AccessibilityActionCompat(sdkInt >= 34 ? Api34Helper.scrollInDirectionAction() : null,
                android.R.id.accessibilityActionScrollInDirection, null, null, null);
    }

    /**
     * No platform action or label is given, so the action is created from actionId.
     */
    public AccessibilityActionCompat(int actionId) {
        this(null, actionId, null, null, null);
    }

    public AccessibilityActionCompat(int actionId, Class viewClass) {
        this(null, actionId, null, null, viewClass);
    }

    /**
     * actionId is 0 here, so getId, which reads the platform object, is the reliable id for
     * actions built this way.
     */
    public AccessibilityActionCompat(Object platformAction) {
        this(platformAction, 0, null, null, null);
    }

    /**
     * label is used only when platformAction is null. Example: (null, 4096, null, null, null)
     * stores actionId 4096 and a new AccessibilityAction(4096, null).
     */
    public AccessibilityActionCompat(Object platformAction, int newId, CharSequence label, ViewCommand constraint, Class commandFactory) {
        this.actionId = newId;
        if (platformAction == null) {
            this.platformAction = new AccessibilityNodeInfo.AccessibilityAction(newId, label);
        } else {
            this.platformAction = platformAction;
        }
        this.viewClass = commandFactory;
    }

    /**
     * Reads the wrapped platform action rather than actionId, so for the Object constructor it can
     * differ from actionId, which stays 0.
     */
    public final int getId() {
        return ((AccessibilityNodeInfo.AccessibilityAction) this.platformAction).getId();
    }

    public final CharSequence getLabel() {
        return ((AccessibilityNodeInfo.AccessibilityAction) this.platformAction).getLabel();
    }

    public final boolean isEnabledFor(View view) {
        return false;
    }

    @Override
    public final boolean equals(Object object) {
        Object otherPlatformActionObject;
        if (object == null) {
            return false;
        }
        if (!(object instanceof AccessibilityActionCompat)) {
            return false;
        }
        AccessibilityActionCompat otherAction = (AccessibilityActionCompat) object;
        Object platformActionObject = this.platformAction;
        if (platformActionObject != null) {
            otherPlatformActionObject = otherAction.platformAction;
            return platformActionObject.equals(otherPlatformActionObject);
        } else if (otherAction.platformAction != null) {
            return false;
        } else {
            return true;
        }
    }

    @Override
    public final int hashCode() {
        Object object = this.platformAction;
        return object != null ? object.hashCode() : 0;
    }

    @Override
    public final String toString() {
        StringBuilder sb = new StringBuilder();
        // MotionState maps actionId to a name; if that gives ACTION_UNKNOWN and a label exists,
        // the label is shown instead.
        String actionName = MotionState.actionName(this.actionId);
        if (actionName.equals("ACTION_UNKNOWN") && getLabel() != null) {
            actionName = getLabel().toString();
        }
        sb.append("AccessibilityActionCompat: ");
        sb.append(actionName);
        return sb.toString();
    }
}
