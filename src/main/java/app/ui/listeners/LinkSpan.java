package app.ui.listeners;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.text.style.ClickableSpan;
import android.view.View;

/**
 * Link in a screen's text. Kind 0 (Gdpr) and 1 (Sa) open the terms and privacy page; kind 2 (SaSa)
 * opens dontkillmyapp.com, which explains how to keep the app running in the background.
 */
public final class LinkSpan extends ClickableSpan {
    public final Activity activity;
    public final int kind;

    public LinkSpan(Activity activity, int kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public final void onClick(View widget) {
        Intent viewIntent = new Intent("android.intent.action.VIEW");
        switch (this.kind) {
            case 2:
                viewIntent.setData(Uri.parse("https://dontkillmyapp.com"));
                break;
            default:
                viewIntent.setData(Uri.parse("http://www.vendor.example/terms.html"));
                break;
        }
        // No browser: the tap does nothing.
        try {
            activity.startActivity(viewIntent);
        } catch (Exception ignored) {
        }
    }
}
