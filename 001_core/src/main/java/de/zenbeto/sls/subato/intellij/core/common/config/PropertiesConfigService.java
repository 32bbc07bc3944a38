/*
 * Builds the plugin's Config from classpath properties once and caches it for later calls.
 * getPropertiesFile merges a base resource with an optional override resource, and section parsers
 * then turn the merged keys into the top-level, fides (with its nested upload part), keycloak and
 * subato settings. Boolean keys read as false when absent, but a missing or non-numeric numeric
 * key makes the parse call throw, so every timeout, port and upload key must be present in one of
 * the two resources.
 */
package de.zenbeto.sls.subato.intellij.core.common.config;

import java.io.InputStream;
import java.util.Properties;

public class PropertiesConfigService implements ConfigService {

    /**
     * Cached result, null until the first getConfig call; the check-then-assign is not
     * synchronized, so concurrent first calls may each build their own Config.
     */
    private Config config;

    @Override
    public Config getConfig() {
        if (this.config != null) {
            return this.config;
        }
        Properties properties = getPropertiesFile();

        // Boolean.parseBoolean is true only for "true" in any letter case; absent keys and any
        // other text give false.
        boolean forceLoginEnabled = Boolean.parseBoolean(properties.getProperty("forceLogin.enabled"));
        String dataPath = properties.getProperty("data.path");
        Config.FidesConfig fidesConfig = parseFidesConfig(properties);
        Config.KeycloakConfig keycloakConfig = parseKeycloakConfig(properties);
        Config.SubatoConfig subatoConfig = parseSubatoConfig(properties);

        this.config = new Config(dataPath, forceLoginEnabled, subatoConfig, keycloakConfig, fidesConfig);
        return this.config;
    }

    private Properties getPropertiesFile() {
        // Order matters: the override is put after the base, so its keys win. For example,
        // subato.timeout=5000 in the base and 10000 in the override yields 10000, while keys found
        // only in the base stay as they are.
        Properties application = readProperties("application.properties");
        Properties override = readProperties("application.properties.override");
        Properties merged = new Properties();
        merged.putAll(application);
        merged.putAll(override);
        return merged;
    }

    private Properties readProperties(String path) {
        Properties properties = new Properties();
        // The leading slash resolves the name from the classpath root instead of relative to this
        // class's package.
        InputStream fis = getClass().getResourceAsStream("/" + path);
        // A missing resource yields empty Properties, so the override file is optional; a missing
        // base file only fails later, when a numeric key parses as null.
        if (fis == null) {
            return properties;
        }
        try (fis) {
            properties.load(fis);
        } catch (Exception ex) {
            // Read and format errors are rethrown unchecked, so getConfig fails instead of
            // returning partial settings.
            throw new RuntimeException(ex);
        }
        return properties;
    }

    private Config.SubatoConfig parseSubatoConfig(Properties properties) {
        String restBaseUrl = properties.getProperty("subato.apiUrl");
        String uiBaseUrl = properties.getProperty("subato.frontendUrl");
        // Integer.parseInt throws NumberFormatException on null or non-numeric text.
        int timeout = Integer.parseInt(properties.getProperty("subato.timeout"));
        return new Config.SubatoConfig(restBaseUrl, uiBaseUrl, timeout);
    }

    private Config.KeycloakConfig parseKeycloakConfig(Properties properties) {
        String authServerUrl = properties.getProperty("keycloak.url");
        String clientId = properties.getProperty("keycloak.clientId");
        String realm = properties.getProperty("keycloak.realm");
        String clientSecret = properties.getProperty("keycloak.clientSecret");
        int timeout = Integer.parseInt(properties.getProperty("keycloak.timeout"));
        // The constructor takes realm before clientId, which differs from the order the values are
        // read in.
        return new Config.KeycloakConfig(authServerUrl, realm, clientId, clientSecret, timeout);
    }

    private Config.FidesConfig parseFidesConfig(Properties properties) {
        String restBaseUrl = properties.getProperty("fides.backendUrl");
        String storageH2DbPath = properties.getProperty("fides.storage.h2.dbPath");
        boolean encryptionEnabled = Boolean.parseBoolean(properties.getProperty("fides.encryption.enabled"));
        String encryptionKey = properties.getProperty("fides.encryption.key");
        int timeout = Integer.parseInt(properties.getProperty("fides.timeout"));
        boolean captureLoginName = Boolean.parseBoolean(properties.getProperty("fides.captureLoginName"));
        String timeServer = properties.getProperty("fides.timeServer");
        int timeServerPort = Integer.parseInt(properties.getProperty("fides.timeServerPort"));
        return new Config.FidesConfig(restBaseUrl, encryptionEnabled, encryptionKey, storageH2DbPath, parseFidesUploadConfig(properties), timeout, captureLoginName, timeServer, timeServerPort);
    }

    private Config.FidesConfig.UploadConfig parseFidesUploadConfig(Properties properties) {
        long initialDelay = Long.parseLong(properties.getProperty("fides.upload.initialDelay"));
        long period = Long.parseLong(properties.getProperty("fides.upload.period"));
        long errorInterval = Long.parseLong(properties.getProperty("fides.upload.errorInterval"));
        double errorMultiplier = Double.parseDouble(properties.getProperty("fides.upload.errorMultiplier"));
        boolean automated = Boolean.parseBoolean(properties.getProperty("fides.upload.automated"));
        return new Config.FidesConfig.UploadConfig(initialDelay, period, errorInterval, errorMultiplier, automated);
    }
}
