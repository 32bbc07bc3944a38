package de.zenbeto.sls.subato.intellij.core.api.http;

import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * Error body of the Subato API, e.g. {"errorCode": 2, "message": "..."}. The error code is sent as
 * the ErrorCode ordinal and may be null.
 */
public class ErrorResponse {

    private ErrorCode errorCode;

    @JsonProperty
    private String message;

    public ErrorCode getErrorCode() {
        return errorCode;
    }

    /**
     * Printed inside HttpResponseException's message.
     */
    @Override
    public String toString() {
        return "ErrorResponse{errorCode=%s, message=%s}".formatted(errorCode, message);
    }
}
