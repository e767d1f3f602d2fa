package com.alvero;

import java.util.Locale;

public final class Constants {
  /**
   * True only when the JVM runs on Windows, judged from the "os.name" system property.
   */
  public static final boolean OS_WINDOWS = System.getProperty("os.name", "").toLowerCase(Locale.US).startsWith("windows");

  private Constants() {
  }
}
