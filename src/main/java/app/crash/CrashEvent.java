package app.crash;

import android.os.Bundle;

/**
 * An event logged for crash reports: its name and its parameters.
 */
public final class CrashEvent {
  public final String name;
  public final Bundle params;

  public CrashEvent(String name, Bundle params) {
    this.name = name;
    this.params = params;
  }
}
