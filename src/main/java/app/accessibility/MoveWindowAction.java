/*
 * Argument type that AccessibilityActionCompat records for the platform move-window action.
 */
package app.accessibility;

import app.compat.ActionArguments;

public abstract class MoveWindowAction extends ActionArguments {
    public MoveWindowAction() {
    }
}
