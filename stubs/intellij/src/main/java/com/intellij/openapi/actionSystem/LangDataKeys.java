// Stand-in for the IntelliJ Platform's LangDataKeys.
package com.intellij.openapi.actionSystem;

public class LangDataKeys extends PlatformDataKeys {
}
