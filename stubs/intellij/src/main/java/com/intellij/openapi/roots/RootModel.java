// Stand-in for the IntelliJ Platform's modifiable root model implementation: a working copy of a module's root model with its content entries, source folders and module libraries.
package com.intellij.openapi.roots;

import com.intellij.openapi.roots.libraries.Library;
import com.intellij.openapi.roots.libraries.LibraryTable;
import com.intellij.openapi.vfs.VirtualFile;

import java.util.ArrayList;
import java.util.List;

import standin.ModelData;

/**
 * The commit of this model does not check for a write action in this stub, unlike the IntelliJ
 * Platform, where committing a modifiable root model must happen inside a write action.
 */
final class RootModel implements ModifiableRootModel {
    private final ModelData.ModuleRoots target;
    private final ModelData.ModuleRoots work;
    private final CompilerModuleExtension compiler;

    RootModel(ModelData.ModuleRoots target) {
        this.target = target;
        synchronized (target) {
            this.work = target.copy();
        }
        this.compiler = new CompilerModuleExtension(work);
    }

    static String path(VirtualFile file) {
        return file.toNioPath().toAbsolutePath().normalize().toString();
    }

    @Override
    public <T> T getModuleExtension(Class<T> type) {
        return type.isInstance(compiler) ? type.cast(compiler) : null;
    }

    @Override
    public ContentEntry addContentEntry(VirtualFile root) {
        ModelData.Content c = new ModelData.Content(path(root));
        work.contents.add(c);
        return new Entry(c);
    }

    @Override
    public void commit() {
        synchronized (target) {
            target.setFrom(work);
        }
        ModelData.changed();
    }

    @Override
    public ContentEntry[] getContentEntries() {
        return work.contents.stream().map(Entry::new).toArray(ContentEntry[]::new);
    }

    @Override
    public LibraryTable getModuleLibraryTable() {
        return () -> {
            ModelData.Library data = new ModelData.Library();
            work.libraries.add(data);
            return new Lib(data);
        };
    }

    @Override
    public void inheritSdk() {
        work.inheritSdk = true;
        work.sdkName = null;
    }

    private record Entry(ModelData.Content content) implements ContentEntry {
        @Override
        public SourceFolder addSourceFolder(VirtualFile file, boolean isTestSource, String packagePrefix) {
            content.sources.add(new ModelData.Source(path(file), isTestSource, packagePrefix));
            return new SourceFolder() {
            };
        }
    }

    private record Lib(ModelData.Library data) implements Library {
        @Override
        public Library.ModifiableModel getModifiableModel() {
            List<ModelData.JarDirectory> added = new ArrayList<>();
            return new Library.ModifiableModel() {
                @Override
                public void addJarDirectory(VirtualFile dir, boolean recursive) {
                    added.add(new ModelData.JarDirectory(path(dir), recursive));
                }

                @Override
                public void commit() {
                    data.jarDirectories.addAll(added);
                    added.clear();
                }
            };
        }
    }
}
