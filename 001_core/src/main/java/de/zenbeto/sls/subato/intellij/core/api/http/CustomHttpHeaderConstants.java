package de.zenbeto.sls.subato.intellij.core.api.http;

/**
 * Class containing Strings for custom (non-standard http) headers
 */
public class CustomHttpHeaderConstants {

    /**
     * Header name paired with ApiConstants.API_VERSION on every API request.
     */
    public static final String API_VERSION = "API-Version";
}
