package com.alvero.util;

public final class Asserts {
  private Asserts() {
  }

  /**
   * Marks a state that callers must not reach; it always throws.
   */
  public static void fail() {
    throw new AssertionError("Assertion failed");
  }
}
