/*
 * Argument type that AccessibilityActionCompat records for the platform scroll-to-position action.
 */
package app.accessibility;

import app.compat.ActionArguments;

public abstract class ScrollToPositionAction extends ActionArguments {
    public ScrollToPositionAction() {
    }
}
