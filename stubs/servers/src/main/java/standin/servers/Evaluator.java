// Stands in for the Subato evaluation backend: compiles a submitted Java solution with the task's include and test files
// (JDK compiler) and runs the task's JUnit 4 tests in a child JVM (TestRunner) with a time limit per test.
package standin.servers;

import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.io.StringWriter;
import java.io.UncheckedIOException;
import java.net.URISyntaxException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.TimeUnit;
import java.util.stream.Stream;
import javax.tools.JavaCompiler;
import javax.tools.JavaFileObject;
import javax.tools.StandardJavaFileManager;
import javax.tools.ToolProvider;

class Evaluator {

    /** The whole evaluation; failed means it could not be done at all (reason says why), not that tests failed. */
    record Outcome(boolean failed, String reason, Compilation compilation, Tests tests) {
    }

    record Compilation(boolean compiling, String output) {
    }

    record Tests(List<Case> cases, String output) {
        long passed() {
            return cases.stream().filter(c -> c.status().equals("success")).count();
        }
    }

    /** status: success, failure, error, timeout or pending; timeoutSeconds is the limit a timed-out test ran into. */
    record Case(String className, String name, String status, String message, String details, String stdout,
                String stderr, int timeoutSeconds) {
    }

    private final StandinData data;

    Evaluator(StandinData data) {
        this.data = data;
    }

    /** Evaluates the submitted files (paths relative to src/) against the task; include and test files always come from the task. */
    Outcome evaluate(StandinData.Task task, Map<String, byte[]> submitted) {
        if (!"java".equals(task.languageId)) {
            return new Outcome(true, "no evaluation for language " + task.languageId, null, null);
        }
        JavaCompiler compiler = ToolProvider.getSystemJavaCompiler();
        if (compiler == null) return new Outcome(true, "no Java compiler in this runtime", null, null);
        Path work = null;
        try {
            work = Files.createTempDirectory("standin-eval-");
            Path src = work.resolve("src"), classes = work.resolve("classes");
            Files.createDirectories(classes);
            for (Map.Entry<String, byte[]> e : submitted.entrySet()) write(src, e.getKey(), e.getValue());
            List<String> testClasses = new ArrayList<>();
            int testMethods = 0;
            for (StandinData.TaskFile file : task.files) {
                if (!file.type.equals("INCLUDE") && !file.type.equals("TEST")) continue;
                byte[] content = data.fileContent(task, file);
                write(src, file.path, content);
                if (file.type.equals("TEST") && file.path.endsWith(".java")) {
                    testClasses.add(file.path.substring(0, file.path.length() - ".java".length()).replace('/', '.'));
                    testMethods += count(new String(content, StandardCharsets.UTF_8), "@Test");
                }
            }

            Compilation compilation = compile(compiler, src, classes);
            if (!compilation.compiling()) return new Outcome(false, null, compilation, null);
            return new Outcome(false, null, compilation, runTests(work, classes, testClasses, testMethods));
        } catch (IOException | InterruptedException | RuntimeException e) {
            return new Outcome(true, String.valueOf(e), null, null);
        } finally {
            delete(work);
        }
    }

    private static void write(Path src, String path, byte[] content) throws IOException {
        Path target = src.resolve(path).normalize();
        if (!target.startsWith(src)) throw new IOException("path outside src: " + path);
        Files.createDirectories(target.getParent());
        Files.write(target, content);
    }

    private Compilation compile(JavaCompiler compiler, Path src, Path classes) throws IOException {
        List<File> sources;
        try (Stream<Path> walk = Files.walk(src)) {
            sources = walk.filter(p -> p.toString().endsWith(".java")).map(Path::toFile).sorted().toList();
        }
        StringWriter output = new StringWriter();
        boolean ok;
        try (StandardJavaFileManager files = compiler.getStandardFileManager(null, null, StandardCharsets.UTF_8)) {
            Iterable<? extends JavaFileObject> units = files.getJavaFileObjectsFromFiles(sources);
            List<String> options = List.of("-d", classes.toString(), "-cp", libraries(), "-encoding", "UTF-8",
                    "-proc:none", "-implicit:none");
            ok = sources.isEmpty() || compiler.getTask(output, files, null, options, null, units).call();
        }
        // Paths in the messages are shown relative to src/, as the student knows them.
        String text = output.toString().replace(src + File.separator, "");
        if (sources.isEmpty()) text = "no Java source files submitted\n";
        return new Compilation(ok && !sources.isEmpty(), text);
    }

    private Tests runTests(Path work, Path classes, List<String> testClasses, int testMethods)
            throws IOException, InterruptedException {
        if (testClasses.isEmpty()) return new Tests(List.of(), "");
        int timeoutSeconds = Math.max(1, data.testTimeoutSeconds);
        Path results = work.resolve("results.properties");
        Path processOutput = work.resolve("process-output.txt");
        List<String> command = new ArrayList<>(List.of(
                Path.of(System.getProperty("java.home"), "bin", "java").toString(),
                "-Xmx256m", "-Djava.awt.headless=true", "-Dfile.encoding=UTF-8",
                "-cp", classes + File.pathSeparator + libraries() + File.pathSeparator + location(TestRunner.class),
                TestRunner.class.getName(), results.toString(), String.valueOf(timeoutSeconds * 1000L)));
        command.addAll(testClasses);
        Process process = new ProcessBuilder(command).directory(work.toFile())
                .redirectErrorStream(true).redirectOutput(processOutput.toFile()).start();
        // Room for every test to run into its limit, plus JVM start-up.
        long limit = 10L + (long) timeoutSeconds * (testMethods + 1);
        boolean exited = process.waitFor(limit, TimeUnit.SECONDS);
        if (!exited) {
            process.destroyForcibly();
            process.waitFor(5, TimeUnit.SECONDS);
        }

        Properties p = new Properties();
        if (Files.exists(results)) {
            try (Reader r = Files.newBufferedReader(results, StandardCharsets.UTF_8)) {
                p.load(r);
            }
        }
        List<Case> cases = new ArrayList<>();
        int count = Integer.parseInt(p.getProperty("count", "0"));
        for (int i = 0; i < count; i++) {
            String k = "test." + i + ".";
            String status = p.getProperty(k + "status");
            String message = p.getProperty(k + "message", "");
            if (status.equals("started")) {
                // The JVM ended while this test ran: killed after the overall limit, or ended by the tested code.
                status = exited ? "error" : "timeout";
                if (exited) message = "Der Testlauf endete während dieses Tests (Exit-Code " + process.exitValue() + ").";
            }
            cases.add(new Case(p.getProperty(k + "class"), p.getProperty(k + "name"), status, message,
                    p.getProperty(k + "details", ""), p.getProperty(k + "stdout", ""), p.getProperty(k + "stderr", ""),
                    status.equals("timeout") ? timeoutSeconds : 0));
        }
        StringBuilder output = new StringBuilder(p.getProperty("output", ""));
        String jvmOutput = Files.exists(processOutput) ? Files.readString(processOutput, StandardCharsets.UTF_8) : "";
        if (!jvmOutput.isBlank()) output.append(output.length() > 0 ? "\n" : "").append(jvmOutput);
        if (!exited) output.append(output.length() > 0 ? "\n" : "").append("Der Testlauf wurde nach ").append(limit).append(" s abgebrochen.\n");
        return new Tests(cases, output.toString());
    }

    /** Class path of JUnit 4 and Hamcrest, taken from where this program loaded them. */
    private static String libraries() {
        return location(org.junit.Test.class) + File.pathSeparator + location(org.hamcrest.Matcher.class);
    }

    private static String location(Class<?> type) {
        try {
            return Path.of(type.getProtectionDomain().getCodeSource().getLocation().toURI()).toString();
        } catch (URISyntaxException e) {
            throw new IllegalStateException(e);
        }
    }

    private static int count(String text, String word) {
        int n = 0;
        for (int i = text.indexOf(word); i >= 0; i = text.indexOf(word, i + word.length())) n++;
        return n;
    }

    private static void delete(Path dir) {
        if (dir == null) return;
        try (Stream<Path> walk = Files.walk(dir)) {
            walk.sorted(Comparator.reverseOrder()).forEach(p -> p.toFile().delete());
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
