/*
 * Writes messages to Android's Log under a fixed tag, translating java.util.logging levels into
 * Log priorities; messages at Level.OFF are skipped, and a throwable's stack trace text is
 * appended after the message.
 */
package app.log;

import android.util.Log;

import library.shared.core.Logger;

import java.util.logging.Level;

/**
 * A {@link Logger} that writes to Android's LogCat, mapping {@code java.util.logging} levels
 * to {@link Log} priorities.
 */
public class AndroidLogger implements Logger {
  /**
   * Set once at class load: false if looking up android.util.Log by name throws
   * ClassNotFoundException.
   */
  public static final boolean HAS_ANDROID_LOG;

  public final String tag;

  static {
    // Records whether the Android logging class is present at runtime
    boolean hasAndroidLog;
    try {
      Class.forName("android.util.Log");
      hasAndroidLog = true;
    } catch (ClassNotFoundException ignored) {
      hasAndroidLog = false;
    }
    HAS_ANDROID_LOG = hasAndroidLog;
  }

  public AndroidLogger(String name) {
    tag = name;
  }

  @Override public void log(Level level, String message) {
    if (level != Level.OFF) {
      int priority = toAndroidPriority(level);
      Log.println(priority, tag, message);
    }
  }

  @Override public void log(Level level, String message, Throwable thrown) {
    if (level != Level.OFF) {
      int priority = toAndroidPriority(level);
      Log.println(priority, tag, message + '\n' + Log.getStackTraceString(thrown));
    }
  }

  /**
   * Buckets by intValue: below FINE (500) gives VERBOSE, so FINER (400) is VERBOSE, while CONFIG
   * (700) is DEBUG; WARNING (900) is WARN; SEVERE (1000) and above is ERROR.
   */
  public final int toAndroidPriority(Level level) {
    int logLevel = level.intValue();
    if (logLevel < Level.INFO.intValue()) {
      if (logLevel < Level.FINE.intValue()) {
        return Log.VERBOSE;
      } else {
        return Log.DEBUG;
      }
    }
    if (logLevel < Level.WARNING.intValue()) {
      return Log.INFO;
    } else if (logLevel < Level.SEVERE.intValue()) {
      return Log.WARN;
    } else {
      return Log.ERROR;
    }
  }
}
