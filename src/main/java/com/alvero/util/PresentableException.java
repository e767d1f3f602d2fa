package com.alvero.util;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * An error whose message is meant for the user. The optional details tell what exactly went wrong,
 * for whoever catches it.
 */
public class PresentableException extends RuntimeException {
  @Nullable
  private final String myDetails;

  public PresentableException(@NotNull String message) {
    this(message, null);
  }

  public PresentableException(@NotNull String message, @Nullable String details) {
    super(message);
    myDetails = details;
  }

  @Nullable
  public String getDetails() {
    return myDetails;
  }
}
