/*
 * Removes line feeds from a log message so that it stays on one log line.
 */
package de.zenbeto.sls.subato.intellij.core.common;

public class LogMessage {
    public static String from(String m) {
        return m.replace("\n", "");
    }
}
