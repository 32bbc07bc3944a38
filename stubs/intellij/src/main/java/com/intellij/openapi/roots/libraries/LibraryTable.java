// Stand-in for the IntelliJ Platform's LibraryTable: creates libraries (here: a module's library table).
package com.intellij.openapi.roots.libraries;

public interface LibraryTable {
    Library createLibrary();
}
