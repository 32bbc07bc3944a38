package de.zenbeto.sls.subato.intellij.core.api.exceptions;

/**
 * The task cannot be worked on in the IDE (supportedByEclipsePlugin is false).
 */
public class TaskNotSupportedException extends RuntimeException {}
