/*
 * Parses text to a Long, returning null for null, non-numeric or out-of-range input instead of
 * throwing.
 */
package de.zenbeto.sls.subato.intellij.core.common.util;

public class LongUtil {

    public static Long tryParseLong(String text) {
        try {
            return Long.parseLong(text);
        } catch (NumberFormatException ex) {
            return null;
        }
    }

}
