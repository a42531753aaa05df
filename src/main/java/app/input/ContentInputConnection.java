/*
 * Wraps an input connection so that content an input method commits, such as an image URI, goes
 * first to the ContentReceiver held in the callback's payload. commitContent wraps the incoming
 * InputContentInfo twice in w0_2 and reads it back from there. When the grant-read flag is set, it
 * requests URI permission and copies the info into a fresh extras bundle. It then builds a
 * ClipData and a content object through a version-specific builder and dispatches it with
 * ViewTagStore.performReceiveContent. The wrapped connection handles the call instead when the
 * permission request fails or the receiver hands content back.
 */
package app.input;

import android.content.ClipData;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputConnectionWrapper;
import android.view.inputmethod.InputContentInfo;

import androidx.lifecycle.w0_2;

import compat.ContentInfoBuilder;
import compat.MotionState;
import compat.ViewTagStore;

import receiver.ContentReceiver;

public final class ContentInputConnection extends InputConnectionWrapper {

  public final NotchTask  callback;

  public ContentInputConnection(InputConnection inputConnection, NotchTask callback) {
    // Passing false makes the wrapper non-mutable, so setTarget cannot later swap the wrapped
    // connection.
    super(inputConnection, false);
    this.callback = callback;
  }

  @Override
  public final boolean commitContent(InputContentInfo inputContentInfo, int flags, Bundle bundle) {
    w0_2 contentInfo;
    Bundle extras;
    if (inputContentInfo == null) {
      contentInfo = null;
    } else {
      contentInfo = new w0_2(7, new w0_2(6, inputContentInfo));
    }
    // The callback's payload is cast to a ContentReceiver here, so a NotchTask built for this use
    // must carry one.
    ContentReceiver receiver = (ContentReceiver) this.callback.payload;
    // Bit 1 is InputConnection.INPUT_CONTENT_GRANT_READ_URI_PERMISSION; the URI can only be read
    // after requestPermission succeeds.
    if ((flags & 1) != 0) {
      try {
        ((InputContentInfo) ((w0_2) contentInfo.c).c).requestPermission();
      } catch (Exception e) {
        Log.w("InputConnectionCompat", "Can't insert content from IME; requestPermission() failed", e);
        return super.commitContent(inputContentInfo, flags, bundle);
      }
      InputContentInfo grantedInfo = (InputContentInfo) ((w0_2) contentInfo.c).c;
      if (bundle == null) {
        extras = new Bundle();
      } else {
        // The caller's bundle is copied so adding the content-info key does not modify it.
        extras = new Bundle(bundle);
      }
      extras.putParcelable("androidx.core.view.extra.INPUT_CONTENT_INFO", grantedInfo);
    } else {
      extras = bundle;
    }
    InputContentInfo wrappedInfo = (InputContentInfo) ((w0_2) contentInfo.c).c;
    ClipData clip = new ClipData(wrappedInfo.getDescription(), new ClipData.Item(wrappedInfo.getContentUri()));
    ContentInfoBuilder builder;
    // API 31 and later use the platform-backed builder; older versions fill a MotionState by hand,
    // and both paths set source 2 and the same clip.
    if (Build.VERSION.SDK_INT >= 31) {
      builder = new w0_2(clip, 2);
    } else {
      MotionState fallbackBuilder = new MotionState();
      builder = fallbackBuilder;
      fallbackBuilder.clip = clip;
      fallbackBuilder.source = 2;
    }
    builder.setLinkUri(wrappedInfo.getLinkUri());
    builder.setExtras(extras);
    // A null result means the receiver consumed everything, so the commit is reported as handled;
    // any remaining content is passed to the wrapped connection.
    if (ViewTagStore.performReceiveContent(receiver, builder.build()) == null) {
      return true;
    }
    return super.commitContent(inputContentInfo, flags, bundle);
  }
}
