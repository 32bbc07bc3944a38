/*
 * Upload progress as processed and total counts.
 */
package de.zenbeto.sls.subato.intellij.core.fides.upload;

public record UploadProgress(long total, long current) {

  double fraction() {
    // Uses double division: 3 of 4 gives 0.75, while a total of 0 gives NaN or Infinity.
    return (double) current / total;
  }
}
