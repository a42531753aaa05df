/*
 * Stores a reporter on a view as its report_drawn keyed tag, replacing any earlier one.
 */
package app.util;

import android.view.View;

import com.valtavio.touch.R;

public abstract class ViewUtils {
    public static final void setFullyDrawnReporter(View view, androidx.activity.p_2 reporter) {
        view.setTag(R.id.report_drawn, reporter);
    }
}
