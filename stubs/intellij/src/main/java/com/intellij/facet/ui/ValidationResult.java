// Stand-in for the IntelliJ Platform's ValidationResult: OK, or an error message (shown by toString).
package com.intellij.facet.ui;

public class ValidationResult {
    public static final ValidationResult OK = new ValidationResult(null);

    private final String errorMessage;

    public ValidationResult(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    @Override
    public String toString() {
        return errorMessage == null ? "OK" : errorMessage;
    }
}
