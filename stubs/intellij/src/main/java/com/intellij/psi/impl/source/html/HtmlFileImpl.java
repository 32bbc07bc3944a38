// Stand-in for the IntelliJ Platform's HtmlFileImpl: an HTML file parsed by a small tag parser into a document of tags (each tag knows its source text).
package com.intellij.psi.impl.source.html;

import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.xml.XmlDocument;
import com.intellij.psi.xml.XmlTag;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class HtmlFileImpl implements PsiFile {
    private static final Set<String> VOID = Set.of("area", "base", "br", "col", "embed", "hr", "img", "input",
            "link", "meta", "param", "source", "track", "wbr");
    /** Start tags that end an open paragraph (HTML's implied end tags). */
    private static final Set<String> CLOSES_P = Set.of("address", "article", "aside", "blockquote", "div", "dl", "fieldset",
            "footer", "form", "h1", "h2", "h3", "h4", "h5", "h6", "header", "hr", "main", "nav", "ol", "p", "pre",
            "section", "table", "ul");
    private static final Pattern TAG = Pattern.compile("<(/?)([A-Za-z][A-Za-z0-9:_-]*)((?:\"[^\"]*\"|'[^']*'|[^'\">])*)>");

    private final Project project;
    private final String text;
    private final Doc document;

    HtmlFileImpl(Project project, String text) {
        this.project = project;
        this.text = text;
        this.document = new Doc();
        parse();
    }

    public XmlDocument getDocument() {
        return document;
    }

    @Override
    public Project getProject() {
        return project;
    }

    /**
     * Only tags become nodes, as nested Tag objects holding source offsets; text, comments and <!
     * or <? declarations get none, unlike IntelliJ's HTML PSI, which also has text, comment and
     * attribute elements.
     */
    private void parse() {
        Deque<Tag> open = new ArrayDeque<>();
        Matcher m = TAG.matcher(text);
        int pos = 0;
        while (pos < text.length()) {
            int lt = text.indexOf('<', pos);
            if (lt < 0) break;
            if (text.startsWith("<!--", lt)) {
                int e = text.indexOf("-->", lt + 4);
                pos = e < 0 ? text.length() : e + 3;
                continue;
            }
            if (text.startsWith("<!", lt) || text.startsWith("<?", lt)) {
                int e = text.indexOf('>', lt);
                pos = e < 0 ? text.length() : e + 1;
                continue;
            }
            if (!m.region(lt, text.length()).lookingAt()) {
                pos = lt + 1;
                continue;
            }
            String name = m.group(2).toLowerCase(Locale.ROOT);
            if (m.group(1).isEmpty()) {
                if (CLOSES_P.contains(name) && !open.isEmpty() && open.peek().name.equals("p")) open.pop().end = lt;
                if (name.equals("li") && !open.isEmpty() && open.peek().name.equals("li")) open.pop().end = lt;
                Tag tag = new Tag(name, lt);
                tag.end = m.end();
                (open.isEmpty() ? document.children : open.peek().children).add(tag);
                boolean selfClosing = m.group(3).trim().endsWith("/");
                if (!selfClosing && !VOID.contains(name)) {
                    if (name.equals("script") || name.equals("style")) {
                        int close = text.toLowerCase(Locale.ROOT).indexOf("</" + name, m.end());
                        int gt = close < 0 ? -1 : text.indexOf('>', close);
                        tag.end = gt < 0 ? text.length() : gt + 1;
                        pos = tag.end;
                        continue;
                    }
                    tag.end = -1;
                    open.push(tag);
                }
            } else if (open.stream().anyMatch(t -> t.name.equals(name))) {
                while (!open.isEmpty()) {
                    Tag t = open.pop();
                    if (t.name.equals(name)) {
                        t.end = m.end();
                        break;
                    }
                    t.end = lt;
                }
            }
            pos = m.end();
        }
        while (!open.isEmpty()) open.pop().end = text.length();
    }

    private abstract class Node implements PsiElement {
        final List<Tag> children = new ArrayList<>();

        @Override
        public Project getProject() {
            return project;
        }
    }

    private final class Doc extends Node implements XmlDocument {
        @Override
        public XmlTag getRootTag() {
            return children.isEmpty() ? null : children.get(0);
        }
    }

    private final class Tag extends Node implements XmlTag {
        final String name;
        final int start;
        int end;

        Tag(String name, int start) {
            this.name = name;
            this.start = start;
        }

        @Override
        public XmlTag findFirstSubTag(String tagName) {
            for (Tag t : children) if (t.name.equalsIgnoreCase(tagName)) return t;
            return null;
        }

        @Override
        public String getText() {
            return text.substring(start, end);
        }

        @Override
        public String toString() {
            return "XmlTag:" + name;
        }
    }
}
