package com.alvero.util;

import java.nio.charset.StandardCharsets;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class Strings {
  private Strings() {
  }

  /**
   * @return value, or defaultValue when value is null or empty
   */
  @NotNull
  public static String notEmpty(@Nullable String value, @NotNull String defaultValue) {
    return value == null || value.isEmpty() ? defaultValue : value;
  }

  /**
   * Replaces every occurrence of each placeholder in one pass over text: fromAndTo holds pairs of a
   * placeholder and its replacement. Inserted text is not searched again, and where several
   * placeholders start at one position the first pair wins.
   */
  @NotNull
  public static String replaceMultiple(@NotNull String text, @NotNull String... fromAndTo) {
    final StringBuilder result = new StringBuilder(text.length());
    int i = 0;
    outer:
    while (i < text.length()) {
      for (int pair = 0; pair + 1 < fromAndTo.length; pair += 2) {
        final String from = fromAndTo[pair];
        if (!from.isEmpty() && text.startsWith(from, i)) {
          result.append(fromAndTo[pair + 1]);
          i += from.length();
          continue outer;
        }
      }
      result.append(text.charAt(i));
      i++;
    }
    return result.toString();
  }

  /**
   * A plain or qualified Java name: one or more identifiers joined by single dots, such as "Foo",
   * "com.example.Foo" or "$Proxy_1".
   */
  public static boolean isValidJavaIdentifier(@NotNull String name) {
    boolean partStart = true;
    for (int i = 0; i < name.length(); i++) {
      final char c = name.charAt(i);
      if (c == '.' && !partStart) {
        partStart = true;
      } else if (partStart ? Character.isJavaIdentifierStart(c) : Character.isJavaIdentifierPart(c)) {
        partStart = false;
      } else {
        return false;
      }
    }
    return !partStart;
  }

  @NotNull
  public static byte[] getUTF8Bytes(@NotNull String value) {
    return value.getBytes(StandardCharsets.UTF_8);
  }

  @NotNull
  public static String createUTF8String(@NotNull byte[] bytes) {
    return new String(bytes, StandardCharsets.UTF_8);
  }
}
