/*
 * Picks a snapshot file name and collects class bytecode for transfer. suggestSnapshotFile expands
 * name macros in a user format, then scans the target directory for the base name and its numbered
 * variants and returns the next number. On Windows the number goes in parentheses, elsewhere after
 * a hyphen. getBytecode reads each class file as a resource and recurses into nested classes,
 * ending each top-level group with a null entry.
 */
package com.alvero.runtime;

import com.alvero.Constants;
import com.alvero.util.FileUtil;
import com.alvero.util.PresentableException;
import com.alvero.util.Strings;

import java.io.File;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import org.jetbrains.annotations.NotNull;

public final class Agent {

  /**
   * Each capability value is a distinct power of two (2^10, 2^14, 2^16, 2^17), so several can be
   * combined in one long as bit flags.
   */
  public static final long CAPABILITY_ATTACHED_AGENT = 1024;

  public static final long CAPABILITY_EXCEPTION_EVENTS_NOT_AVAILABLE = 16384;

  public static final long CAPABILITY_EXCEPTION_EVENTS_NOT_AVAILABLE_IBM = 65536;

  public static final long CAPABILITY_EXCEPTION_EVENTS_NOT_AVAILABLE_BY_OPTION = 131072;

  /**
   * Sets the suffix style used both when building names and when parsing existing ones in
   * suggestSnapshotFile.
   */
  private static final boolean USE_PARENTHESES = Constants.OS_WINDOWS;

  private static String getDateForSnapshotFileName() {
    return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date());
  }

  private static String getDateTimeForSnapshotFileName() {
    return new SimpleDateFormat("yyyy-MM-dd-HH-mm", Locale.US).format(new Date());
  }

  @NotNull
  public static final String[] SNAPSHOT_NAME_MACROS = {"{date}", "{datetime}", "{pid}"};

  @NotNull
  public static final String DEFAULT_SNAPSHOT_NAME_FORMAT = "{sessionname}-{date}";

  /**
   * An empty format falls back to the default. The session name is made file-safe before it is
   * substituted, and the whole result is made file-safe again afterwards.
   */
  private static String expandSnapshotNameMacros(@NotNull String nameWithMacros, @NotNull String sessionName, int pid) {
    final String nameTemplate = Strings.notEmpty(nameWithMacros, DEFAULT_SNAPSHOT_NAME_FORMAT);

    String name = Strings.replaceMultiple(
      nameTemplate,
      "{sessionname}", FileUtil.toFileNamePart(sessionName),
      "{date}", getDateForSnapshotFileName(),
      "{datetime}", getDateTimeForSnapshotFileName(),
      "{pid}", Integer.toString(pid)
    );

    return FileUtil.toFileNamePart(name);
  }

  @NotNull
  private static String getFileName(String fileNamePrefix, int index, String fileExtension) {
    // Index 0 is the plain name; for prefix "app" and ".snap", index 2 gives "app(2).snap" on
    // Windows and "app-2.snap" elsewhere.
    if (index == 0) {
      return fileNamePrefix + fileExtension;
    }
    if (USE_PARENTHESES) {
      return fileNamePrefix + "(" + index + ")" + fileExtension;
    } else {
      return fileNamePrefix + "-" + index + fileExtension;
    }
  }

  @NotNull
  public static File suggestSnapshotFile(
    @NotNull String snapshotNameFormat,
    @NotNull File directory,
    @NotNull String sessionName,
    int pid,
    @NotNull String fileExtension)
  {
    if (!directory.isDirectory()) {
      throw new PresentableException("Bad directory: " + FileUtil.normalize(directory) + "\n\n" +
        "Please check 'Settings | Snapshot Directory...'");
    }
    String fileNameExpanded = expandSnapshotNameMacros(snapshotNameFormat, sessionName, pid);
    File[] files = directory.listFiles();
    // When listing fails, probes indices 0, 1, 2 and so on until a name does not exist.
    if (files == null) {
      // not a directory or an I/O error occurred
      int index = 0;
      while (true) {
        File result = new File(directory, getFileName(fileNameExpanded, index, fileExtension));
        if (!result.exists()) {
          return result;
        }
        index++;
      }
    } else {
      // Starts at -1 so that an empty directory yields index 0, the plain name.
      int maxFound = -1;
      String start = USE_PARENTHESES ? fileNameExpanded + "(" : fileNameExpanded + "-";
      String end = USE_PARENTHESES ? ")" + fileExtension : fileExtension;
      String nameWithoutNumber = getFileName(fileNameExpanded, 0, fileExtension);
      for (File file : files) {
        String name = file.getName();
        if (name.equals(nameWithoutNumber)) {
          maxFound = Math.max(maxFound, 0);
        } else if (name.startsWith(start) && name.endsWith(end)) {
          // With prefix "app" and ".snap" on a non-Windows system, "app-7.snap" yields "7"; a
          // non-numeric middle such as "app-x.snap" is skipped.
          String numberStr = name.substring(start.length(), name.length() - end.length());
          try {
            int value = Integer.parseInt(numberStr);
            maxFound = Math.max(value, maxFound);
          } catch (NumberFormatException ignored) {
          }
        }
      }
      // Uses one more than the highest number found, not the first gap: with "app.snap" and
      // "app-3.snap" present, the result is "app-4.snap".
      return new File(directory, getFileName(fileNameExpanded, maxFound + 1, fileExtension));
    }
  }

  @NotNull
  public static byte[][] getBytecode(@NotNull Class[] classes) {
    ArrayList<byte[]> result = new ArrayList<byte[]>();
    for (Class aClass : classes) {
      addBytecode(result, new Class[] {aClass});
      // The null after each top-level class and its nested classes lets the receiver tell the
      // groups apart.
      result.add(null); // separate groups of files
    }
    return result.toArray(new byte[result.size()][]);
  }

  /**
   * Depth-first: each class's bytes come before those of its declared member classes, recursively.
   */
  private static void addBytecode(@NotNull ArrayList<byte[]> result, @NotNull Class[] classes) {
    for (Class aClass : classes) {
      result.add(getClassBytes(aClass));
      addBytecode(result, aClass.getDeclaredClasses());
    }
  }

  @NotNull
  private static byte[] getClassBytes(@NotNull Class aClass) {
    try {
      // Builds the class-file path from the binary name, so a.b.C becomes /a/b/C.class; any read
      // failure is rethrown unchecked.
      InputStream stream = aClass.getResourceAsStream("/" + aClass.getName().replace('.', '/') + ".class");
      try {
        return FileUtil.readBytes(stream);
      } finally {
        stream.close();
      }
    }
    catch (Exception e) {
      throw new RuntimeException(e);
    }
  }

  /**
   * Returns null when the name is empty or passes the identifier check; otherwise returns an error
   * message that optionally quotes the name.
   */
  public static String validateJavaTypeOrEmpty(String className, boolean addTypeToErrorMessage) {
    if (className.isEmpty()) {
      return null;
    } else if (Strings.isValidJavaIdentifier(className)) {
      return null;
    } else {
      return "Invalid class or interface name" + (addTypeToErrorMessage ? " '" + className + "'" : "");
    }
  }
}
