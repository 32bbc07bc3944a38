package de.zenbeto.sls.subato.intellij.core.api.service;

/**
 * The uploaded solution: the file bytes with the content type and file name of the multipart part.
 */
public record SolutionFile(byte[] content, String contentType, String fileName) {}
