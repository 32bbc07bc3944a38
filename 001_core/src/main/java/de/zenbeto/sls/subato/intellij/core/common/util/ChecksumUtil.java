/*
 * Reduces the whole content of an input stream to one SHA-256 digest written as hex, and turns
 * every checked failure into an unchecked one.
 */
package de.zenbeto.sls.subato.intellij.core.common.util;

import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HexFormat;

public class ChecksumUtil {

    /**
     * Lower-case hex SHA-256 of all bytes of the stream, which is closed afterwards.
     */
    public static String sha256(InputStream inputStream) {
        try (inputStream) {
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            // readAllBytes buffers the entire stream in memory before hashing, so memory use grows
            // with the size of the input.
            return HexFormat.of().formatHex(digest.digest(inputStream.readAllBytes()));
        } catch (IOException | NoSuchAlgorithmException e) {
            throw new RuntimeException(e);
        }
    }

}
