package library.shared.core;

import java.util.logging.Level;

/**
 * A log sink for java.util.logging levels.
 */
public interface Logger {
    void log(Level level, String message);

    void log(Level level, String message, Throwable thrown);
}
