/*
 * Holds a dotted version string together with its three integer parts, which the constructor
 * parses once. A string that does not split into exactly three integers leaves the parts null,
 * which marks the version invalid; an invalid CURRENT is how a run from sources is detected.
 */
package com.alvero.loader;

import com.alvero.util.Asserts;
import com.alvero.util.Util;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class AppVersion {

  public static final AppVersion CURRENT = new AppVersion("2017.02.61");

  private static final int ELEMENT_COUNT = 3;
  private final String myOriginal;
  private final int[] myParsed;

  public static boolean isRunningFromSources() {
    return !CURRENT.isValid();
  }

  /**
   * @return valid version string or "running_from_sources"
   */
  @NotNull
  public static String getCurrentAsString() {
    return CURRENT.isValid() ? CURRENT.asString() : "running_from_sources";
  }

  /**
   * Never throws on bad input: "1.2.3" parses to {1, 2, 3}, while "1.2" or "1.x.3" gives an
   * invalid version.
   */
  public AppVersion(@NotNull String versionAs3Numbers) {
    myOriginal = versionAs3Numbers;
    myParsed = parseVersionAsNumbers(versionAs3Numbers);
  }

  public boolean isValid() {
    return myParsed != null;
  }

  /**
   * The first differing part decides the result, so 1.10.0 is greater than 1.9.5.
   */
  public int compareTo(@NotNull AppVersion other) {
    if (!isValid()) Asserts.fail();
    if (!other.isValid()) Asserts.fail();
    for (int i = 0; i < myParsed.length; i++) {
      final int v1 = myParsed[i];
      final int v2 = other.myParsed[i];
      if (v1 != v2) return Util.compare(v1, v2);
    }
    return 0;
  }

  @NotNull
  public String asString() {
    return myOriginal;
  }

  @Nullable
  private static int[] parseVersionAsNumbers(@NotNull String v) {
    final String[] split = v.split("\\.");
    if (split.length != ELEMENT_COUNT) {
      return null;
    }
    final int[] result = new int[ELEMENT_COUNT];
    for (int i = 0; i < split.length; i++) {
      try {
        result[i] = Integer.parseInt(split[i]);
      } catch (NumberFormatException e) {
        return null;
      }
    }
    return result;
  }

  /**
   * @return short representation of version, example: "2015.04"
   */
  public String getYearDotMonth() {
    // Requires a valid version, since myParsed is null otherwise; only the second part is padded
    // to two digits, so "1.2.3" gives "1.02".
    final int month = myParsed[1];
    return myParsed[0] + "." + (month < 10 ? "0" : "") + month;
  }
}
