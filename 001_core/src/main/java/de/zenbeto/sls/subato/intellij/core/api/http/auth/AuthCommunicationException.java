package de.zenbeto.sls.subato.intellij.core.api.http.auth;

import java.io.IOException;

/**
 * Thrown when the sign-in server cannot be reached
 */
public class AuthCommunicationException extends RuntimeException {

    public AuthCommunicationException(IOException cause) {
        super(cause);
    }
}
