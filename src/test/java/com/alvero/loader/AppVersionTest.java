/*
 * Checks that version strings compare element by element as numbers, and that malformed ones keep
 * their text but refuse comparison.
 */
package com.alvero.loader;

import static org.junit.Assert.*;

import org.junit.Test;

public class AppVersionTest {
  @Test
  public void currentVersionIsARelease() {
    assertEquals("2017.02.61", AppVersion.getCurrentAsString());
    assertFalse(AppVersion.isRunningFromSources());
  }

  @Test
  public void comparesElementsNumerically() {
    // 02 is below 10 by value, so the middle element decides before 61 and 1 are looked at.
    assertTrue(new AppVersion("2017.02.61").compareTo(new AppVersion("2017.10.1")) < 0);
    assertTrue(new AppVersion("2017.10.1").compareTo(new AppVersion("2017.02.61")) > 0);
    assertEquals(0, new AppVersion("2017.2.61").compareTo(new AppVersion("2017.02.61")));
    // Leading zeros are ignored when comparing, and the month is shown with two digits.
    assertEquals("2017.02", new AppVersion("2017.2.5").getYearDotMonth());
  }

  @Test
  public void invalidVersionsAreKeptButNotCompared() {
    AppVersion valid = new AppVersion("2017.02.61");
    // A version with only two elements, or with a non-numeric element, is invalid.
    for (String text : new String[] {"2017.02", "2017.x.1"}) {
      AppVersion invalid = new AppVersion(text);
      assertFalse(invalid.isValid());
      assertEquals(text, invalid.asString());
      assertThrows(AssertionError.class, () -> invalid.compareTo(valid));
      assertThrows(AssertionError.class, () -> valid.compareTo(invalid));
    }
  }
}
