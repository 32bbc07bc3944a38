/*
 * Progress counts; 3 of 4 gives fraction 0.75, zero total gives 1.
 */
package de.zenbeto.sls.subato.intellij.core.fides.upload;

public record UploadProgress(long current, long total) {
	double fraction() {
		return total != 0 ? ((double) current) / total : 1;
	}
}
