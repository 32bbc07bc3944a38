// Stand-in for the IntelliJ Platform's VFilePropertyChangeEvent: event for a changed file property (the stand-in publishes it for renames, property "name").
package com.intellij.openapi.vfs.newvfs.events;

import com.intellij.openapi.vfs.VirtualFile;

public class VFilePropertyChangeEvent extends VFileEvent {
    private final String propertyName;

    VFilePropertyChangeEvent(VirtualFile file, String propertyName, Object oldValue, Object newValue) {
        super(file);
        this.propertyName = propertyName;
    }

    public VirtualFile getFile() {
        return file;
    }

    public String getPropertyName() {
        return propertyName;
    }
}
