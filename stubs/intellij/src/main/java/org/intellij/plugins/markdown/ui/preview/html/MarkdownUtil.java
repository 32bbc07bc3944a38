// Stand-in for org.intellij.plugins.markdown.ui.preview.html.MarkdownUtil: plain Markdown to HTML (fenced code, paragraphs);
// code is highlighted by RSyntaxTextArea's token makers.
package org.intellij.plugins.markdown.ui.preview.html;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;

import org.fife.ui.rsyntaxtextarea.SyntaxScheme;
import org.fife.ui.rsyntaxtextarea.Token;
import org.fife.ui.rsyntaxtextarea.TokenMaker;
import org.fife.ui.rsyntaxtextarea.TokenMakerFactory;
import org.fife.ui.rsyntaxtextarea.TokenTypes;

import javax.swing.text.Segment;
import java.awt.Color;

public final class MarkdownUtil {
    public static final MarkdownUtil INSTANCE = new MarkdownUtil();

    private MarkdownUtil() {
    }

    /**
     * Fenced code blocks become {@code <pre><code class="language-x">}, escaped and highlighted with coloured spans;
     * other non-blank runs of lines become escaped paragraphs; all inside one {@code <body>}.
     */
    public String generateMarkdownHtml(VirtualFile file, String text, Project project) {
        StringBuilder html = new StringBuilder("<body>");
        StringBuilder block = new StringBuilder();
        String fenceLanguage = null;
        boolean inFence = false;
        for (String line : (text == null ? "" : text).split("\n", -1)) {
            String trimmed = line.trim();
            if (!inFence && trimmed.startsWith("```")) {
                flushParagraph(html, block);
                inFence = true;
                fenceLanguage = trimmed.substring(3).trim();
            } else if (inFence && trimmed.equals("```")) {
                appendCode(html, block, fenceLanguage);
                inFence = false;
            } else if (inFence) {
                block.append(line).append('\n');
            } else if (trimmed.isEmpty()) {
                flushParagraph(html, block);
            } else {
                block.append(block.length() == 0 ? "" : "\n").append(line);
            }
        }
        if (inFence) appendCode(html, block, fenceLanguage);
        else flushParagraph(html, block);
        return html.append("</body>").toString();
    }

    private static void appendCode(StringBuilder html, StringBuilder block, String language) {
        String code = block.length() > 0 && block.charAt(block.length() - 1) == '\n'
                ? block.substring(0, block.length() - 1) : block.toString();
        html.append("<pre><code");
        if (language != null && !language.isEmpty()) html.append(" class=\"language-").append(escape(language)).append('"');
        html.append('>').append(highlight(code, language)).append("</code></pre>");
        block.setLength(0);
    }

    /** Each token of the language's token maker in a span coloured as RSyntaxTextArea's default scheme does. */
    private static String highlight(String code, String language) {
        TokenMaker maker = TokenMakerFactory.getDefaultInstance().getTokenMaker("text/" + language);
        SyntaxScheme scheme = new SyntaxScheme(true);
        StringBuilder out = new StringBuilder();
        int lastType = TokenTypes.NULL;
        String[] lines = code.split("\n", -1);
        for (int i = 0; i < lines.length; i++) {
            Segment line = new Segment(lines[i].toCharArray(), 0, lines[i].length());
            for (Token t = maker.getTokenList(line, lastType, 0); t != null && t.isPaintable(); t = t.getNextToken()) {
                Color color = scheme.getStyle(t.getType()).foreground;
                if (color == null) out.append(escape(t.getLexeme()));
                else out.append("<span style=\"color:#").append(String.format("%06x", color.getRGB() & 0xffffff)).append("\">")
                        .append(escape(t.getLexeme())).append("</span>");
            }
            lastType = maker.getLastTokenTypeOnLine(line, lastType);
            if (i < lines.length - 1) out.append('\n');
        }
        return out.toString();
    }

    private static void flushParagraph(StringBuilder html, StringBuilder block) {
        if (block.length() == 0) return;
        html.append("<p>").append(escape(block.toString())).append("</p>");
        block.setLength(0);
    }

    private static String escape(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
