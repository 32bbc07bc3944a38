/*
 * Immutable term record; the project view also builds a synthetic "Permanent" term.
 */
package de.zenbeto.sls.subato.intellij.core.project.task.state;

public record Term(
    long id,
    String name
) {
}
