package de.zenbeto.sls.subato.intellij.core.common;

/**
 * Statische Konstanten auf Werte, die an verschiedenen Stellen benötigt werden.
 *
 */
public class PluginConstants {

  /**
   * Sent in the User-Agent header, stamped on every event and written into new projects.
   */
  public static final String PLUGIN_VERSION = "3.0.1";

  public static final String USER_AGENT_ID = "SubatoIJ";
}
