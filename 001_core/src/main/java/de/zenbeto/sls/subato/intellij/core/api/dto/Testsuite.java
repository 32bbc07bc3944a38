/*
 * List of test cases that makes up one suite in a full test result.
 */
package de.zenbeto.sls.subato.intellij.core.api.dto;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
public record Testsuite(
    List<Testcase> testcases
) {}
