/*
 * Argument type that AccessibilityActionCompat records for action id 2097152.
 */
package app.accessibility;

import app.compat.ActionArguments;

public abstract class SetTextAction extends ActionArguments {
    public SetTextAction() {
    }
}
