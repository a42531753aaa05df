/*
 * Activity-result contract that packs a SenderRequest into an intent under the androidx
 * intent-sender action and extra keys, and wraps the returned code and data intent in a
 * SenderResult.
 */
package app.intentsender;

import android.content.Context;
import android.content.Intent;

import app.billing.EdgeToEdgeHelper;

import result.SenderRequest;
import result.SenderResult;

public final class IntentSenderContract extends EdgeToEdgeHelper {

  @Override
  public final Intent createIntent(Context context, Object input) {
    // Input must be a SenderRequest, or the cast throws ClassCastException.
    SenderRequest intentSenderRequest =
        (SenderRequest) input;
    Intent intent =
        new Intent("androidx.activity.result.contract.action.INTENT_SENDER_REQUEST")
            .putExtra("androidx.activity.result.contract.extra.INTENT_SENDER_REQUEST",
                intentSenderRequest);
    return intent;
  }

  @Override
  public final Object parseResult(int resultCode, Intent intent) {
    return new SenderResult(resultCode, intent);
  }
}
