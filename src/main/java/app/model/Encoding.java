package app.model;

import app.util.DebugLog;

public final class Encoding {

  public final String name;

  public Encoding(String name) {
    // A null name throws NullPointerException, so equals and hashCode can use name without a
    // check.
    if (name != null) {
      this.name = name;
    } else {
      DebugLog.e("name is null");
      throw null;
    }
  }

  @Override
  public final boolean equals(Object obj) {
    if (this == obj) {
      return true;
    }
    if (!(obj instanceof Encoding)) {
      return false;
    }
    return this.name.equals(((Encoding) obj).name);
  }

  @Override
  public final int hashCode() {
    // Equal names give equal hashes, matching equals.
    return this.name.hashCode() ^ 1000003;
  }

  @Override
  public final String toString() {
    StringBuilder sb = new StringBuilder();
    sb.append("Encoding{name=\"");
    sb.append(this.name);
    sb.append("\"}");
    return sb.toString();
  }
}
