/*
 * Detailed solution view with the same fields as Solution, except that both evaluation states
 * carry full test and compilation results instead of summaries; it has no evalFailed helper.
 */
package de.zenbeto.sls.subato.intellij.core.api.dto;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.time.LocalDateTime;

@JsonIgnoreProperties(ignoreUnknown = true)
public record SolutionDetail(
    long id,
    User submittedBy,
    LocalDateTime submittedAt,
    Exercise exercise,
    Task task,
    EvalStateDetail evalState,
    EvalStateDetail acceptanceEvalState,
    boolean delayed,
    boolean attemptsExceeded,
    int commentsCount,
    Client submittedWith
) {
}
