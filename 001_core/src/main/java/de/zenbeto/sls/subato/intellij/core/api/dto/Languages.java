/*
 * Holds the language id constant used for Java.
 */
package de.zenbeto.sls.subato.intellij.core.api.dto;

public class Languages {
  public final static String JAVA = "java";
}
