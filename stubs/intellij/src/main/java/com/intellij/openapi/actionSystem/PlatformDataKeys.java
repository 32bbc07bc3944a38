// Stand-in for the IntelliJ Platform's PlatformDataKeys.
package com.intellij.openapi.actionSystem;

import java.awt.Component;

public class PlatformDataKeys {

    public static final DataKey<Component> CONTEXT_COMPONENT = new DataKey<>("contextComponent");

    public static final DataKey<Object[]> SELECTED_ITEMS = new DataKey<>("selectedItems");
}
