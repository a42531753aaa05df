/*
 * Text watcher shared by two screens, with kind selecting its behaviour. Kinds 0 to 3 serve
 * SaSelect: after each edit, the matching input's text is copied into a field and saved under a
 * preference key. Any other kind casts the target to Ac and, as the text changes, stops list
 * scrolling and runs the adapter's filter with the new text. beforeTextChanged does nothing for
 * any kind.
 */
package notch.listeners;

import android.text.Editable;
import android.text.TextWatcher;

import androidx.recyclerview.widget.RecyclerView;

import com.valtavio.touch.ui.Ac;
import com.valtavio.touch.ui.SaSelect;

import app.ui.AppListAdapter;
import androidx.appcompat.app.AppCompatActivity;

public final class SearchTextWatcher implements TextWatcher {
    /**
     * Values 0 to 3 select a SaSelect input and any other value selects the filtering path; the
     * target's runtime class must match, or the casts throw ClassCastException.
     */
    public final int kind;
    public final AppCompatActivity target;

    public SearchTextWatcher(AppCompatActivity baseActivity, int kind) {
        this.kind = kind;
        this.target = baseActivity;
    }

    private final void afterSearchChanged(Editable s) {
    }

    private final void beforeContactChanged(int start, int count, int after, CharSequence s) {
    }

    private final void beforeSmsChanged(int start, int count, int after, CharSequence s) {
    }

    private final void beforeDialChanged(int start, int count, int after, CharSequence s) {
    }

    private final void beforeUrlChanged(int start, int count, int after, CharSequence s) {
    }

    private final void beforeSearchChanged(int start, int count, int after, CharSequence s) {
    }

    private final void onContactChanged(int start, int before, int count, CharSequence s) {
    }

    private final void onSmsChanged(int start, int before, int count, CharSequence s) {
    }

    private final void onDialChanged(int start, int before, int count, CharSequence s) {
    }

    private final void onUrlChanged(int start, int before, int count, CharSequence s) {
    }

    @Override
    public final void afterTextChanged(Editable s) {
        // Each case re-reads its own input field instead of using s, so the saved value is that
        // field's full current text; if this watcher sits on that field, typing "12" saves "1" and
        // then "12".
        switch (this.kind) {
            case 0:
                SaSelect saSelect = (SaSelect) this.target;
                saSelect.whatsappNumber = saSelect.whatsappNumInput.getText().toString();
                // Keys by kind: 0 uses cun_num, 1 uses sms_num, 2 uses dial_num and 3 uses
                // activitiesUrl.
                saSelect.savePreference(saSelect.whatsappNumber, "cun_num");
                return;
            case 1:
                SaSelect saSelect2 = (SaSelect) this.target;
                saSelect2.smsNumber = saSelect2.smsNumInput.getText().toString();
                saSelect2.savePreference(saSelect2.smsNumber, "sms_num");
                return;
            case 2:
                SaSelect saSelect3 = (SaSelect) this.target;
                saSelect3.dialNumber = saSelect3.dialNumInput.getText().toString();
                saSelect3.savePreference(saSelect3.dialNumber, "dial_num");
                return;
            case 3:
                SaSelect saSelect4 = (SaSelect) this.target;
                saSelect4.activityUrl = saSelect4.urlInput.getText().toString();
                saSelect4.savePreference(saSelect4.activityUrl, "activitiesUrl");
                return;
            // Filtering kinds save nothing.
            default:
                return;
        }
    }

    @Override
    public final void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public final void onTextChanged(CharSequence charSequence, int start, int before, int count) {
        // Saving kinds act only after the edit, in afterTextChanged.
        switch (this.kind) {
            case 0:
            case 1:
            case 2:
            case 3:
                return;
            default:
                // The list and the adapter may be null, and each is checked before use.
                Ac ac = (Ac) this.target;
                RecyclerView recyclerView = ac.recyclerView;
                if (recyclerView != null) {
                    // Stop any running fling before filtering
                    recyclerView.stopScroll();
                }
                AppListAdapter filterableAdapter = ac.adapter;
                // A null adapter or null text skips filtering for this change.
                if (filterableAdapter != null && charSequence != null) {
                    filterableAdapter.filter.filter(charSequence.toString());
                    return;
                }
                return;
        }
    }
}
