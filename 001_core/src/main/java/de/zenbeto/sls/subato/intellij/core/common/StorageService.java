/*
 * Keeps string key-value pairs in a store.properties file inside the data directory. The file is
 * read once, lazily, into an in-memory Properties object that then serves all reads, and every
 * setValue writes the whole set back to disk. Both public methods are synchronized, so reads and
 * writes through this service never interleave.
 */
package de.zenbeto.sls.subato.intellij.core.common;

import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.components.Service;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Properties;

/**
 * Saves and loads persistent data
 */
@Service
public final class StorageService {

    /**
     * Null until the first access, then the only source for reads; later changes made to the file
     * outside this service are not seen.
     */
    private Properties properties;

    public static StorageService getInstance() {
        return ApplicationManager.getApplication()
                .getService(StorageService.class);
    }

    public synchronized String getValue(String key) {
        loadProperties();
        return properties.getProperty(key);
    }

    public synchronized void setValue(String key, String value) {
        loadProperties();
        // A null value removes the key, because Properties cannot hold null values.
        if (value == null) {
            properties.remove(key);
        } else {
            properties.setProperty(key, value);
        }
        saveProperties();
    }

    private File getPropertiesFile() {
        var dataDirectoryService = DataDirectoryService.getInstance();
        var dataDirectory = dataDirectoryService.getOrCreateDataDirectory();
        return dataDirectory.toPath().resolve("store.properties").toFile();
    }

    private void loadProperties() {
        if (properties != null) {
            return; // properties have already been loaded
        }

        var properties = new Properties();
        var propertiesFile = getPropertiesFile();
        if (!propertiesFile.exists()) {
            this.properties = properties; // file does not exist yet
            return; // its fine, it will be created eventually when setValue is called
        }

        try (var inputStream = new FileInputStream(propertiesFile)) {
            properties.load(inputStream);
            // Assigned only after a successful load, so a failed read leaves the field null and
            // the next call tries again.
            this.properties = properties;
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    private void saveProperties() {
        try (var outputStream = new FileOutputStream(getPropertiesFile())) {
            properties.store(outputStream, null);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }
}
