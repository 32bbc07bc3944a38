/*
 * Application-level service that maps a task's language id to the module configurer that sets up
 * its module; Java is the only configurer registered.
 */
package de.zenbeto.sls.subato.intellij.core.project.configurer;

import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.components.Service;

import de.zenbeto.sls.subato.intellij.core.api.exceptions.TaskNotSupportedException;

import java.util.List;

@Service
public final class ModuleConfigurerRegistry {

  public static ModuleConfigurerRegistry getInstance() {
    return ApplicationManager.getApplication().getService(ModuleConfigurerRegistry.class);
  }

  private List<ModuleConfigurer> availableConfigurers = List.of(new JavaModuleConfigurer());

  /**
   * The lookup is an exact, case-sensitive equals and the first match wins; an unknown or null id
   * throws TaskNotSupportedException.
   */
  public ModuleConfigurer findBy(String languageId) {
    for (ModuleConfigurer configurer : availableConfigurers) {
      if (configurer.getSupportedLanguageId().equals(languageId)) {
        return configurer;
      }
    }
    throw new TaskNotSupportedException();
  }

}
