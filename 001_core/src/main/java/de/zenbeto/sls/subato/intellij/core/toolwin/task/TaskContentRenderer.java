/*
 * Turns task HTML into a complete themed page for the embedded browser. The input is sanitized
 * with a relaxed safelist, and code inside pre elements is replaced by IDE-highlighted Java
 * markup. The result is wrapped in a template with theme CSS, math rendering loaded from a CDN,
 * and the IDE's overlay scrollbar script and styles. Highlighting goes through the Markdown
 * plugin's HTML generator and then the PSI HTML parser, which pulls out the generated code
 * element. A per-instance map keyed by snippet text holds a toggle that varies the highlighting
 * input.
 */
package de.zenbeto.sls.subato.intellij.core.toolwin.task;

import com.intellij.lang.Language;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Computable;
import com.intellij.psi.PsiFileFactory;
import com.intellij.psi.impl.source.html.HtmlFileImpl;
import com.intellij.testFramework.LightVirtualFile;
import com.intellij.ui.ColorUtil;
import com.intellij.ui.jcef.JBCefScrollbarsHelper;

import java.awt.Color;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.text.StringSubstitutor;
import org.intellij.plugins.markdown.ui.preview.html.MarkdownUtil;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.safety.Safelist;
import org.jsoup.select.Elements;

public class TaskContentRenderer {

    /**
     * Needed to create PSI files when extracting highlighted code.
     */
    private Project project;

    /**
     * The foreground color applies to all text; the background color applies to inline tt and pre
     * blocks.
     */
    public record Options(Color foregroundColor, Color backgroundColor) {};

    /**
     * Maps each snippet's text to 0 or 1, the number of trailing spaces added on its latest
     * render; entries are only added or flipped, never removed.
     */
    private Map<String, Integer> cacheBustMap = new HashMap<>();

    public TaskContentRenderer(Project project) {
        this.project = project;
    }

    public String renderContent(String html, Options options) {
        // The argument order in formatted must match the three %s slots: CSS, then the sanitized
        // body, then the scrollbar script.
        String transformedHtml = transformHtml(html);
        // Math delimiters are escaped twice. For example, the text block turns \\\\( into \\( for
        // JavaScript, whose string literal turns that into \(, the inline math opener.
        return """
            <!DOCTYPE html>
            <html>
            <head>
                <title>Aufgabenstellung</title>
                <style>
                    %s
                </style>
                <!-- KaTeX -->
                <link rel="stylesheet" href="https://cdn.jsdelivr.net/npm/katex@0.16.9/dist/katex.min.css" integrity="sha384-n8MVd4RsNIU0tAv4ct0nTaAbDJwPJzDEaqSD1odI+WdtXRGWt2kTvGFasHpSy3SV" crossorigin="anonymous">
                <script type="module">
                    import renderMathInElement from "https://cdn.jsdelivr.net/npm/katex@0.16.9/dist/contrib/auto-render.mjs";
                    renderMathInElement(document.body, {
                        delimiters: [
                            {left: '$$', right: '$$', display: true},
                            {left: '$', right: '$', display: false},
                            {left: '\\\\(', right: '\\\\)', display: false},
                            {left: '\\\\[', right: '\\\\]', display: true},
                        ],
                        throwOnError : false,
                    });
                </script>
            </head>
            <body>
                <div class="container">%s</div>
                <script type="text/javascript">
                %s
                </script>
                <script type="text/javascript">
                var {
                  OverlayScrollbars,
                  ScrollbarsHidingPlugin,
                  SizeObserverPlugin,
                  ClickScrollPlugin
                } = OverlayScrollbarsGlobal;
                OverlayScrollbars(document.body, {});
                document.querySelectorAll('pre').forEach((elm) => {
                  OverlayScrollbars(elm, {});
                });
                </script>
            </body>
            </html>
            """.formatted(getCss(options), transformedHtml,
                JBCefScrollbarsHelper.getOverlayScrollbarsSourceJS());
    }

    private String transformHtml(String html) {
        // Clean removes tags and attributes outside the relaxed safelist before parsing. The
        // selector then takes pre elements that contain a code descendant.
        Document doc = Jsoup.parse(Jsoup.clean(html, Safelist.relaxed()));
        Elements pres = doc.select("pre:has(code)");
        for (Element pre : pres) {
            Element code = pre.selectFirst("code");
            if (code != null) {
                // text() takes only the plain text of the code element, and pre's entire content
                // is replaced by the highlighted markup.
                String highlighted = highlightSyntax(code.text());
                pre.html(highlighted);
            }
        }
        return doc.outerHtml();
    }

    private String highlightSyntax(String code) {
        // The toggle runs 0, 1, 0, … per snippet. For example, the first render of "int x;" adds
        // no space and the second adds one, so two renders in a row never pass identical text to
        // the generator.
        String cacheBust = " ".repeat(cacheBustMap.compute(code, (key, previous) -> previous == null ? 0 : previous == 0 ? 1 : 0));
        // Wrapped as a fenced Java Markdown block so that the generator applies Java highlighting.
        String content = "```java\n%s\n```\n".formatted(code + cacheBust);
        String html =
                MarkdownUtil.INSTANCE.generateMarkdownHtml(new LightVirtualFile("tmp.md", content), content, null);
        // Creating PSI needs read access. The returned text is that of the first pre's first code
        // sub-tag, including the code tag itself.
        return ApplicationManager.getApplication().runReadAction((Computable<String>) () -> {
            HtmlFileImpl file = (HtmlFileImpl) PsiFileFactory.getInstance(project)
                    .createFileFromText("content.html", Language.findLanguageByID("HTML"), html);
            return file.getDocument().getRootTag()
                    .findFirstSubTag("pre")
                    .findFirstSubTag("code")
                    .getText();
        });
    }

    private String getCss(Options options) {
        // A '#' is prefixed to the hex digits to form a CSS color value.
        String codeBackgroundColor = "#" + ColorUtil.toHex(options.backgroundColor);
        String textColor = "#" + ColorUtil.toHex(options.foregroundColor);
        String template = """
                * {
                    color: ${foregroundColor};
                }
                .container {
                    padding: 10px;
                }
                div {
                    font-family: Open Sans, sans-serif;
                    line-height: 1.6;
                }
                p {
                    margin: 0px;
                }
                tt {
                    font-family: monospace;
                    background-color: ${codeBackgroundColor};
                    padding: 2px 4px;
                    border-radius: 3px;
                    font-size: 1.1em;
                }
                pre {
                    background-color: ${codeBackgroundColor};
                    border-radius: 3px;
                    padding: 10px 20px;
                    overflow: auto;
                    font-family: monospace;
                    line-height: 1.5;
                }
                """;
        Map<String, String> vars = new HashMap<>();
        vars.put("foregroundColor", textColor);
        vars.put("codeBackgroundColor", codeBackgroundColor);
        // The ${…} placeholders are filled from vars, and the IDE's overlay scrollbar CSS and
        // style are appended after the template.
        StringSubstitutor substitutor = new StringSubstitutor(vars);
        return substitutor.replace(template) + JBCefScrollbarsHelper.getOverlayScrollbarsSourceCSS() + JBCefScrollbarsHelper.getOverlayScrollbarStyle();
    }
}
