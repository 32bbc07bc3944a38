/*
 * Sets up an IDE module for a Java task from a zipped task bundle. configure first rebuilds the
 * module's content root on disk: it deletes earlier contents except IDE metadata, extracts the
 * bundle, writes a TestMain class from a resource and prepends a German usage note to the template
 * file. Only then, inside a write action, does it change the module model: it makes the module
 * inherit the SDK, registers a source folder and adds a module library over the lib directory. It
 * also copies the JUnit and Hamcrest jars into that directory and registers a selected application
 * run configuration for TestMain. Any IOException is rethrown unchecked and stops the remaining
 * steps.
 */
package de.zenbeto.sls.subato.intellij.core.project.configurer;

import com.google.common.base.Strings;
import com.intellij.execution.RunManager;
import com.intellij.execution.RunnerAndConfigurationSettings;
import com.intellij.execution.application.ApplicationConfiguration;
import com.intellij.execution.application.ApplicationConfigurationType;
import com.intellij.execution.configurations.ConfigurationFactory;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.roots.CompilerModuleExtension;
import com.intellij.openapi.roots.ContentEntry;
import com.intellij.openapi.roots.ModifiableRootModel;
import com.intellij.openapi.roots.ModuleRootManager;
import com.intellij.openapi.roots.libraries.Library;
import com.intellij.openapi.roots.libraries.LibraryTable;
import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.openapi.vfs.VirtualFile;

import de.zenbeto.sls.subato.intellij.core.api.dto.Languages;
import de.zenbeto.sls.subato.intellij.core.common.util.JavaFile;
import de.zenbeto.sls.subato.intellij.core.project.SubatoTaskContext;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.apache.commons.io.FileExistsException;
import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;

/**
 * The registry picks this configurer when a task's language id equals Languages.JAVA.
 */
class JavaModuleConfigurer implements ModuleConfigurer {

  @Override
  public String getSupportedLanguageId() {
    return Languages.JAVA;
  }

  @Override
  public void configure(SubatoTaskContext taskContext, byte[] bundle) {
    try {
      // Clearing comes first so files left from an earlier setup don't mix with the new bundle's
      // files.
      clearFiles(taskContext);
      unzipBundle(taskContext, bundle);
      createEmptyTestMain(taskContext);
      // addHintToTemplate reads the template file from disk, so it has to run after unzipBundle
      // has written the bundle's files into the content root.
      addHintToTemplate(taskContext);
    } catch (IOException ex) {
      throw new RuntimeException(ex);
    }

    // Module root models and the run manager are changed here; the IDE requires model changes to
    // run inside a write action.
    ApplicationManager.getApplication().runWriteAction(() -> {
      try {
        // configure project sdk
        configureSdk(taskContext);

        // configure source directory
        configureSrcDir(taskContext);

        // configure dependency folder (lib)
        File libDir = configureLibDir(taskContext);

        // load junit jar resource and copy into lib dir
        addJar(libDir, "junit-4.12.jarx");
        // The resources carry a ".jarx" suffix; addJar writes them into the lib directory as
        // "junit-4.12.jar" and "hamcrest-core-1.3.jar".
        addJar(libDir, "hamcrest-core-1.3.jarx");

        createRunConfig(taskContext);

        LocalFileSystem localFileSystem = LocalFileSystem.getInstance();
        // The false argument makes the refresh synchronous, so the IDE sees the files written
        // through java.io before this action returns.
        localFileSystem.refresh(false);
      } catch (IOException ex) {
        throw new RuntimeException(ex);
      }
    });
  }

  /**
   * Output folders are excluded from the module content, and the module uses the project SDK
   * instead of its own; without commit the modifiable model's changes would be discarded.
   */
  private void configureSdk(SubatoTaskContext taskContext) {
    ApplicationManager.getApplication().runWriteAction(() -> {
      ModifiableRootModel rootModel = ModuleRootManager.getInstance(taskContext.getModule()).getModifiableModel();
      CompilerModuleExtension compilerModuleExtension = rootModel.getModuleExtension(CompilerModuleExtension.class);
      compilerModuleExtension.setExcludeOutput(true);
      rootModel.inheritSdk();
      rootModel.commit();
    });
  }

  private void createRunConfig(SubatoTaskContext taskContext) {
    final RunManager runManager = RunManager.getInstance(taskContext.getModule().getProject());
    final ApplicationConfigurationType applicationType = ApplicationConfigurationType.getInstance();
    // The first factory of the application configuration type is used to create the configuration.
    final ConfigurationFactory factory = applicationType.getConfigurationFactories()[0];
    final RunnerAndConfigurationSettings runSettings = runManager.createConfiguration(taskContext.runConfigurationName(), factory);
    final ApplicationConfiguration runConfiguration = (ApplicationConfiguration) runSettings.getConfiguration();
    // TODO validate if the saved testmain path corresponds to what we expect!
    runConfiguration.setMainClassName(taskContext.resolveTestMainFile().fqcn());
    runConfiguration.setModule(taskContext.getModule());

    runManager.addConfiguration(runSettings);
    // Selecting the new configuration lets the student run TestMain directly with the run button.
    runManager.setSelectedConfiguration(runSettings);
  }

  private void clearFiles(SubatoTaskContext taskContext) throws IOException {
    // clear module root directory
    File root = taskContext.resolveContentRoot();
    // listFiles returns null when the content root is missing or not a directory; in that case
    // nothing is deleted.
    File[] children = root.listFiles();
    if (children != null) {
      for (File c : children) {
        // The match is on substrings, so "task.iml" and ".idea" survive, as would any other name
        // containing either text.
        if (!c.getName().contains(".idea") && !c.getName().contains(".iml")) {
          if (c.isDirectory()) {
            FileUtils.deleteDirectory(c);
          } else {
            FileUtils.delete(c);
          }
        }
      }
    }
  }

  private void configureSrcDir(SubatoTaskContext taskContext) throws IOException {
    // The source directory is created on disk first, because refreshAndFindFileByIoFile can only
    // find a directory that exists.
    File srcDir = taskContext.resolveSourceDirectory();
    FileUtils.forceMkdir(srcDir);

    ModuleRootManager moduleRootManager = ModuleRootManager.getInstance(taskContext.getModule());
    ModifiableRootModel rootModel = moduleRootManager.getModifiableModel();
    ContentEntry[] contentEntries = rootModel.getContentEntries();
    // A module without a content entry cannot hold a source folder, so setup stops with an
    // unchecked exception.
    if (contentEntries.length == 0) {
      throw new RuntimeException("No Content root configured for module %s".formatted(taskContext.getModule().getName()));
    }

    ContentEntry contentEntry = contentEntries[0];

    LocalFileSystem localFileSystem = LocalFileSystem.getInstance();
    VirtualFile srcRoot = localFileSystem.refreshAndFindFileByIoFile(srcDir);

    // The false flag marks a production folder, not a test folder; the empty string means no
    // package prefix.
    contentEntry.addSourceFolder(srcRoot, false, "");
    rootModel.commit();
  }

  private File configureLibDir(SubatoTaskContext taskContext) throws IOException {
    File libDir = taskContext.resolveLibDirectory();
    FileUtils.forceMkdir(libDir);

    LocalFileSystem localFileSystem = LocalFileSystem.getInstance();
    addJarDir(
        taskContext.getModule(),
        localFileSystem.refreshAndFindFileByIoFile(libDir)
    );
    return libDir;
  }

  /**
   * Creates an unnamed module-level library whose classes come from every jar in the directory.
   */
  private void addJarDir(Module module, VirtualFile dir) {
    ModuleRootManager moduleRootManager = ModuleRootManager.getInstance(module);
    ModifiableRootModel model = moduleRootManager.getModifiableModel();
    LibraryTable libraryTable = model.getModuleLibraryTable();
    Library library = libraryTable.createLibrary();
    Library.ModifiableModel modifiableModel = library.getModifiableModel();

    // The true flag makes the jar directory recursive, so jars in subfolders count too; jars
    // copied in later by addJar are picked up without changing the library.
    modifiableModel.addJarDirectory(dir, true);
    modifiableModel.commit();
    model.commit();
  }

  private void addJar(File libDir, String resourceJarPath) throws IOException {
    // copies a bundled ".jarx" resource into the lib dir as ".jar"; both streams are closed, also
    // when a read or write fails
    try (InputStream jarInputStream = getClass().getClassLoader().getResourceAsStream(resourceJarPath)) {
      // For example "junit-4.12.jarx" becomes the file "junit-4.12.jar" in the lib directory.
      File jarFile = libDir.toPath().resolve(resourceJarPath.replace(".jarx", ".jar")).toFile();
      try (FileOutputStream outputStream = new FileOutputStream(jarFile)) {
        byte[] buffer = new byte[1024];
        int bytesRead;
        while ((bytesRead = jarInputStream.read(buffer)) != -1) {
          outputStream.write(buffer, 0, bytesRead);
        }
      }
    }
  }

  /**
   * The bundle is read from memory, and each zip entry is recreated under the module's content
   * root by way of createFileFromZip.
   */
  private void unzipBundle(SubatoTaskContext taskContext, byte[] bundle) throws IOException {
    try (ZipInputStream zipInputStream = new ZipInputStream(new BufferedInputStream(new ByteArrayInputStream(bundle)))) {
      ZipEntry zipEntry = zipInputStream.getNextEntry();
      File destDir = taskContext.resolveContentRoot();

      byte[] buffer = new byte[4096];
      while (zipEntry != null) {
        File newFile = null;
        try {
          // createFileFromZip rejects entries whose path leaves the content root and deletes an
          // existing file before it is rewritten.
          newFile = createFileFromZip(destDir, zipEntry);
        } catch (FileExistsException e) {
          // ignore existing files
          zipEntry = zipInputStream.getNextEntry();
          // The next entry has to be fetched before continue, or the loop would retry the same
          // entry forever.
          continue;
        }

        if (zipEntry.isDirectory()) {
          // A directory that already exists is accepted; mkdirs also creates any missing parents.
          if (!newFile.isDirectory() && !newFile.mkdirs()) {
            throw new IOException("Failed to create directory " + newFile);
          }
        } else {
          // make sure the parent directory exists
          File parent = newFile.getParentFile();
          // A zip may list a file before its directory entry, or without one, so the parent is
          // created here.
          if (!parent.isDirectory() && !parent.mkdirs()) {
            throw new IOException("Failed to create directory " + parent);
          }

          // write file content
          FileOutputStream fos = new FileOutputStream(newFile);
          int len;
          // read returns only the current entry's bytes and signals its end, so this loop copies
          // exactly one entry.
          while ((len = zipInputStream.read(buffer)) > 0) {
            fos.write(buffer, 0, len);
          }
          fos.close();
        }
        zipEntry = zipInputStream.getNextEntry();
      }
      zipInputStream.closeEntry();
    }
  }

  /**
   * The package line is prepended only when the resolved package is non-empty: for package "a.b"
   * the file starts with "package a.b;" and a blank line. The template path placeholder is then
   * filled in, and any existing TestMain is overwritten.
   */
  private JavaFile createEmptyTestMain(SubatoTaskContext taskContext) throws IOException {
    JavaFile testMain = taskContext.resolveTestMainFile();
    try (InputStream inputStream = getClass().getResourceAsStream("/TestMain.java")) {
      String content = IOUtils.toString(inputStream, StandardCharsets.UTF_8);
      if (!Strings.isNullOrEmpty(testMain.pckg())) {
        content = "package %s;\n\n".formatted(testMain.pckg()) + content;
      }
      content = content.replace("${TEMPLATE_PATH}", taskContext.getState().getTemplateFilePath());
      FileUtils.writeStringToFile(testMain.file(), content, StandardCharsets.UTF_8);
    }
    return testMain;
  }

  /**
   * Rewrites the template file with a fixed comment block in front of its unchanged original
   * content.
   */
  private void addHintToTemplate(SubatoTaskContext taskContext) throws IOException {
    JavaFile templateFile = taskContext.resolveTemplateFile();
    String templateContent = Files.readString(templateFile.file().toPath(), StandardCharsets.UTF_8);

    StringBuilder sb = new StringBuilder();
    sb.append("/**\n");
    sb.append(" * Schreibe deine Lösung nur in diese Datei. Nur diese Datei wird bei der Abgabe hochgeladen.\n");
    sb.append(" * Benenne diese Datei nicht um und verschiebe sie nicht.\n");
    sb.append(" * Ändere die vorgegebene Struktur (Klassennamen, Methodennamen, Methodenparameter, ...) nicht,\n");
    sb.append(" * wenn dies nicht explizit gekennzeichnet wurde (\"ToDo\").\n");
    sb.append(" * Du kannst deine Lösung mit der TestMain.java testen bevor du sie abgibst.\n");
    sb.append(" */\n\n");
    sb.append(templateContent);
    Files.writeString(templateFile.file().toPath(), sb.toString(), StandardCharsets.UTF_8);
  }

  /**
   * Both paths are made canonical so that ".." segments and links are resolved before the
   * comparison. With root "/x/root", entry "src/A.java" gives "/x/root/src/A.java" and passes,
   * while "../B.java" gives "/x/B.java" and throws.
   */
  private File createFileFromZip(File destinationDir, ZipEntry zipEntry) throws IOException {
    File destFile = new File(destinationDir, zipEntry.getName());

    String destDirPath = destinationDir.getCanonicalPath();
    String destFilePath = destFile.getCanonicalPath();

    // The separator is appended so that a sibling such as "/x/root2/A.java" doesn't pass the
    // prefix test.
    if (!destFilePath.startsWith(destDirPath + File.separator)) {
      throw new IOException("Entry is outside of the target dir: " + zipEntry.getName());
    }

    if (destFile.exists()) {
      FileUtils.delete(destFile);
    }
    return destFile;
  }
}
