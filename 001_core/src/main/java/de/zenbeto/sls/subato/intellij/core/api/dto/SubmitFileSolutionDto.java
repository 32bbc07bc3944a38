/*
 * Submission request naming the exercise and task, with a comment, a late-submission flag and the
 * submitting client, which serializes as its ordinal.
 */
package de.zenbeto.sls.subato.intellij.core.api.dto;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public record SubmitFileSolutionDto(
    long exerciseId,
    long taskId,
    String comment,
    boolean lateSubmit,
    Client submittedWith
) {

}
