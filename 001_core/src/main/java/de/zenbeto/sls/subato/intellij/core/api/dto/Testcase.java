/*
 * Single test case with its identifiers, a Result subtype and captured standard output and error.
 */
package de.zenbeto.sls.subato.intellij.core.api.dto;

public record Testcase (
    String id,
    String name,
    String className,
    Result result,
    String stdout,
    String stderr
) {}
