// Stand-in for the IntelliJ Platform's ActionManager: the registered actions by id.
package com.intellij.openapi.actionSystem;

public abstract class ActionManager {

    private static final ActionManager INSTANCE = new ActionManager() {
    };

    public static ActionManager getInstance() {
        return INSTANCE;
    }

    public AnAction getAction(String id) {
        return standin.Actions.get(id);
    }

    public void replaceAction(String id, AnAction action) {
        standin.Actions.replace(id, action);
    }
}
