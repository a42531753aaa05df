package app.model;

import app.util.DebugLog;

/**
 * Immutable pair of payload and priority. Its equality and hash use both fields.
 */
public final class Event {

  public final Object payload;
  public final Priority priority;

  public Event(Object payload, Priority priority) {
    this.payload = payload;
    this.priority = priority;
    // A null payload throws NullPointerException after the fields are set, so equals and hashCode
    // can call payload methods unchecked.
    if (payload == null) {
      DebugLog.e("Null payload");
      throw null;
    }
  }

  @Override
  public final boolean equals(Object obj) {
    if (obj == this) {
      return true;
    }
    if (!(obj instanceof Event)) {
      return false;
    }
    Event event = (Event) obj;
    if (this.payload.equals(event.payload)) {
      return this.priority.equals(event.priority);
    }
    return false;
  }

  @Override
  public final int hashCode() {
    int payloadHash = this.payload.hashCode();
    // The int products wrap on overflow. Equal payload and priority always give equal hashes.
    int mixed = payloadHash ^ (1000003 * 1000003);
    int scaled = mixed * 1000003;
    return scaled ^ this.priority.hashCode();
  }

  @Override
  public final String toString() {
    StringBuilder sb = new StringBuilder();
    sb.append("Event{code=");
    // Appending a null Object writes the text "null", so code always prints as null.
    sb.append((Object) null);
    sb.append(", payload=");
    sb.append(this.payload);
    sb.append(", priority=");
    sb.append(this.priority);
    sb.append("}");
    return sb.toString();
  }
}
