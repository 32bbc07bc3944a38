// Stand-in for the IntelliJ Platform's PropertiesComponent: application-wide values kept in the stand-in's options folder.
package com.intellij.ide.util;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Properties;

public abstract class PropertiesComponent {

    private static PropertiesComponent instance;

    private final Properties values = new Properties();
    private final Path file;

    PropertiesComponent(Path file) {
        this.file = file;
        if (Files.exists(file)) {
            try (InputStream in = Files.newInputStream(file)) {
                values.load(in);
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    public static synchronized PropertiesComponent getInstance() {
        Path file = standin.Ide.configDir().resolve("options/properties.properties");
        if (instance == null || !instance.file.equals(file))
            instance = new PropertiesComponent(file) {
            };
        return instance;
    }

    public synchronized String getValue(String key) {
        return values.getProperty(key);
    }

    public synchronized void setValue(String key, String value) {
        if (value == null) values.remove(key);
        else values.setProperty(key, value);
        try {
            Files.createDirectories(file.getParent());
            try (OutputStream out = Files.newOutputStream(file)) {
                // Rewrites the whole file on every change, while the platform saves these values
                // with the rest of its settings.
                values.store(out, null);
            }
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }
}
