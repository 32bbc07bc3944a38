/*
 * Immutable course record holding its numeric id, display name and term.
 */
package de.zenbeto.sls.subato.intellij.core.project.task.state;

public record Course(
    long id,
    String name,
    Term term
) {
}
