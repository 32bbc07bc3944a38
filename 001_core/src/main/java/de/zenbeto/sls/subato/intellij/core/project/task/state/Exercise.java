/*
 * Immutable exercise record with id, name, boxed order number and owning course.
 */
package de.zenbeto.sls.subato.intellij.core.project.task.state;

public record Exercise(
    long id,
    String name,
    Integer orderNumber,
    Course course
) {
}
