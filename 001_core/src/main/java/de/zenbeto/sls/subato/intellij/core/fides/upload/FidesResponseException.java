package de.zenbeto.sls.subato.intellij.core.fides.upload;

/**
 * Thrown when the research data backend answers with an error status.
 */
public class FidesResponseException extends RuntimeException {

    private final int statusCode;

    public FidesResponseException(String url, int statusCode) {
        super(String.format("Request for url %s failed with status %s", url, statusCode));
        this.statusCode = statusCode;
    }

    public int getStatusCode() {
        return statusCode;
    }
}
