// Stand-in wiring of the IntelliJ VFS: one LocalFile per path, a snapshot of what the VFS last saw under the watched roots (project folders), refresh = diff of disk against the snapshot, and file operations that act on disk and publish VFileEvents (before/after) on VirtualFileManager.VFS_CHANGES.
package standin;

import com.intellij.openapi.application.Application;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.openapi.vfs.VirtualFileManager;
import com.intellij.openapi.vfs.newvfs.BulkFileListener;
import com.intellij.openapi.vfs.newvfs.events.VFileContentChangeEvent;
import com.intellij.openapi.vfs.newvfs.events.VFileCreateEvent;
import com.intellij.openapi.vfs.newvfs.events.VFileDeleteEvent;
import com.intellij.openapi.vfs.newvfs.events.VFileEvent;
import com.intellij.openapi.vfs.newvfs.events.VFileMoveEvent;
import com.intellij.openapi.vfs.newvfs.events.VFilePropertyChangeEvent;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.nio.file.attribute.BasicFileAttributes;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.stream.Stream;

public final class Vfs {
    /** What the VFS knows of a path: directory flag, modification time and size. */
    private record Seen(boolean dir, long modified, long size) {
    }

    private static final Map<Path, LocalFile> FILES = new HashMap<>();
    private static final Map<Path, Seen> KNOWN = new HashMap<>();
    private static final Set<Path> ROOTS = new LinkedHashSet<>();
    private static final Object REFRESH = new Object();

    private Vfs() {
    }

    private static Path norm(Path p) {
        return p.toAbsolutePath().normalize();
    }

    /** The one VirtualFile object for a path, whether or not it exists. */
    public static synchronized LocalFile file(Path path) {
        // Hands out an object for any path, existing or not. IntelliJ's
        // LocalFileSystem.findFileByPath gives null for a missing path, which only find does here.
        return FILES.computeIfAbsent(norm(path), LocalFile::new);
    }

    /** The VirtualFile of an existing path, else null. */
    public static VirtualFile find(Path path) {
        return Files.exists(path) ? file(path) : null;
    }

    /** Adds a root (e.g. a project folder) whose subtree refresh compares; its current state is taken silently. */
    public static void watch(Path root) {
        Path r = norm(root);
        synchronized (Vfs.class) {
            if (!ROOTS.add(r)) return;
        }
        sync(r);
    }

    /** Takes the current disk state of a path (and its subtree) into the snapshot without events. */
    public static void sync(Path path) {
        Path n = norm(path);
        Map<Path, Seen> now = scan(n);
        synchronized (Vfs.class) {
            KNOWN.keySet().removeIf(p -> p.startsWith(n));
            KNOWN.putAll(now);
            for (Path a = n.getParent(); a != null && !KNOWN.containsKey(a) && Files.isDirectory(a); a = a.getParent())
                KNOWN.put(a, new Seen(true, 0, 0));
        }
    }

    /** Compares the watched roots with the disk and publishes create, delete and content-change events. */
    public static void refresh() {
        synchronized (REFRESH) {
            List<VFileEvent> events = new ArrayList<>();
            Map<Path, Seen> current = new HashMap<>();
            List<Path> roots;
            Map<Path, Seen> known;
            synchronized (Vfs.class) {
                roots = new ArrayList<>(ROOTS);
                known = new HashMap<>(KNOWN);
            }
            for (Path root : roots) current.putAll(scan(root));
            List<Path> gone = new ArrayList<>();
            for (Map.Entry<Path, Seen> e : new TreeMap<>(current).entrySet()) {
                Path p = e.getKey();
                Seen was = known.get(p);
                Seen is = e.getValue();
                if (was != null && was.dir() == is.dir()) {
                    if (!is.dir() && (was.modified() != is.modified() || was.size() != is.size()))
                        events.add(Reflect.create(VFileContentChangeEvent.class, file(p)));
                } else if (was != null) {
                    events.add(Reflect.create(VFileDeleteEvent.class, file(p)));
                    events.add(Reflect.create(VFileCreateEvent.class, file(p)));
                } else if (p.getParent() != null && current.containsKey(p.getParent()) && known.containsKey(p.getParent())) {
                    events.add(Reflect.create(VFileCreateEvent.class, file(p)));
                }
            }
            for (Path p : new TreeMap<>(known).keySet()) {
                if (current.containsKey(p) || !underRoot(p, roots)) continue;
                Path parent = p.getParent();
                if (parent == null || current.containsKey(parent) || !known.containsKey(parent)) {
                    events.add(Reflect.create(VFileDeleteEvent.class, file(p)));
                    gone.add(p);
                }
            }
            if (events.isEmpty()) return;
            // Listeners run on whichever thread called refresh, and no write action is taken here,
            // whereas IntelliJ delivers VFS_CHANGES events on the event dispatch thread inside a
            // write action.
            publish(events, () -> {
                synchronized (Vfs.class) {
                    KNOWN.keySet().removeIf(p -> underRoot(p, roots) && !current.containsKey(p));
                    KNOWN.putAll(current);
                }
            });
            forget(gone);
        }
    }

    // ---- file operations that publish events (for the stand-in IDE's own actions and editors) ----

    public static VirtualFile createFile(VirtualFile dir, String name) throws IOException {
        // The file is already on disk when created publishes and the before-listeners run, while
        // in IntelliJ the before-listeners of a create event run ahead of the creation.
        Path p = Files.createFile(dir.toNioPath().resolve(name));
        return created(p);
    }

    public static VirtualFile createDirectory(VirtualFile dir, String name) throws IOException {
        // Missing parent folders are created too, and an existing directory is no error, whereas
        // IntelliJ's createChildDirectory throws an IOException when the child already exists.
        Path p = Files.createDirectories(dir.toNioPath().resolve(name));
        return created(p);
    }

    private static VirtualFile created(Path p) {
        VirtualFile f = file(p);
        publish(List.of(Reflect.create(VFileCreateEvent.class, f)), () -> sync(p));
        return f;
    }

    /** Writes the bytes and publishes a content-change event. */
    public static void write(VirtualFile f, byte[] content) {
        publish(List.of(Reflect.create(VFileContentChangeEvent.class, f)), () -> {
            try {
                Files.write(f.toNioPath(), content);
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
            sync(f.toNioPath());
        });
    }

    /** Publishes a content-change event for a file already written (e.g. a saved document). */
    public static void delete(VirtualFile f) {
        Path p = f.toNioPath();
        publish(List.of(Reflect.create(VFileDeleteEvent.class, f)), () -> {
            try (Stream<Path> walk = Files.walk(p)) {
                for (Path q : walk.sorted(Comparator.reverseOrder()).toList()) Files.delete(q);
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
            synchronized (Vfs.class) {
                KNOWN.keySet().removeIf(q -> q.startsWith(p));
            }
        });
        forget(List.of(p));
    }

    public static void rename(VirtualFile f, String newName) {
        Path from = f.toNioPath();
        Path to = from.resolveSibling(newName);
        publish(List.of(Reflect.create(VFilePropertyChangeEvent.class, f, "name", f.getName(), newName)), () -> relocate(from, to));
    }

    public static void move(VirtualFile f, VirtualFile newParent) {
        Path from = f.toNioPath();
        Path to = newParent.toNioPath().resolve(f.getName());
        VirtualFile oldParent = f.getParent();
        publish(List.of(Reflect.create(VFileMoveEvent.class, f, oldParent, newParent, from.toString(), to.toString())),
                () -> relocate(from, to));
    }

    /** The text of a file: the disk content of a local file, the content of an in-memory file. */
    public static String readText(VirtualFile f) {
        if (!(f instanceof LocalFile)) {
            Object content = Reflect.get(f, "content");
            return content == null ? "" : content.toString();
        }
        try {
            // Always decodes as UTF-8, and on malformed input falls back to ISO-8859-1, which maps
            // every byte, whereas IntelliJ reads a file's text in that file's own charset.
            return Files.readString(f.toNioPath(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            try {
                return new String(Files.readAllBytes(f.toNioPath()), StandardCharsets.ISO_8859_1);
            } catch (IOException e2) {
                throw new UncheckedIOException(e2);
            }
        }
    }

    /** Publishes {@code events} to before, runs {@code change}, then publishes them to after. */
    public static void publish(List<VFileEvent> events, Runnable change) {
        BulkFileListener bus = bus();
        if (bus != null) bus.before(events);
        change.run();
        if (bus != null) bus.after(events);
    }

    private static BulkFileListener bus() {
        Application app = ApplicationManager.getApplication();
        return app == null ? null : app.getMessageBus().syncPublisher(VirtualFileManager.VFS_CHANGES);
    }

    // ---- helpers for LocalFile ----

    static VirtualFile[] children(LocalFile f) {
        Path p = f.path;
        List<Path> kids = new ArrayList<>();
        // The directory is listed straight from disk, so a file made outside the IDE shows up here
        // before refresh reports it, whereas IntelliJ's VFS lists children from its cached
        // snapshot until a refresh sees them.
        if (Files.isDirectory(p)) {
            try (Stream<Path> list = Files.list(p)) {
                list.forEach(kids::add);
            } catch (IOException e) {
                return new VirtualFile[0];
            }
        } else {
            synchronized (Vfs.class) {
                for (Path k : KNOWN.keySet()) if (p.equals(k.getParent())) kids.add(k);
            }
        }
        kids.sort(Comparator.comparing(Path::toString));
        return kids.stream().map(Vfs::file).toArray(VirtualFile[]::new);
    }

    static synchronized boolean knownDirectory(Path p) {
        Seen s = KNOWN.get(p);
        return s != null && s.dir();
    }

    private static void relocate(Path from, Path to) {
        try {
            Files.move(from, to, StandardCopyOption.ATOMIC_MOVE);
        } catch (IOException e) {
            try {
                Files.move(from, to);
            } catch (IOException e2) {
                throw new UncheckedIOException(e2);
            }
        }
        synchronized (Vfs.class) {
            Map<Path, LocalFile> moved = new HashMap<>();
            FILES.entrySet().removeIf(e -> {
                if (!e.getKey().startsWith(from)) return false;
                Path np = to.resolve(from.relativize(e.getKey()));
                e.getValue().path = np;
                moved.put(np, e.getValue());
                return true;
            });
            FILES.putAll(moved);
            KNOWN.keySet().removeIf(p -> p.startsWith(from));
        }
        sync(to);
    }

    private static synchronized void forget(List<Path> paths) {
        for (Path p : paths) FILES.keySet().removeIf(k -> k.startsWith(p) && !Files.exists(k));
    }

    private static boolean underRoot(Path p, List<Path> roots) {
        for (Path r : roots) if (p.startsWith(r)) return true;
        return false;
    }

    private static Map<Path, Seen> scan(Path root) {
        Map<Path, Seen> out = new HashMap<>();
        if (!Files.exists(root)) return out;
        try {
            Files.walkFileTree(root, new java.nio.file.SimpleFileVisitor<>() {
                @Override
                public java.nio.file.FileVisitResult preVisitDirectory(Path dir, BasicFileAttributes a) {
                    if (!dir.equals(root) && dir.getFileName().toString().equals(".git"))
                        return java.nio.file.FileVisitResult.SKIP_SUBTREE;
                    out.put(dir, new Seen(true, 0, 0));
                    return java.nio.file.FileVisitResult.CONTINUE;
                }

                @Override
                public java.nio.file.FileVisitResult visitFile(Path file, BasicFileAttributes a) {
                    out.put(file, new Seen(false, a.lastModifiedTime().toMillis(), a.size()));
                    return java.nio.file.FileVisitResult.CONTINUE;
                }

                @Override
                public java.nio.file.FileVisitResult visitFileFailed(Path file, IOException e) {
                    return java.nio.file.FileVisitResult.CONTINUE;
                }
            });
        } catch (IOException e) {
            // a vanished subtree is simply not seen
        }
        return out;
    }
}
