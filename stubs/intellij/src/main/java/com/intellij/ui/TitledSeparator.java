// Stand-in for com.intellij.ui.TitledSeparator: a title label followed by a horizontal line.
package com.intellij.ui;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSeparator;

public class TitledSeparator extends JPanel {
    protected final JLabel myLabel = new JLabel();

    public TitledSeparator(String title) {
        super(new GridBagLayout());
        myLabel.setText(title);
        GridBagConstraints c = new GridBagConstraints();
        c.gridx = 0;
        c.anchor = GridBagConstraints.WEST;
        c.insets = new Insets(4, 0, 4, 6);
        add(myLabel, c);
        c = new GridBagConstraints();
        c.gridx = 1;
        c.weightx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        add(new JSeparator(), c);
    }
}
