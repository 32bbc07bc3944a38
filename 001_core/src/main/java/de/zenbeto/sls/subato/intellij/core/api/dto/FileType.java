/*
 * Kinds of task files; with no annotation, Jackson maps them by constant name.
 */
package de.zenbeto.sls.subato.intellij.core.api.dto;

public enum FileType {
  TEST,
  INCLUDE,
  TEMPLATE,
  SOLUTION,
  MISC,
  ACCEPTANCETEST,
  BUNDLE
}
