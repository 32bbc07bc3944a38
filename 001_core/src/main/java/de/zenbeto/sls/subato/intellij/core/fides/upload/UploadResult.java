/*
 * Outcome of one upload: the number of events transferred.
 */
package de.zenbeto.sls.subato.intellij.core.fides.upload;

public record UploadResult(
    long eventsUploaded
) {

}
