// Stand-in for the IntelliJ Platform's FileEditorPolicy: how a provider's editor relates to the others.
package com.intellij.openapi.fileEditor;

public enum FileEditorPolicy {
    HIDE_OTHER_EDITORS
}
