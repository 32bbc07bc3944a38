// Stand-in for the IntelliJ Platform's DialogWrapper: a real Swing dialog with the subclass's centre panel and buttons.
package com.intellij.openapi.ui;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JPanel;
import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.HashMap;
import java.util.Map;

/**
 * canBeParent is ignored, and the dialog is always owned by the frame from standin.Ide. The cancel
 * button gets fixed German text. OK closes the dialog at once. In the IntelliJ Platform, OK first
 * runs validation and then doOKAction, which subclasses override, and the cancel label follows the
 * IDE language.
 */
public abstract class DialogWrapper {

    public static final int OK_EXIT_CODE = 0;
    public static final int CANCEL_EXIT_CODE = 1;

    protected Action myOKAction;
    private final Action cancelAction;
    private final JDialog dialog;
    private final Map<Action, JButton> buttons = new HashMap<>();
    private int exitCode = CANCEL_EXIT_CODE;

    protected DialogWrapper(boolean canBeParent) {
        dialog = new JDialog(standin.Ide.frame());
        dialog.setModal(true);
        dialog.setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);
        dialog.addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosing(WindowEvent e) {
                doCancelAction();
            }
        });
        myOKAction = new DialogWrapperAction("OK") {
            @Override
            protected void doAction(ActionEvent e) {
                close(OK_EXIT_CODE);
            }
        };
        cancelAction = new DialogWrapperAction("Abbrechen") {
            @Override
            protected void doAction(ActionEvent e) {
                doCancelAction();
            }
        };
    }

    protected abstract JComponent createCenterPanel();

    protected Action[] createActions() {
        return new Action[]{myOKAction, cancelAction};
    }

    public JComponent getPreferredFocusedComponent() {
        return null;
    }

    public void doCancelAction() {
        close(CANCEL_EXIT_CODE);
    }

    protected void init() {
        JPanel root = new JPanel(new BorderLayout(8, 8));
        root.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        JComponent center = createCenterPanel();
        if (center != null) root.add(center, BorderLayout.CENTER);
        JPanel south = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        for (Action action : createActions()) {
            JButton button = new JButton(action);
            buttons.put(action, button);
            south.add(button);
        }
        root.add(south, BorderLayout.SOUTH);
        dialog.setContentPane(root);
        dialog.pack();
        dialog.setLocationRelativeTo(dialog.getOwner());
    }

    public void close(int exitCode) {
        this.exitCode = exitCode;
        dialog.dispose();
    }

    public JButton getButton(Action action) {
        return buttons.get(action);
    }

    public DialogWrapperPeer getPeer() {
        return new DialogWrapperPeer() {
            @Override
            public Window getWindow() {
                return dialog;
            }
        };
    }

    public boolean isOK() {
        return exitCode == OK_EXIT_CODE;
    }

    public void setCancelButtonText(String text) {
        cancelAction.putValue(Action.NAME, text);
    }

    public void setOKButtonText(String text) {
        myOKAction.putValue(Action.NAME, text);
    }

    public void setModal(boolean modal) {
        dialog.setModal(modal);
    }

    public void setResizable(boolean resizable) {
        dialog.setResizable(resizable);
    }

    public void setTitle(String title) {
        dialog.setTitle(title);
    }

    public void show() {
        exitCode = CANCEL_EXIT_CODE;
        JComponent focused = getPreferredFocusedComponent();
        if (focused != null) focused.requestFocusInWindow();
        dialog.setVisible(true);
    }

    public boolean showAndGet() {
        show();
        return isOK();
    }

    protected abstract class DialogWrapperAction extends AbstractAction {

        protected DialogWrapperAction(String name) {
            super(name);
        }

        protected abstract void doAction(ActionEvent e);

        @Override
        public void actionPerformed(ActionEvent e) {
            doAction(e);
        }
    }
}
