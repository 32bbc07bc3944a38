// Stand-in for org.intellij.plugins.markdown.ui.preview.html.MarkdownUtil: plain Markdown to HTML (fenced code, paragraphs; no highlighting).
package org.intellij.plugins.markdown.ui.preview.html;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;

public final class MarkdownUtil {
    public static final MarkdownUtil INSTANCE = new MarkdownUtil();

    private MarkdownUtil() {
    }

    /**
     * Fenced code blocks become {@code <pre><code class="language-x">}, escaped and not highlighted;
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
        html.append('>').append(escape(code)).append("</code></pre>");
        block.setLength(0);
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
