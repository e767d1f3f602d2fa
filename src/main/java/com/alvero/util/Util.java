package com.alvero.util;

public final class Util {
  private Util() {
  }

  /**
   * @return negative, zero or positive as v1 is less than, equal to or greater than v2
   */
  public static int compare(int v1, int v2) {
    return Integer.compare(v1, v2);
  }
}
