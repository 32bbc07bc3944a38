/*
 * Immutable settings tree for the plugin. The top-level record holds a data path and a
 * forced-login flag. Nested records cover the Subato API, Keycloak and Fides backends, and each
 * carries its own URLs and an int timeout. Fides also nests its upload scheduling settings.
 */
package de.zenbeto.sls.subato.intellij.core.common.config;

public record Config(String dataPath, boolean forceLogin, SubatoConfig subato, KeycloakConfig keycloak, FidesConfig fides) {

    public record SubatoConfig(String apiUrl, String frontendUrl, int timeout) {
    }

    public record KeycloakConfig(String url, String realm, String clientId, String clientSecret, int timeout) {
    }

    public record FidesConfig(String backendUrl, boolean encryptionEnabled, String encryptionKey, String storageH2DbPath, UploadConfig upload, int timeout, boolean captureLoginName, String timeServer, int timeServerPort) {

        public record UploadConfig(long initialDelay, long period, long errorInterval, double errorMultiplier, boolean automated) {
        }

    }

}
