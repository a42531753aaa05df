/*
 * Holds a purchase token and also acts as a text match callback that looks for text equal to that
 * token. copy returns a new filter with the same token; when no token is set it reports an invalid
 * argument and returns null.
 */
package app.billing;

import android.text.TextUtils;

import app.text.MatchInfo;
import app.text.TextMatchCallback;
import app.util.DebugLog;

public final class PurchaseTokenFilter implements TextMatchCallback {

    public String purchaseToken;

    public PurchaseTokenFilter(String purchaseToken) {
        this.purchaseToken = purchaseToken;
    }

    public PurchaseTokenFilter() {
    }

    public static PurchaseTokenFilter create() {
        return new PurchaseTokenFilter();
    }

    public final PurchaseTokenFilter copy() {
        String purchaseToken = this.purchaseToken;
        if (purchaseToken != null) {
            PurchaseTokenFilter filter = new PurchaseTokenFilter();
            filter.purchaseToken = purchaseToken;
            return filter;
        }
        DebugLog.reportInvalidArgument("Purchase token must be set");
        return null;
    }

    @Override
    public final Object getResult() {
        return this;
    }

    @Override
    public final boolean handleMatch(CharSequence source, int start, int end, MatchInfo outSpan) {
        if (TextUtils.equals(source.subSequence(start, end), this.purchaseToken)) {
            int expected = outSpan.flags;
            outSpan.flags = expected & 3 | 4;
            return false;
        }
        return true;
    }

    public final void setPurchaseToken(String str) {
        this.purchaseToken = str;
    }

}
