/*
 * Resolves the plugin's data directory from the configured dataPath, creates it if absent and
 * returns it as a File; StorageService keeps its properties file there. The method is
 * synchronized, so concurrent first calls do not overlap on the check and the creation.
 */
package de.zenbeto.sls.subato.intellij.core.common;

import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.components.Service;

import de.zenbeto.sls.subato.intellij.core.common.config.ConfigService;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

@Service
public final class DataDirectoryService {

    public static DataDirectoryService getInstance() {
        return ApplicationManager.getApplication()
                .getService(DataDirectoryService.class);
    }

    public synchronized File getOrCreateDataDirectory() {
        var configService = ConfigService.getInstance();
        String dataPath = configService.getConfig().dataPath();
        // Only the literal placeholder ${user.home} is expanded, e.g. ${user.home}/data becomes
        // the home directory followed by /data; any other text stays as written.
        Path resolvedDataPath = Path.of(
                dataPath.replace("${user.home}", System.getProperty("user.home"))
        );

        try {
            if (!Files.exists(resolvedDataPath)) {
                Files.createDirectories(resolvedDataPath);
            }
            return resolvedDataPath.toFile();
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }
}
