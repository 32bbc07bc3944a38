/*
 * Unchecked error thrown by ApiHttpService for statuses above 299, carrying the URL, status and
 * parsed error body.
 */
package de.zenbeto.sls.subato.intellij.core.api.http;

public class HttpResponseException extends RuntimeException {

    private String url;

    private int statusCode;

    private ErrorResponse error;

    public HttpResponseException(String url, int statusCode, ErrorResponse error) {
        this.url = url;
        this.statusCode = statusCode;
        this.error = error;
    }

    @Override
    public String getMessage() {
        // error is null when the body could not be parsed, and then the message shows "null".
        return String.format("Request for url %s failed with status %s (%s)", this.url, this.statusCode, this.error);
    }

    public int getStatusCode() {
        return statusCode;
    }

    public ErrorResponse getError() {
        return error;
    }
}
