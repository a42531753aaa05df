package app.ui.listeners;

import android.view.View;

import com.valtavio.touch.ui.Sa;

/**
 * Measures the display cutout once Sa's decor view is attached (its window insets exist only then).
 */
public final class AttachOnceListener implements View.OnAttachStateChangeListener {
    public final Sa sa;

    public AttachOnceListener(Sa sa) {
        this.sa = sa;
    }

    @Override
    public final void onViewAttachedToWindow(View view) {
        view.removeOnAttachStateChangeListener(this);
        sa.saveNotchInfo();
    }

    @Override
    public final void onViewDetachedFromWindow(View view) {
    }
}
