// Stand-in for the IntelliJ Platform's LightVirtualFile: an in-memory file with a name and text content.
package com.intellij.testFramework;

import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.openapi.vfs.VirtualFileSystem;

import java.nio.file.Path;

public class LightVirtualFile extends VirtualFile {
    private static final VirtualFileSystem LIGHT = new VirtualFileSystem() {
        @Override
        public Path getNioPath(VirtualFile file) {
            return null;
        }
    };

    private final String name;
    /**
     * The text is stored, but nothing here returns it, while IntelliJ's LightVirtualFile gives it
     * back through getContent.
     */
    private final CharSequence content;

    public LightVirtualFile(String name, CharSequence content) {
        this.name = name;
        this.content = content;
    }

    @Override
    public VirtualFile[] getChildren() {
        return new VirtualFile[0];
    }

    @Override
    public VirtualFileSystem getFileSystem() {
        return LIGHT;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public VirtualFile getParent() {
        return null;
    }

    @Override
    public boolean isDirectory() {
        return false;
    }

    @Override
    public Path toNioPath() {
        throw new UnsupportedOperationException("in-memory file " + name + " has no path");
    }

    @Override
    public String toString() {
        return "light:" + name;
    }
}
