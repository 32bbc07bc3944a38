/*
 * Roles a file can play within a task; Include and Test files open read-only.
 */
package de.zenbeto.sls.subato.intellij.core.editor;

public enum SubatoFileType {
  Include,
  Test,
  Template,
  TestMain
}
