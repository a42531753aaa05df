package device;

import android.os.Handler;
import android.os.Message;

import com.valtavio.touch.lock.tas;

public final class MessageCallback implements Handler.Callback {

  public final tas owner;

  public MessageCallback(tas owner) {
    this.owner = owner;
  }

  @Override
  public final boolean handleMessage(android.os.Message message) {
    // Message 999 carries a global action id in arg1. It is consumed only while connected,
    // and failures are ignored.
    if (message.what == 999 && this.owner.connected) {
      int action = message.arg1;
      try {
        this.owner.performGlobalAction(action);
      } catch (Exception e) {
      }
      return true;
    }
    return false;
  }
}
