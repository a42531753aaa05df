/*
 * A ClickableSpan that, when clicked, has the host's node info perform the stored accessibility
 * action id. It passes the original span id in a Bundle under ACCESSIBILITY_CLICKABLE_SPAN_ID.
 */
package app.accessibility;

import android.os.Bundle;
import android.text.style.ClickableSpan;
import android.view.View;

public final class AccessibilityClickableSpan extends ClickableSpan {
    public final int mOriginalClickableSpanId;
    public final MotionState mHost;
    public final int mAccessibilityActionId;

    public AccessibilityClickableSpan(int originalClickableSpanId, MotionState host, int newAccessibilityActionId) {
        this.mOriginalClickableSpanId = originalClickableSpanId;
        this.mHost = host;
        this.mAccessibilityActionId = newAccessibilityActionId;
    }

    @Override
    public final void onClick(View view) {
        Bundle arguments = new Bundle();
        // The original span id goes in the arguments so the performed action knows which span was
        // clicked.
        arguments.putInt("ACCESSIBILITY_CLICKABLE_SPAN_ID", this.mOriginalClickableSpanId);
        int i = this.mAccessibilityActionId;
        this.mHost.nodeInfo.performAction(i, arguments);
    }
}
