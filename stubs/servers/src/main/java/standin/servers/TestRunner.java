// Stands in for the Subato evaluation backend's test executor: the main class of the child JVM that Evaluator starts.
// It runs the JUnit 4 test methods of the given classes one by one, each in its own thread with a time limit,
// captures their output and writes the state of every test case to a properties file after each step.
package standin.servers;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import org.junit.runner.Description;
import org.junit.runner.JUnitCore;
import org.junit.runner.Request;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;
import org.junit.runners.model.TestTimedOutException;

/**
 * Arguments: result file, time limit per test in milliseconds, test class names. Each test case is written as
 * test.{i}.class, .name, .status (pending, started, success, failure, error, timeout), .message, .details, .stdout,
 * .stderr; "output" holds everything the tests printed, in order.
 */
public final class TestRunner {

    private static final int CASE_LIMIT = 64 * 1024, TOTAL_LIMIT = 256 * 1024;

    private static final class Case {
        final String className;
        final Class<?> testClass;
        final Description description;
        volatile String status = "pending";
        String message = "", details = "";
        final ByteArrayOutputStream stdout = new ByteArrayOutputStream(), stderr = new ByteArrayOutputStream();

        Case(String className, Class<?> testClass, Description description) {
            this.className = className;
            this.testClass = testClass;
            this.description = description;
        }
    }

    /** The test case a thread (and the threads it starts) works for; output of other threads goes to "output" only. */
    private static final InheritableThreadLocal<Case> CURRENT = new InheritableThreadLocal<>();
    private static final ByteArrayOutputStream ALL = new ByteArrayOutputStream();

    private TestRunner() {
    }

    public static void main(String[] args) throws Exception {
        Path resultFile = Path.of(args[0]);
        long timeoutMillis = Long.parseLong(args[1]);
        System.setOut(new PrintStream(new Capture(false), true, StandardCharsets.UTF_8));
        System.setErr(new PrintStream(new Capture(true), true, StandardCharsets.UTF_8));

        List<Case> cases = new ArrayList<>();
        for (int i = 2; i < args.length; i++) {
            try {
                // Not initialized here, so a static initializer runs inside the first timed test.
                Class<?> testClass = Class.forName(args[i], false, TestRunner.class.getClassLoader());
                for (Description leaf : leaves(Request.aClass(testClass).getRunner().getDescription())) {
                    cases.add(new Case(args[i], testClass, leaf));
                }
            } catch (Throwable t) {
                Case broken = new Case(args[i], null, Description.createTestDescription(args[i], "initializationError"));
                broken.status = "error";
                broken.message = t.toString();
                cases.add(broken);
            }
        }
        write(resultFile, cases);
        // Tested code that calls System.exit still leaves the output captured so far.
        Runtime.getRuntime().addShutdownHook(new Thread(() -> {
            try {
                write(resultFile, cases);
            } catch (IOException ignored) {
                // the evaluator then reports the state of the last write
            }
        }));

        for (Case c : cases) {
            if (!c.status.equals("pending")) continue;
            c.status = "started";
            write(resultFile, cases);
            run(c, timeoutMillis);
            write(resultFile, cases);
        }
        System.out.flush();
        System.err.flush();
        // Threads of timed-out tests may still run; halt ends them with the JVM.
        Runtime.getRuntime().halt(0);
    }

    private static List<Description> leaves(Description description) {
        List<Description> leaves = new ArrayList<>();
        if (description.isTest()) {
            leaves.add(description);
        } else {
            for (Description child : description.getChildren()) leaves.addAll(leaves(child));
        }
        return leaves;
    }

    @SuppressWarnings("deprecation")
    private static void run(Case c, long timeoutMillis) throws InterruptedException {
        Result[] result = new Result[1];
        Thread thread = new Thread(() -> {
            CURRENT.set(c);
            result[0] = new JUnitCore().run(Request.aClass(c.testClass).filterWith(c.description));
        }, "test " + c.description.getMethodName());
        thread.setDaemon(true);
        thread.start();
        thread.join(timeoutMillis);
        if (thread.isAlive()) {
            c.status = "timeout";
            try {
                thread.stop();
            } catch (Throwable ignored) {
                // Thread.stop is gone in newer JDKs; the thread then runs on until the JVM halts.
            }
            return;
        }
        Result r = result[0];
        if (r == null) {
            c.status = "error";
            c.message = "the test could not be run";
        } else if (!r.getFailures().isEmpty()) {
            Failure failure = r.getFailures().get(0);
            Throwable e = failure.getException();
            if (e instanceof TestTimedOutException) {
                c.status = "timeout";
            } else {
                c.status = e instanceof AssertionError ? "failure" : "error";
                c.message = e instanceof AssertionError && e.getMessage() != null ? e.getMessage() : e.toString();
                c.details = trimTrace(failure.getTrace());
            }
        } else if (r.getRunCount() == 0) {
            c.status = "pending";
            c.message = "ignored";
        } else {
            c.status = "success";
        }
    }

    /** Drops the frames of JUnit, reflection and this runner, so the trace shows the tested code. */
    private static String trimTrace(String trace) {
        StringBuilder sb = new StringBuilder();
        for (String line : trace.split("\r?\n")) {
            String t = line.trim();
            if (t.startsWith("at org.junit.") || t.startsWith("at junit.") || t.startsWith("at standin.servers.")
                    || t.startsWith("at java.base/jdk.internal.reflect.") || t.startsWith("at java.base/java.lang.reflect.")
                    || t.startsWith("at java.base/java.lang.Thread.")) {
                continue;
            }
            sb.append(line).append('\n');
        }
        return sb.toString();
    }

    private static synchronized void write(Path resultFile, List<Case> cases) throws IOException {
        Properties p = new Properties();
        p.setProperty("count", String.valueOf(cases.size()));
        for (int i = 0; i < cases.size(); i++) {
            Case c = cases.get(i);
            String k = "test." + i + ".";
            p.setProperty(k + "class", c.className);
            p.setProperty(k + "name", c.description.getMethodName() == null ? c.description.getDisplayName() : c.description.getMethodName());
            p.setProperty(k + "status", c.status);
            p.setProperty(k + "message", c.message);
            p.setProperty(k + "details", c.details);
            synchronized (ALL) {
                p.setProperty(k + "stdout", c.stdout.toString(StandardCharsets.UTF_8));
                p.setProperty(k + "stderr", c.stderr.toString(StandardCharsets.UTF_8));
            }
        }
        synchronized (ALL) {
            p.setProperty("output", ALL.toString(StandardCharsets.UTF_8));
        }
        Path tmp = resultFile.resolveSibling(resultFile.getFileName() + ".tmp");
        try (Writer w = Files.newBufferedWriter(tmp, StandardCharsets.UTF_8)) {
            p.store(w, null);
        }
        Files.move(tmp, resultFile, StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE);
    }

    /** System.out or System.err: bytes go to the current test case's buffer and to the whole output, each up to a limit. */
    private static final class Capture extends OutputStream {
        private final boolean err;

        Capture(boolean err) {
            this.err = err;
        }

        @Override
        public void write(int b) {
            write(new byte[] {(byte) b}, 0, 1);
        }

        @Override
        public void write(byte[] b, int off, int len) {
            Case c = CURRENT.get();
            synchronized (ALL) {
                if (c != null) {
                    ByteArrayOutputStream target = err ? c.stderr : c.stdout;
                    target.write(b, off, Math.max(0, Math.min(len, CASE_LIMIT - target.size())));
                }
                ALL.write(b, off, Math.max(0, Math.min(len, TOTAL_LIMIT - ALL.size())));
            }
        }
    }
}
