// Stand-in for com.intellij.ui.PopupHandler: shows an action group as a context menu on a component.
package com.intellij.ui;

import com.intellij.openapi.actionSystem.ActionGroup;
import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

import standin.Actions;

public abstract class PopupHandler extends MouseAdapter {
    PopupHandler() {
    }

    /** On a popup trigger, shows the group's visible actions (updated then) with the component as context component. */
    public static PopupHandler installPopupMenu(JComponent component, ActionGroup group, String place) {
        // The place argument is unused here, while IntelliJ passes it on to the popup's action
        // events.
        PopupHandler handler = new PopupHandler() {
            @Override
            public void mousePressed(MouseEvent e) {
                if (e.isPopupTrigger()) show(component, group, e);
            }

            @Override
            public void mouseReleased(MouseEvent e) {
                if (e.isPopupTrigger()) show(component, group, e);
            }
        };
        component.addMouseListener(handler);
        return handler;
    }

    private static void show(JComponent component, ActionGroup group, MouseEvent e) {
        JPopupMenu menu = new JPopupMenu();
        for (AnAction action : Actions.children(group)) {
            AnActionEvent event = Actions.event(component, action);
            Object[] state = Actions.update(action, event);
            if (!(Boolean) state[2]) continue;
            JMenuItem item = new JMenuItem(String.valueOf(state[0]), (Icon) state[3]);
            item.setEnabled((Boolean) state[1]);
            item.addActionListener(a -> Actions.perform(action, component));
            menu.add(item);
        }
        if (menu.getComponentCount() > 0) menu.show(component, e.getX(), e.getY());
    }
}
