/*
 * API version string that ApiHttpService sends in each request's API-Version header.
 */
package de.zenbeto.sls.subato.intellij.core.api.http;

public class ApiConstants {

    public static final String API_VERSION = "3.0.0";


}
