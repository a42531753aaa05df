/*
 * Argument type that AccessibilityActionCompat records for the platform set-progress action.
 */
package app.accessibility;

import app.compat.ActionArguments;

public abstract class SetProgressAction extends ActionArguments {
    public SetProgressAction() {
    }
}
