package de.zenbeto.sls.subato.intellij.core.api.exceptions;

/**
 * The exercise holds no instance of the requested task.
 */
public class TaskInstanceNotFoundException extends RuntimeException {}
