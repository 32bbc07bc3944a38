/*
 * Evaluation state with rating, failure flag and summary result, used by Solution for its regular
 * and acceptance evaluations.
 */
package de.zenbeto.sls.subato.intellij.core.api.dto;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public record EvalStateSummary(
    EvalRating rating,
    boolean failed,
    EvalResultSummary result
) {}
