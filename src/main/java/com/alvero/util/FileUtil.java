package com.alvero.util;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

import org.jetbrains.annotations.NotNull;

public final class FileUtil {
  /**
   * Characters that a file name can't hold on Windows or elsewhere, control characters aside.
   */
  private static final String FORBIDDEN_FILE_NAME_CHARS = "/\\:*?\"<>|";

  private FileUtil() {
  }

  /**
   * Makes text usable inside one file name: each forbidden or control character becomes '_', so the
   * result never names a sub-folder.
   */
  @NotNull
  public static String toFileNamePart(@NotNull String text) {
    final StringBuilder result = new StringBuilder(text.length());
    for (int i = 0; i < text.length(); i++) {
      final char c = text.charAt(i);
      result.append(Character.isISOControl(c) || FORBIDDEN_FILE_NAME_CHARS.indexOf(c) >= 0 ? '_' : c);
    }
    return result.toString();
  }

  /**
   * @return the absolute path with "." and ".." resolved
   */
  @NotNull
  public static String normalize(@NotNull File file) {
    return file.getAbsoluteFile().toPath().normalize().toString();
  }

  /**
   * Reads every byte to the end of the stream; the caller closes it.
   */
  @NotNull
  public static byte[] readBytes(@NotNull InputStream stream) throws IOException {
    return stream.readAllBytes();
  }
}
