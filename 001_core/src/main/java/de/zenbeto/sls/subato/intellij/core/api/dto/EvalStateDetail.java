/*
 * Evaluation state with rating, failure flag and detailed result, used by SolutionDetail for both
 * of its evaluation states.
 */
package de.zenbeto.sls.subato.intellij.core.api.dto;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public record EvalStateDetail(
    EvalRating rating,
    boolean failed,
    EvalResultDetail result
) {}
