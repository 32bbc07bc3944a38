// Stand-in wiring: the VirtualFile of a local java.nio path. standin.Vfs keeps one object per path (so identity equals path equality and user data sticks) and moves it along on rename/move.
package standin;

import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.openapi.vfs.VirtualFileSystem;

import java.nio.file.Files;
import java.nio.file.Path;

public final class LocalFile extends VirtualFile {
    volatile Path path;

    LocalFile(Path path) {
        this.path = path;
    }

    public Path path() {
        return path;
    }

    @Override
    public VirtualFile[] getChildren() {
        return Vfs.children(this);
    }

    @Override
    public VirtualFileSystem getFileSystem() {
        return LocalFileSystem.getInstance();
    }

    @Override
    public String getName() {
        Path name = path.getFileName();
        return name == null ? path.toString() : name.toString();
    }

    @Override
    public VirtualFile getParent() {
        Path parent = path.getParent();
        return parent == null ? null : Vfs.file(parent);
    }

    @Override
    public boolean isDirectory() {
        return Files.isDirectory(path) || (!Files.exists(path) && Vfs.knownDirectory(path));
    }

    @Override
    public Path toNioPath() {
        return path;
    }

    @Override
    public String toString() {
        return path.toString();
    }
}
