// Stand-in for the IntelliJ Platform's DialogWrapperPeer: gives the dialog's window.
package com.intellij.openapi.ui;

import java.awt.Window;

public abstract class DialogWrapperPeer {

    public abstract Window getWindow();
}
