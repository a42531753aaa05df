/*
 * Argument type that AccessibilityActionCompat records for action ids 256 and 512.
 */
package app.accessibility;

import app.compat.ActionArguments;

public abstract class MovementGranularityAction extends ActionArguments {
    public MovementGranularityAction() {
    }
}
