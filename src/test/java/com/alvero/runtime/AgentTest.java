/*
 * Tests the agent's helpers: naming a snapshot file from a pattern, a session name, a process id
 * and an extension while skipping names already taken, and refusing a folder that doesn't exist.
 * It also covers reading the bytecode of a class and its nested classes, and checking class names.
 * TemporaryFolder gives each test an empty folder of its own.
 */
package com.alvero.runtime;

import static org.junit.Assert.*;
import static org.junit.Assume.assumeFalse;

import com.alvero.Constants;
import com.alvero.util.PresentableException;

import java.io.File;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class AgentTest {
  @Rule
  public TemporaryFolder myFolder = new TemporaryFolder();

  /**
   * Input for getBytecode: one class with one nested class.
   */
  static class Outer {
    static class Inner {
    }
  }

  @Test
  public void suggestsOneAboveHighestNumberedCopy() throws Exception {
    assumeFalse(Constants.OS_WINDOWS);
    File dir = myFolder.getRoot();
    // In an empty folder the plain name is free, so no number is added.
    assertEquals(new File(dir, "app.snapshot"), Agent.suggestSnapshotFile("app", dir, "s", 1, ".snapshot"));
    for (String name : new String[] {"app.snapshot", "app-3.snapshot", "app-x.snapshot", "app-9.other"}) {
      assertTrue(new File(dir, name).createNewFile());
    }
    // Only app.snapshot and app-3.snapshot count: app-x has no number and app-9 has another
    // extension, so the highest number, 3, gives app-4.
    assertEquals(new File(dir, "app-4.snapshot"), Agent.suggestSnapshotFile("app", dir, "s", 1, ".snapshot"));
  }

  @Test
  public void expandsMacrosIntoOneSafeFileName() throws Exception {
    File dir = myFolder.getRoot();
    String today = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date());
    // The empty pattern gives the session name with ':' turned into '_', a dash, today's date as
    // yyyy-MM-dd and the extension.
    assertEquals("my_app-" + today + ".snapshot", Agent.suggestSnapshotFile("", dir, "my:app", 7, ".snapshot").getName());
    // The session name is inserted once: its "{pid}" stays as text.
    String name = Agent.suggestSnapshotFile("{sessionname}/{pid}*{datetime}", dir, "a\\{pid}", 42, ".s").getName();
    // '/', '*' and the session's '\' each become '_', {pid} becomes 42, and {datetime} expands to
    // yyyy-MM-dd-HH-mm.
    assertTrue(name, name.matches("a_\\{pid}_42_\\d{4}-\\d\\d-\\d\\d-\\d\\d-\\d\\d\\.s"));
  }

  @Test
  public void refusesMissingDirectory() {
    // The message shows this path absolute and normalized, with "sub/.." removed.
    File missing = new File(myFolder.getRoot(), "sub/../missing");
    PresentableException e = assertThrows(PresentableException.class,
      () -> Agent.suggestSnapshotFile("", missing, "app", 1, ".snapshot"));
    assertEquals("Bad directory: " + new File(myFolder.getRoot(), "missing").getAbsolutePath() + "\n\n" +
      "Please check 'Settings | Snapshot Directory...'", e.getMessage());
  }

  @Test
  public void collectsBytecodeOfClassesAndNestedClasses() throws Exception {
    // Entries come in order: Outer, then its nested Inner, then a trailing null.
    byte[][] bytecode = Agent.getBytecode(new Class[] {Outer.class});
    assertEquals(3, bytecode.length);
    assertArrayEquals(classFile("AgentTest$Outer.class"), bytecode[0]);
    assertArrayEquals(classFile("AgentTest$Outer$Inner.class"), bytecode[1]);
    assertNull(bytecode[2]);

    Runnable generated = () -> {};
    // A lambda's class is generated at runtime, and asking for its bytecode throws.
    assertThrows(RuntimeException.class, () -> Agent.getBytecode(new Class[] {generated.getClass()}));
  }

  private static byte[] classFile(String name) throws Exception {
    // The relative name resolves in AgentTest's package, where the compiled nested classes lie.
    try (InputStream stream = AgentTest.class.getResourceAsStream(name)) {
      return stream.readAllBytes();
    }
  }

  @Test
  public void validatesClassNames() {
    for (String valid : new String[] {"", "Foo", "com.example.Foo", "$Proxy_1"}) {
      // The empty string counts as valid, and valid names give null whatever the flag.
      assertNull(valid, Agent.validateJavaTypeOrEmpty(valid, true));
    }
    for (String invalid : new String[] {"1abc", "a b", "com..Foo", "Foo."}) {
      assertEquals("Invalid class or interface name", Agent.validateJavaTypeOrEmpty(invalid, false));
      // The flag decides whether the rejected name is quoted in the message.
      assertEquals("Invalid class or interface name '" + invalid + "'", Agent.validateJavaTypeOrEmpty(invalid, true));
    }
  }
}
