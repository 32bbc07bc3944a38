// Stand-in internals: the IDE's Build and Run actions — Build compiles every module's source folders
// with the JDK compiler into out/production/<module> and tells CompilationStatusListeners; Run builds,
// then runs the selected run configuration's main class as a child JVM (output in the "Run" tab) and
// tells ExecutionListeners when it starts and ends.
package standin;

import com.intellij.compiler.impl.ModuleCompileScope;
import com.intellij.execution.RunnerAndConfigurationSettings;
import com.intellij.execution.process.ProcessHandler;
import com.intellij.execution.runners.ExecutionEnvironment;
import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.compiler.CompileContext;
import com.intellij.openapi.compiler.CompileScope;
import com.intellij.openapi.compiler.CompilerMessage;
import com.intellij.openapi.compiler.CompilerMessageCategory;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.module.ModuleManager;
import com.intellij.openapi.project.Project;

import javax.tools.Diagnostic;
import javax.tools.DiagnosticCollector;
import javax.tools.JavaCompiler;
import javax.tools.JavaFileObject;
import javax.tools.StandardJavaFileManager;
import javax.tools.ToolProvider;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicLong;
import java.util.stream.Stream;

public final class BuildRun {

    private static final AtomicLong executions = new AtomicLong();

    private BuildRun() {
    }

    static void registerActions() {
        Actions.register("CompileDirty", new AnAction() {
            @Override
            public void actionPerformed(AnActionEvent e) {
                Project project = e.getProject();
                if (project != null) Ide.application().executeOnPooledThread(() -> build(project));
            }
        }, "Build Project");
        Actions.register("Run", new AnAction() {
            @Override
            public void actionPerformed(AnActionEvent e) {
                Project project = e.getProject();
                if (project != null) Ide.application().executeOnPooledThread(() -> run(project));
            }
        }, "Run");
        Actions.addToGroup("BuildMenu", Actions.get("CompileDirty"));
        Actions.addToGroup("RunMenu", Actions.get("Run"));
    }

    /** Compiles each module with sources, telling the listeners per module; returns whether there were no errors. */
    public static boolean build(Project project) {
        boolean ok = true;
        for (Module module : ModuleManager.getInstance(project).getModules()) ok &= build(project, module);
        return ok;
    }

    private static boolean build(Project project, Module module) {
        List<Path> sources = new ArrayList<>();
        ModelData.ModuleRoots roots = module.getService(ModelData.ModuleRoots.class);
        for (ModelData.Content content : roots.contents)
            for (ModelData.Source source : content.sources) sources.addAll(javaFiles(Path.of(source.path())));
        if (sources.isEmpty()) return true;
        JavaCompiler compiler = ToolProvider.getSystemJavaCompiler();
        DiagnosticCollector<JavaFileObject> diagnostics = new DiagnosticCollector<>();
        try (StandardJavaFileManager files = compiler.getStandardFileManager(diagnostics, null, StandardCharsets.UTF_8)) {
            Path out = output(project, module);
            Files.createDirectories(out);
            List<String> options = List.of("-d", out.toString(), "-cp", classpath(roots, out));
            compiler.getTask(null, files, diagnostics, options, null, files.getJavaFileObjectsFromPaths(sources)).call();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        int errors = 0;
        int warnings = 0;
        for (Diagnostic<? extends JavaFileObject> d : diagnostics.getDiagnostics()) {
            if (d.getKind() == Diagnostic.Kind.ERROR) errors++;
            else if (d.getKind() == Diagnostic.Kind.WARNING || d.getKind() == Diagnostic.Kind.MANDATORY_WARNING) warnings++;
            Window.log("[build] " + module.getName() + ": " + d.getKind() + " " + d.getMessage(null), List.of());
        }
        Window.log("[build] " + module.getName() + ": " + errors + " errors, " + warnings + " warnings", List.of());
        int errorCount = errors;
        CompileScope scope = Reflect.create(ModuleCompileScope.class, (Object) new Module[]{module});
        CompileContext context = new CompileContext() {
            public CompileScope getCompileScope() {
                return scope;
            }

            // Error messages here are empty objects, one per error, with no text or location, and
            // warnings give no messages even when counted, unlike IntelliJ, where each message
            // carries its text.
            public CompilerMessage[] getMessages(CompilerMessageCategory category) {
                CompilerMessage[] messages = new CompilerMessage[category == CompilerMessageCategory.ERROR ? errorCount : 0];
                for (int i = 0; i < messages.length; i++) messages[i] = new CompilerMessage() {
                };
                return messages;
            }
        };
        project.getMessageBus().syncPublisher(ListenerTopics.COMPILATION_STATUS).compilationFinished(false, errors, warnings, context);
        return errors == 0;
    }

    /** Builds, then runs the selected run configuration; returns its exit code (-1 when nothing ran). */
    public static int run(Project project) {
        ModelData.RunConfig config = project.getService(ModelData.ProjectRoots.class).selected;
        if (config == null) return -1;
        Module module = ModuleManager.getInstance(project).findModuleByName(config.moduleName);
        if (!build(project, module)) return -1;
        ModelData.ModuleRoots roots = module.getService(ModelData.ModuleRoots.class);
        RunnerAndConfigurationSettings settings = config.settings;
        ExecutionEnvironment env = Reflect.create(ExecutionEnvironment.class, executions.incrementAndGet(), settings, null);
        // This handler has no process behind it and sends no output events, unlike the IntelliJ
        // Run tab's handler, which wraps the running process.
        ProcessHandler handler = new ProcessHandler() {
        };
        var executionTopic = project.getMessageBus().syncPublisher(ListenerTopics.EXECUTION);
        try {
            Path out = output(project, module);
            Process process = new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "java").toString(),
                    "-cp", classpath(roots, out), config.mainClassName)
                    .directory(Path.of(roots.contents.get(0).path).toFile()).redirectErrorStream(true).start();
            executionTopic.processStarted("Run", env, handler);
            // The child's output, with stderr merged in, is read whole and logged only after the
            // process exits, unlike the IntelliJ Run tab, which streams it while the process runs.
            String output = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
            int exit = process.waitFor();
            System.out.print(output);
            Window.log("[run] " + config.name + " exited with " + exit, List.of());
            for (String line : output.split("\n")) Window.log("[run] " + line, List.of());
            executionTopic.processTerminated("Run", env, handler, exit);
            return exit;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            return -1;
        }
    }

    private static Path output(Project project, Module module) {
        return Path.of(project.getBasePath(), "out", "production", module.getName());
    }

    private static String classpath(ModelData.ModuleRoots roots, Path out) {
        List<String> entries = new ArrayList<>(List.of(out.toString()));
        for (ModelData.Library library : roots.libraries)
            for (Path jar : library.jarFiles()) entries.add(jar.toString());
        return String.join(java.io.File.pathSeparator, entries);
    }

    private static List<Path> javaFiles(Path folder) {
        if (!Files.isDirectory(folder)) return List.of();
        try (Stream<Path> s = Files.walk(folder)) {
            return s.filter(p -> p.toString().endsWith(".java")).toList();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
