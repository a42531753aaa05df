/*
 * Argument type that AccessibilityActionCompat records for action id 131072.
 */
package app.accessibility;

import app.compat.ActionArguments;

public abstract class SetSelectionAction extends ActionArguments {
    public SetSelectionAction() {
    }
}
