/*
 * Immutable placement of a task within an exercise, with id and order number.
 */
package de.zenbeto.sls.subato.intellij.core.project.task.state;

public record TaskInstance(
    long id,
    int orderNumber,
    Task task,
    Exercise exercise
) {
}
