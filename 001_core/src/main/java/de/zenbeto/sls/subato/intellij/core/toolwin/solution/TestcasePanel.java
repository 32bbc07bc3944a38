/*
 * Renders one test case of an evaluation: a label with a result icon and the text "class #name",
 * the result message in the centre, and the details in a collapsible section below. Message and
 * details come from failure or error results, while timeout and pending results get fixed
 * explanatory messages. Parts whose text is blank are hidden. The maximum height is held at the
 * preferred height, so a layout that honours maximum sizes does not stretch the panel vertically.
 */
package de.zenbeto.sls.subato.intellij.core.toolwin.solution;

import com.intellij.ui.components.JBLabel;
import com.intellij.util.ui.JBEmptyBorder;
import com.intellij.util.ui.JBUI;

import de.zenbeto.sls.subato.intellij.core.api.dto.ErrorResult;
import de.zenbeto.sls.subato.intellij.core.api.dto.FailureResult;
import de.zenbeto.sls.subato.intellij.core.api.dto.PendingResult;
import de.zenbeto.sls.subato.intellij.core.api.dto.Result;
import de.zenbeto.sls.subato.intellij.core.api.dto.SuccessResult;
import de.zenbeto.sls.subato.intellij.core.api.dto.Testcase;
import de.zenbeto.sls.subato.intellij.core.api.dto.TimeoutResult;
import de.zenbeto.sls.subato.intellij.core.common.ui.CollapsiblePanel;
import de.zenbeto.sls.subato.intellij.core.common.util.JTextPaneFactory;
import de.zenbeto.sls.subato.intellij.core.icons.MyIcons;

import java.awt.BorderLayout;
import java.awt.Dimension;

import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextPane;
import javax.swing.SwingConstants;

import org.jetbrains.annotations.NotNull;

class TestcasePanel extends JPanel {

    @NotNull
    private final Testcase testcase;
    @NotNull
    private final JLabel name;
    @NotNull
    private final JTextPane content;
    @NotNull
    private final CollapsiblePanel collapsiblePanel;
    @NotNull
    private final JTextPane text;

    public TestcasePanel(@NotNull Testcase testcase) {
        super(new BorderLayout());

        this.testcase = testcase;
        this.name = new JBLabel();
        this.content = JTextPaneFactory.readOnly();
        this.text = JTextPaneFactory.readOnly();
        this.collapsiblePanel = new CollapsiblePanel("Mehr anzeigen", this.text);
        // Expanding or collapsing changes the panel's preferred height, so the layout is
        // recomputed and redrawn.
        this.collapsiblePanel.addListener(() -> {
            revalidate();
            repaint();
        });

        initUI();
    }

    public void initUI() {
        setBorder(new JBEmptyBorder(JBUI.insets(10, 10, 0, 10)));

        add(name, BorderLayout.NORTH);
        add(content, BorderLayout.CENTER);
        add(collapsiblePanel, BorderLayout.SOUTH);

        name.setIcon(getIcon(testcase.result()));
        name.setText("%s #%s".formatted(testcase.className(), testcase.name()));
        name.setHorizontalAlignment(SwingConstants.LEFT);

        // Success results keep these empty strings, so for them both the message and the
        // collapsible details end up hidden.
        String message = "";
        String details = "";
        if (testcase.result() instanceof FailureResult failureResult) {
            message = failureResult.getMessage();
            details = failureResult.getDetails();
        }
        if (testcase.result() instanceof ErrorResult errorResult) {
            message = errorResult.getMessage();
            details = errorResult.getDetails();
        }
        if (testcase.result() instanceof TimeoutResult) {
            message = "Bei der Ausführung des Testfalls kam es zu einem Timeout. Mögliche Ursachen: Endlosschleife, fehlerhafter Speicherzugriff (bei Aufgaben mit C/C++)";
        }
        if (testcase.result() instanceof PendingResult) {
            message = "Dieser Testfall wurde nicht ausgeführt, da die Auswertung vorher abgebrochen wurde.";
        }

        content.setText(message);
        // Visibility follows the text that was actually set, so a blank message takes no space.
        content.setVisible(!content.getText().isBlank());
        text.setText(details);
        collapsiblePanel.setVisible(!text.getText().isBlank());
    }

    /**
     * Success maps to passed and pending maps to pending. Failure, error, timeout and any other
     * result type fall through to the failed icon.
     */
    private Icon getIcon(Result result) {
        if (result instanceof SuccessResult) {
            return MyIcons.TestPassed;
        } else if (result instanceof PendingResult) {
            return MyIcons.TestPending;
        }

        return MyIcons.TestFailed;
    }

    @Override
    public Dimension getMaximumSize() {
        Dimension maxSize = super.getMaximumSize();
        // Only the height is capped, so the width can still grow with the container.
        maxSize.height = getPreferredSize().height;

        return maxSize;
    }
}
