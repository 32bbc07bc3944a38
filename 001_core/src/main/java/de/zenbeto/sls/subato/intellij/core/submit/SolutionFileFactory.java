package de.zenbeto.sls.subato.intellij.core.submit;

import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.components.Service;

import de.zenbeto.sls.subato.intellij.core.api.service.SolutionFile;
import de.zenbeto.sls.subato.intellij.core.project.SubatoTaskContext;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * <p>
 * Factory service for creating a {@link SolutionFile} from a {@link SubatoTaskContext}.<br>
 * <p>
 * If the template file path of {@link SubatoTaskContext#getState()} is set,
 * the generated file is read from this file.<br>
 * <br>
 * If the task does not have a template file path,
 * all files are zipped recursively from the {@link SubatoTaskContext#resolveSourceDirectory()}.
 */
@Service
public final class SolutionFileFactory {

  // buffer size used for reading and writing
  private static final int BUFFER_SIZE = 4096;
  // max size of a solution zip
  private static final int MAX_SIZE = 100 * 1024 * 1024;

  public static SolutionFileFactory getInstance() {
    return ApplicationManager.getApplication().getService(SolutionFileFactory.class);
  }

  /**
   * Creates a new {@link SolutionFile} by the given {@link SubatoTaskContext}. The generated file contains the source files from the task context.
   * <br>
   * If a template file path is present, the source files are not zipped; the content of the template file is used as it is.
   * <br>
   * If there is no such template file path present, all files in the source folder will be zipped.
   *
   * @param taskContext the task context to get the source files from
   * @return the created {@link SolutionFile}
   */
  public SolutionFile createFile(SubatoTaskContext taskContext) {
    // A non-null template path selects single-file mode, and the source directory is then ignored
    // entirely.
    if (taskContext.getState().getTemplateFilePath() != null) {
      // solution is present in a single file, just read the file
      File templateFile = taskContext.resolveTemplateFile().file();
      if (!templateFile.exists()) {
        throw new TemplateFileNotFoundException(taskContext.getState().getTemplateFilePath());
      }

      // Checked before reading, so a file over MAX_SIZE (100 * 1024 * 1024 = 104,857,600 bytes) is
      // never loaded into memory.
      if (templateFile.length() > MAX_SIZE) {
        throw new SolutionTooLargeException();
      }

      try {
        byte[] content = Files.readAllBytes(templateFile.toPath());
        // Files.probeContentType may return null when the type cannot be determined.
        return new SolutionFile(content, Files.probeContentType(templateFile.toPath()), templateFile.getName());
      } catch (IOException e) {
        // I/O failures become unchecked exceptions, which SubmitController handles with its
        // generic catch.
        throw new RuntimeException(e);
      }
    } else {
      // solution is present in multiple files, zip the source folder
      File srcFolder = taskContext.resolveSourceDirectory();
      byte[] content = zipDirectory(srcFolder);

      return new SolutionFile(content, "application/zip", "solution.zip");
    }
  }

  private byte[] zipDirectory(File dir) {
    ArrayList<File> files = new ArrayList<>();

    collectFiles(dir, dir.getName(), files);

    // sum up the file sizes and throw exception if the total is too large
    var size = files.stream().map(File::length).reduce(0L, Long::sum);
    if (size > MAX_SIZE) {
      throw new SolutionTooLargeException();
    }


    // The whole archive is built in memory and returned as a byte array.
    ByteArrayOutputStream bos = new ByteArrayOutputStream();
    try (var zos = new ZipOutputStream(bos)) {
      zipDirectory(dir, files, zos);
    } catch (IOException e) {
      throw new RuntimeException(e);
    }

    return bos.toByteArray();
  }

  private void collectFiles(File dir, String parentPath, List<File> files) {
    // Recurses depth-first and collects only non-directories, so empty directories produce no zip
    // entry. A directory that is missing or cannot be listed is reported as not found.
    File[] children = dir.listFiles();
    if (children == null) {
      throw new TemplateFileNotFoundException(dir.getPath());
    }
    for (File file : children) {
      if (file.isDirectory()) {
        collectFiles(file, parentPath + "/" + file.getName(), files);
      } else {
        files.add(file);
      }
    }
  }

  private void zipDirectory(File root, List<File> files, ZipOutputStream zos) throws IOException {
    // Entries are written in collection order. Each name is relative to the source directory, so
    // that directory's own name is not a prefix in the archive.
    for (File file : files) {
      // buffer for file read and write
      byte[] buffer = new byte[BUFFER_SIZE];

      try (FileInputStream fis = new FileInputStream(file)) {
        // set path relative to root directory; zip entry names separate with '/' on every system
        Path relativePath = root.toPath().relativize(file.toPath());
        ZipEntry entry = new ZipEntry(relativePath.toString().replace(File.separatorChar, '/'));
        zos.putNextEntry(entry);

        // read and write to zip output stream
        int length;
        // read returns -1 at end of stream, which ends the loop.
        while ((length = fis.read(buffer)) > 0) {
          zos.write(buffer, 0, length);
        }

        zos.closeEntry();
      }
    }
  }

}
