// Stand-in for the IntelliJ Platform's VirtualFile: a file or directory as the IDE sees it. Local files are standin.LocalFile (one object per java.nio path); LightVirtualFile holds text in memory.
package com.intellij.openapi.vfs;

import com.intellij.openapi.util.Key;

import java.nio.file.Path;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public abstract class VirtualFile {
    private final Map<Key<?>, Object> userData = new ConcurrentHashMap<>();

    protected VirtualFile() {
    }

    @SuppressWarnings("unchecked")
    public <T> T getUserData(Key<T> key) {
        return (T) userData.get(key);
    }

    public <T> void putUserData(Key<T> key, T value) {
        if (value == null) userData.remove(key);
        else userData.put(key, value);
    }

    public abstract VirtualFile[] getChildren();

    public String getExtension() {
        String name = getName();
        int dot = name.lastIndexOf('.');
        return dot < 0 ? null : name.substring(dot + 1);
    }

    public abstract VirtualFileSystem getFileSystem();

    public abstract String getName();

    public abstract VirtualFile getParent();

    public abstract boolean isDirectory();

    public abstract Path toNioPath();
}
