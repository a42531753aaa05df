/*
 * Wraps one of several Android objects in a single class, tagged by an int kind, and exposes
 * content-info and builder operations that cast the wrapped object to the type they need. Kind 4
 * instances are filled through setUri, setFlags and setExtras, and build() turns them into a new
 * kind 5 wrapper inside a ContentPayload. Each accessor assumes the matching kind, so calling one
 * on another kind fails with a ClassCastException.
 */
package clipboard;

import android.content.ClipData;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.view.ContentInfo;
import android.view.GestureDetector;

import androidx.activity.n;

import api.ContentInfoHelper;

import com.google.android.material.sidesheet.SideSheetBehavior;

import gesture.GestureListener;

import java.util.Objects;

import viewcompat.ContentData;
import viewcompat.ContentDataBuilder;
import viewcompat.ContentPayload;

public final class ContentInfoCompatImpl implements ContentData, ContentDataBuilder {
    // Selects what the wrapped object is: 1 context, 4 builder, 5 content info, 6 gesture detector, 7 side sheet.
    public final int kind;
    public final Object content;

    public ContentInfoCompatImpl(ContentInfo info) {
        this.kind = 5;
        // This constructor rejects a null info with a NullPointerException.
        this.content = Objects.requireNonNull(info);
    }

    @Override
    public final ClipData getClip() {
        return ((ContentInfo) content).getClip();
    }

    @Override
    public final int getFlags() {
        return ((ContentInfo) content).getFlags();
    }

    @Override
    public final ContentPayload build() {
        // Builds the platform ContentInfo from the wrapped builder and wraps it as kind 5, so the
        // payload's getters can cast it back.
        return new ContentPayload(new ContentInfoCompatImpl(((ContentInfo.Builder) content).build()));
    }

    @Override
    public final ContentInfo getContentInfo() {
        return (ContentInfo) content;
    }

    @Override
    public final void setUri(Uri uri) {
        // The three setters work only on kind 4 and delegate to ContentInfoHelper with the
        // platform builder.
        ContentInfoHelper.setLinkUri((ContentInfo.Builder) content, uri);
    }

    @Override
    public final int getSource() {
        return ((ContentInfo) content).getSource();
    }

    @Override
    public final void setFlags(int i) {
        ContentInfoHelper.setFlags((ContentInfo.Builder) content, i);
    }

    @Override
    public final void setExtras(Bundle bundle) {
        ContentInfoHelper.setExtras((ContentInfo.Builder) content, bundle);
    }

    @Override
    public final String toString() {
        // Only kind 5 prints its wrapped value; other kinds fall back to the default identity
        // string.
        switch (kind) {
            case 5:
                return "ContentInfoCompat{" + ((ContentInfo) content) + "}";
            default:
                return super.toString();
        }
    }

    public ContentInfoCompatImpl(Context context, GestureListener gestureListener) {
        this.kind = 6;
        // A null handler makes the detector post to the calling thread's looper, so this must run
        // on a looper thread.
        this.content = new GestureDetector(context, gestureListener, null);
    }

    /**
     * Generic constructor: the caller picks the kind and must pass content of the type that kind's
     * methods cast to.
     */
    public ContentInfoCompatImpl(int i, Object obj) {
        this.kind = i;
        this.content = obj;
    }

    public ContentInfoCompatImpl(ClipData clipData, int i) {
        this.kind = 4;
        // Stores a platform builder created from the clip and the int argument, ready for the
        // setters and build().
        this.content = ContentInfoHelper.createBuilder(clipData, i);
    }

    public ContentInfoCompatImpl(SideSheetBehavior sideSheetBehavior) {
        this.kind = 7;
        this.content = sideSheetBehavior;
        new n(5, this);
    }
}
