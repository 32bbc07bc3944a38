package de.zenbeto.sls.subato.intellij.core.api.http;

import java.io.IOException;

/**
 * Thrown by ApiHttpService when the Subato API cannot be reached.
 */
public class ApiCommunicationException extends RuntimeException {

    public ApiCommunicationException(IOException cause) {
        super(cause);
    }
}
