/*
 * Three tool window IDs, kept as shared constants so callers use identical strings.
 */
package de.zenbeto.sls.subato.intellij.core.toolwin;

public class ToolWindowConstants {

  public final static String SOLUTION_TOOL_WINDOW_ID = "Lösungen";

  public final static String TASK_IMPORT_TOOL_WINDOW_ID = "Aufgabenimport";

  public final static String TASK_TOOL_WINDOW_ID = "Aufgabe";

}
