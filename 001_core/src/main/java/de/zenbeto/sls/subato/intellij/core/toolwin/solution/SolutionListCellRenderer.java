/*
 * Renders each solution as two HTML lines: the submission time, then a test summary or a message
 * for a failed or missing evaluation. It relies on the default label renderer for colors and
 * selection. It replaces the text only for Solution values and gives every cell the same padding.
 */
package de.zenbeto.sls.subato.intellij.core.toolwin.solution;

import com.intellij.util.ui.JBEmptyBorder;
import com.intellij.util.ui.JBUI;

import de.zenbeto.sls.subato.intellij.core.api.dto.EvalResultSummary;
import de.zenbeto.sls.subato.intellij.core.api.dto.Solution;

import java.awt.Component;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.time.format.DateTimeFormatter;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JList;

class SolutionListCellRenderer extends DefaultListCellRenderer {
    @Override
    public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
        super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);

        if (value instanceof Solution solution) {
            String submittedAt = DateTimeFormatter.ofPattern("dd.MM.yyyy, HH:mm:ss").format(solution.submittedAt());

            StringBuilder sb = new StringBuilder();
            sb.append("<html>");
            sb.append("<strong>" + submittedAt + "</strong>");
            sb.append("<br>");
            if (solution.evalState() != null) {
                if (!solution.evalState().failed()) {
                    EvalResultSummary evalResult = solution.evalState().result();
                    // Missing test data shows as "0 / 0 Tests korrekt (0%)". Correctness is
                    // treated as a fraction, so 0.8333 is shown as 83.33.
                    sb.append("%s / %s Tests korrekt (%s%%)".formatted(
                            evalResult.test() != null ? evalResult.test().passed() : 0,
                            evalResult.test() != null ? evalResult.test().testcases() : 0,
                            evalResult.test() != null ? round(evalResult.test().correctness() * 100d, 2) : 0));
                } else {
                    sb.append("Lösungsauswertung fehlgeschlagen");
                }
            } else {
                sb.append("Keine Ergebnisse vorhanden");
            }
            sb.append("</html>");

            setText(sb.toString());
        }
        setBorder(new JBEmptyBorder(JBUI.insets(4, 10, 4, 5)));
        return this;
    }

    /**
     * Formats with at most precision decimals, always rounding up and dropping trailing zeros. For
     * example, 83.331 with precision 2 gives 83.34, and 50.0 gives 50. The decimal separator
     * follows the default locale.
     */
    private String round(double v, int precision) {
        String pattern;
        if (precision > 0) {
            pattern = "#." + "#".repeat(precision);
        } else {
            pattern = "#";
        }
        DecimalFormat df = new DecimalFormat(pattern);
        df.setRoundingMode(RoundingMode.CEILING);
        return df.format(v);
    }
}
