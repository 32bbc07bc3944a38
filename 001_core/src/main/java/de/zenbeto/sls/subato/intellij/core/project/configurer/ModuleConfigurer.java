package de.zenbeto.sls.subato.intellij.core.project.configurer;

import de.zenbeto.sls.subato.intellij.core.project.SubatoTaskContext;

/**
 * The module configurer is responsible for configuring the module
 * and its settings according to the selected programming language of the task.
 */
public interface ModuleConfigurer {

  /**
   * @return the supported programming language id
   */
  String getSupportedLanguageId();

  /**
   * Configures the task module.
   */
  void configure(SubatoTaskContext taskContext, byte[] bundle);
}
