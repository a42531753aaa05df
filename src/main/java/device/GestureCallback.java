package device;

import android.accessibilityservice.AccessibilityService;

/** Gesture dispatch callback that ignores the results. */
public final class GestureCallback extends AccessibilityService.GestureResultCallback {}
