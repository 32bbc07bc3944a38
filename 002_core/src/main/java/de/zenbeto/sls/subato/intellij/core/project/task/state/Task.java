/*
 * Immutable task description with its language id and list of protected regions.
 */
package de.zenbeto.sls.subato.intellij.core.project.task.state;

import java.util.List;

public record Task(
    long id,
    String name,
    String languageId,
    List<ProtectedRegion> protectedRegions
) {
}
