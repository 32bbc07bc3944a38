/*
 * Holds the fixed plugin version and the user-agent id strings shared across the plugin.
 */
package de.zenbeto.sls.subato.intellij.core.common;

public class PluginConstants {

    public static final String PLUGIN_VERSION = "3.0.2";
    public static final String USER_AGENT_ID = "SubatoIJ";
}
