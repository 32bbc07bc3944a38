package de.zenbeto.sls.subato.intellij.core.submit;

/**
 * Exception that is thrown, if the submitted solution exceeds ~100 MB.
 */
public class SolutionTooLargeException extends RuntimeException {
}
