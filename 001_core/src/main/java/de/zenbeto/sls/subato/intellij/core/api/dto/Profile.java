/*
 * Record with no components.
 */
package de.zenbeto.sls.subato.intellij.core.api.dto;

public record Profile() { }
