/*
 * Argument type that AccessibilityActionCompat records for action ids 1024 and 2048.
 */
package app.accessibility;

import app.compat.ActionArguments;

public abstract class HtmlElementAction extends ActionArguments {
    public HtmlElementAction() {
    }
}
