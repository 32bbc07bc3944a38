/*
 * Application-level contract for reading the loaded Config.
 */
package de.zenbeto.sls.subato.intellij.core.common.config;

import com.intellij.openapi.application.ApplicationManager;

public interface ConfigService {

    /**
     * Resolves whichever implementation is registered as an application service.
     */
    static ConfigService getInstance() {
        return ApplicationManager.getApplication().getService(ConfigService.class);
    }

    Config getConfig();

}
