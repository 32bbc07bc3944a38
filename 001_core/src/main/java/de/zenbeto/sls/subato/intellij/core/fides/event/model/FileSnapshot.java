package de.zenbeto.sls.subato.intellij.core.fides.event.model;

/**
 * The content of a template file; path is the template path relative to the task's src directory.
 */
public record FileSnapshot(String path, String content) {
}
