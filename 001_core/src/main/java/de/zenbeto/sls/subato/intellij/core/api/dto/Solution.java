/*
 * Submitted solution as listed, carrying summary evaluation states for both the regular and the
 * acceptance evaluation.
 */
package de.zenbeto.sls.subato.intellij.core.api.dto;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.time.LocalDateTime;

@JsonIgnoreProperties(ignoreUnknown = true)
public record Solution(
    long id,
    User submittedBy,
    LocalDateTime submittedAt,
    Exercise exercise,
    Task task,
    EvalStateSummary evalState,
    EvalStateSummary acceptanceEvalState,
    boolean delayed,
    boolean attemptsExceeded,
    int commentsCount,
    Client submittedWith
) {
    /**
     * Null-safe, so a solution with no evalState yet counts as not failed instead of throwing.
     */
    public boolean evalFailed() {
        return evalState != null && evalState.failed();
    }
}
