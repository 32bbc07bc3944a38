// Stand-in implementation of com.intellij.ui.dsl.builder.Panel: a Swing form of labelled rows.
package standin;

import com.intellij.ui.dsl.builder.Cell;
import com.intellij.ui.dsl.builder.Panel;
import com.intellij.ui.dsl.builder.Row;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

/** Each row: its label (if any) in the first column, its cells side by side in the second. */
public final class FormPanel implements Panel {
    private final JPanel component = new JPanel(new GridBagLayout());
    private int rows;

    public FormPanel() {
    }

    public JComponent getComponent() {
        return component;
    }

    @Override
    public Row row(String label, Function1<? super Row, Unit> init) {
        JPanel cells = new JPanel();
        cells.setLayout(new BoxLayout(cells, BoxLayout.X_AXIS));
        Row row = new Row() {
            @Override
            public <T extends JComponent> Cell<T> cell(T c) {
                if (cells.getComponentCount() > 0) cells.add(Box.createHorizontalStrut(6));
                cells.add(c);
                // The cell returned here has no behaviour of its own, unlike the UI DSL cell,
                // which offers alignment, binding and similar settings.
                return new Cell<>() {
                };
            }
        };
        init.invoke(row);
        GridBagConstraints c = new GridBagConstraints();
        c.gridy = rows++;
        c.insets = new Insets(3, 0, 3, 8);
        c.anchor = GridBagConstraints.WEST;
        if (label != null && !label.isEmpty()) {
            c.gridx = 0;
            component.add(new JLabel(label), c);
        }
        c = new GridBagConstraints();
        c.gridy = rows - 1;
        c.gridx = 1;
        c.weightx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        c.insets = new Insets(3, 0, 3, 0);
        component.add(cells, c);
        return row;
    }
}
