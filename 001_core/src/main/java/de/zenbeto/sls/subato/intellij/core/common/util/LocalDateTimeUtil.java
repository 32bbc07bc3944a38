package de.zenbeto.sls.subato.intellij.core.common.util;

import java.time.Instant;
import java.time.LocalDateTime;
import java.time.ZoneId;

public class LocalDateTimeUtil {

    /**
     * fileTime counts 100-nanosecond ticks, so 10,000 ticks make one millisecond; precision below
     * a millisecond is dropped. The result uses the system default zone.
     */
    public static LocalDateTime parseWindowsTimestamp(long fileTime) {
        // Step 1: Convert windowsTimestamp to milliseconds
        long millisecondsSince1601 = fileTime / 10_000;

        // Step 2: Adjust to Unix epoch (January 1, 1970)
        long millisecondsSince1970 = millisecondsSince1601 - 11644473600000L;

        // Step 3: Create LocalDateTime
        return LocalDateTime.ofInstant(Instant.ofEpochMilli(millisecondsSince1970), ZoneId.systemDefault());
    }

}
