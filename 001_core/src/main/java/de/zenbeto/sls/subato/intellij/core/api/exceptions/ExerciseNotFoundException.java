package de.zenbeto.sls.subato.intellij.core.api.exceptions;

/**
 * No exercise exists under the requested id.
 */
public class ExerciseNotFoundException extends RuntimeException {

  public ExerciseNotFoundException(Throwable cause) {
    super(cause);
  }
}
