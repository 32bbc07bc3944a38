// Stand-in for the IntelliJ Platform's Logger: writes to standard error (debug only with -Dstandin.debug=true).
package com.intellij.openapi.diagnostic;

public abstract class Logger {

    private static final boolean DEBUG = Boolean.getBoolean("standin.debug");

    public static Logger getInstance(Class<?> type) {
        // Uses the simple class name, unlike the platform, which names the logger by the fully
        // qualified class name.
        String name = type.getSimpleName();
        return new Logger() {
            @Override
            void log(String level, String message, Throwable t) {
                System.err.println("[" + level + "] " + name + ": " + message);
                if (t != null) t.printStackTrace();
            }
        };
    }

    abstract void log(String level, String message, Throwable t);

    public void debug(String message) {
        if (DEBUG) log("DEBUG", message, null);
    }

    public void debug(String message, Throwable t) {
        if (DEBUG) log("DEBUG", message, t);
    }

    public void info(String message) {
        log("INFO", message, null);
    }

    public void warn(String message) {
        log("WARN", message, null);
    }

    public void warn(String message, Throwable t) {
        log("WARN", message, t);
    }

    public void error(String message, Throwable t) {
        log("ERROR", message, t);
    }
}
