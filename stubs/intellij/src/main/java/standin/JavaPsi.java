// Stand-in wiring of IntelliJ's Java PSI: a small hand-written parse of Java source (comments and literals masked, braces and parentheses matched) into classes, records, fields, methods and parameter lists; types are compared by their simple-named text. No expressions, no resolution beyond type parameters and classes of the same file.
package standin;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiArrayType;
import com.intellij.psi.PsiClass;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiEllipsisType;
import com.intellij.psi.PsiField;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiMethod;
import com.intellij.psi.PsiParameter;
import com.intellij.psi.PsiParameterList;
import com.intellij.psi.PsiType;
import com.intellij.psi.PsiTypeParameter;
import com.intellij.psi.impl.source.PsiClassReferenceType;
import com.intellij.psi.impl.source.html.HtmlFileImpl;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.function.Supplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class JavaPsi {
    private static final Set<String> PRIMITIVES = Set.of("boolean", "byte", "char", "short", "int", "long", "float", "double", "void");
    private static final Set<String> TYPE_KEYWORDS = Set.of("class", "interface", "enum", "@interface");
    private static final Pattern PACKAGE = Pattern.compile("\\bpackage\\s+([\\w.]+)\\s*;");

    private JavaPsi() {
    }

    /** Parses text as a file of that name: .html/.htm as HTML, .java as Java, anything else as a plain file. */
    public static PsiFile parseFile(Project project, String name, VirtualFile file, String text) {
        String n = name.toLowerCase(Locale.ROOT);
        if (n.endsWith(".html") || n.endsWith(".htm")) return Reflect.create(HtmlFileImpl.class, project, text);
        FileEl f = new FileEl(project, file);
        if (n.endsWith(".java")) new Parser(f, text).parse();
        return f;
    }

    /** A class of the file by qualified name (package.Outer.Inner), or null. */
    public static PsiClass findClass(PsiFile file, String qualifiedName) {
        if (!(file instanceof FileEl f)) return null;
        for (ClassEl c : f.allClasses) if (c.qualifiedName.equals(qualifiedName)) return c;
        return null;
    }

    /** A type from its source text; class names resolve against the context's type parameters and file. */
    public static PsiType type(String text, PsiElement context) {
        String t = text.trim().replaceAll("@[\\w.]+\\s*", "").trim();
        if (t.endsWith("...")) return Reflect.create(PsiEllipsisType.class, type(t.substring(0, t.length() - 3), context));
        if (t.endsWith("[]")) return new PsiArrayType(type(t.substring(0, t.length() - 2), context));
        if (PRIMITIVES.contains(t)) return new Primitive(t);
        int lt = t.indexOf('<');
        String raw = (lt < 0 ? t : t.substring(0, lt)).trim();
        String simple = raw.substring(raw.lastIndexOf('.') + 1);
        String args = lt < 0 ? "" : t.substring(lt).replaceAll("\\s+", "");
        Supplier<PsiClass> resolver = () -> resolve(simple, context);
        return Reflect.create(PsiClassReferenceType.class, simple + args, simple, resolver);
    }

    private static PsiClass resolve(String name, PsiElement context) {
        El e = context instanceof El el ? el : null;
        for (El x = e; x != null; x = x.parent) {
            List<String> params = x instanceof MethodEl m ? m.typeParams : x instanceof ClassEl c ? c.typeParams : List.of();
            // Each resolution builds a new type-parameter element with no parent. IntelliJ instead
            // resolves to the single element declared in the owner's type parameter list, so
            // identity comparisons between two resolutions differ from IntelliJ.
            if (params.contains(name)) return new TypeParamEl(x.project, name);
        }
        for (El x = e; x != null; x = x.parent) {
            if (x instanceof FileEl f) for (ClassEl c : f.allClasses) if (c.name.equals(name)) return c;
        }
        return null;
    }

    private static final class Primitive extends PsiType {
        Primitive(String text) {
            super(text);
        }
    }

    // ---- elements ----

    private static class El implements PsiElement {
        final Project project;
        El parent;

        El(Project project) {
            this.project = project;
        }

        <T extends El> T add(T child) {
            child.parent = this;
            return child;
        }

        @Override
        public Project getProject() {
            return project;
        }
    }

    private static final class FileEl extends El implements PsiFile {
        final VirtualFile file;
        final List<ClassEl> allClasses = new ArrayList<>();

        FileEl(Project project, VirtualFile file) {
            super(project);
            this.file = file;
        }

        @Override
        public String toString() {
            return "PsiFile:" + file;
        }
    }

    private static final class ClassEl extends El implements PsiClass {
        final String name;
        final String qualifiedName;
        final List<String> typeParams = new ArrayList<>();
        final List<FieldEl> fields = new ArrayList<>();
        final List<MethodEl> methods = new ArrayList<>();

        ClassEl(Project project, String name, String qualifiedName) {
            super(project);
            this.name = name;
            this.qualifiedName = qualifiedName;
        }

        @Override
        public PsiMethod[] findMethodsByName(String methodName, boolean checkBases) {
            // checkBases is ignored: only methods declared in this class's own body are returned.
            // IntelliJ also searches superclasses and interfaces when the flag is true.
            return methods.stream().filter(m -> m.name.equals(methodName)).toArray(PsiMethod[]::new);
        }

        @Override
        public PsiField[] getFields() {
            // Enum constants never appear here because enum bodies are parsed only after their
            // first top-level semicolon. IntelliJ lists enum constants among a class's fields.
            return fields.toArray(new PsiField[0]);
        }

        @Override
        public String toString() {
            return "PsiClass:" + qualifiedName;
        }
    }

    private static final class TypeParamEl extends El implements PsiTypeParameter {
        final String name;

        TypeParamEl(Project project, String name) {
            super(project);
            this.name = name;
        }

        @Override
        public PsiMethod[] findMethodsByName(String methodName, boolean checkBases) {
            return new PsiMethod[0];
        }

        @Override
        public PsiField[] getFields() {
            return new PsiField[0];
        }

        @Override
        public String toString() {
            return "PsiTypeParameter:" + name;
        }
    }

    private static final class FieldEl extends El implements PsiField {
        final String name;

        FieldEl(Project project, String name) {
            super(project);
            this.name = name;
        }

        @Override
        public String getName() {
            return name;
        }

        @Override
        public String toString() {
            return "PsiField:" + name;
        }
    }

    private static final class MethodEl extends El implements PsiMethod {
        final String name;
        final List<String> typeParams = new ArrayList<>();
        ParamListEl params;

        MethodEl(Project project, String name) {
            super(project);
            this.name = name;
        }

        @Override
        public PsiParameterList getParameterList() {
            return params;
        }

        @Override
        public String toString() {
            return "PsiMethod:" + name;
        }
    }

    private static final class ParamListEl extends El implements PsiParameterList {
        final List<ParamEl> params = new ArrayList<>();

        ParamListEl(Project project) {
            super(project);
        }

        @Override
        public PsiParameter[] getParameters() {
            return params.toArray(new PsiParameter[0]);
        }

        @Override
        public int getParametersCount() {
            return params.size();
        }
    }

    private static final class ParamEl extends El implements PsiParameter {
        final String typeText;

        ParamEl(Project project, String typeText) {
            super(project);
            this.typeText = typeText;
        }

        @Override
        public PsiType getType() {
            return type(typeText, parent);
        }
    }

    // ---- parser ----

    private static final class Parser {
        final FileEl file;
        final String src;
        final char[] c;
        final Project project;
        String pkg = "";

        Parser(FileEl file, String text) {
            this.file = file;
            this.src = text;
            this.c = mask(text);
            this.project = file.project;
        }

        void parse() {
            Matcher m = PACKAGE.matcher(new String(c));
            if (m.find()) pkg = m.group(1);
            members(0, c.length, null, file, false);
        }

        /** Parses the members in [from, to): nested types, methods, fields; owner null means top level. */
        void members(int from, int to, ClassEl owner, El parent, boolean enumBody) {
            int i = from;
            if (enumBody) {
                int semi = scanTo(i, to, ';');
                i = semi < 0 ? to : semi + 1;
            }
            while (i < to) {
                i = skipWs(i, to);
                if (i >= to) break;
                if (c[i] == ';' || c[i] == '}' || c[i] == ')') {
                    i++;
                    continue;
                }
                List<String> words = new ArrayList<>();
                int j = i;
                while (j < to && "{(;=".indexOf(c[j]) < 0) {
                    if (c[j] == '@') {
                        int w = skipWs(j + 1, to);
                        int we = word(w, to);
                        if (src.startsWith("interface", w) && we == w + 9) {
                            words.add("@interface");
                            j = we;
                            continue;
                        }
                        j = we;
                        while (j < to && (c[j] == '.' || Character.isJavaIdentifierPart(c[j]))) j++;
                        int k = skipWs(j, to);
                        if (k < to && c[k] == '(') j = match(k, to) + 1;
                        continue;
                    }
                    if (c[j] == '<') {
                        int close = matchAngle(j, to);
                        String last = prev(words, 1);
                        String before = prev(words, 2);
                        boolean typeParams = words.isEmpty() || isModifier(last)
                                || (before != null && (TYPE_KEYWORDS.contains(before) || before.equals("record")));
                        if (typeParams) words.add(src.substring(j, close + 1));
                        j = close + 1;
                        continue;
                    }
                    if (Character.isJavaIdentifierStart(c[j])) {
                        int we = word(j, to);
                        words.add(src.substring(j, we));
                        j = we;
                        continue;
                    }
                    j++;
                }
                if (j >= to) break;
                int kw = typeKeyword(words, c[j]);
                if (kw >= 0) {
                    i = type(j, to, words, kw, owner, parent);
                } else if (owner == null) {
                    int semi = scanTo(j, to, ';');
                    i = semi < 0 ? to : semi + 1;
                } else if (c[j] == '(') {
                    i = method(j, to, words, owner);
                } else if (c[j] == '{') {
                    i = match(j, to) + 1;
                } else {
                    int semi = scanTo(j, to, ';');
                    int end = semi < 0 ? to : semi + 1;
                    String name = words.isEmpty() ? "" : words.get(words.size() - 1);
                    // One field per declaration, named by the last word before =, ; or (. For
                    // example, int a, b; gives only b and int a = 1, b = 2; gives only a, where
                    // IntelliJ yields one field per declared variable.
                    owner.fields.add(owner.add(new FieldEl(project, name)));
                    i = end;
                }
            }
        }

        int type(int stop, int to, List<String> words, int kw, ClassEl owner, El parent) {
            String keyword = words.get(kw);
            String name = words.get(kw + 1);
            boolean record = keyword.equals("record");
            String qn = owner != null ? owner.qualifiedName + "." + name : pkg.isEmpty() ? name : pkg + "." + name;
            ClassEl cls = parent.add(new ClassEl(project, name, qn));
            file.allClasses.add(cls);
            if (kw + 2 < words.size() && words.get(kw + 2).startsWith("<")) cls.typeParams.addAll(typeParamNames(words.get(kw + 2)));
            int j = stop;
            if (record && c[j] == '(') j = match(j, to) + 1;
            while (j < to && c[j] != '{' && c[j] != ';') j++;
            if (j >= to || c[j] == ';') return Math.min(j + 1, to);
            int close = match(j, to);
            members(j + 1, close, cls, cls, keyword.equals("enum"));
            return Math.min(close + 1, src.length());
        }

        int method(int open, int to, List<String> words, ClassEl owner) {
            String name = words.isEmpty() ? "" : words.get(words.size() - 1);
            MethodEl m = owner.add(new MethodEl(project, name));
            owner.methods.add(m);
            for (String w : words) if (w.startsWith("<")) {
                m.typeParams.addAll(typeParamNames(w));
                break;
            }
            int close = match(open, to);
            m.params = m.add(new ParamListEl(project));
            for (int[] r : split(open + 1, close)) {
                String p = src.substring(r[0], r[1]).trim();
                if (p.isEmpty()) continue;
                String cleaned = p.replaceAll("@[\\w.]+(\\s*\\([^)]*\\))?", " ").replaceAll("\\bfinal\\b", " ").trim();
                int sp = cleaned.length();
                while (sp > 0 && Character.isJavaIdentifierPart(cleaned.charAt(sp - 1))) sp--;
                String typeText = cleaned.substring(0, sp).trim();
                ParamEl param = new ParamEl(project, typeText);
                m.params.params.add(m.params.add(param));
            }
            int j = close + 1;
            while (j < to && c[j] != '{' && c[j] != ';') j++;
            return j < to && c[j] == '{' ? match(j, to) + 1 : Math.min(j + 1, to);
        }

        static String prev(List<String> words, int back) {
            return words.size() >= back ? words.get(words.size() - back) : null;
        }

        static boolean isModifier(String w) {
            return Set.of("public", "protected", "private", "static", "final", "abstract", "synchronized", "native",
                    "default", "strictfp", "sealed", "non-sealed").contains(w);
        }

        int typeKeyword(List<String> words, char stop) {
            for (int k = 0; k + 1 < words.size(); k++) {
                String w = words.get(k);
                if (TYPE_KEYWORDS.contains(w) && !words.get(k + 1).startsWith("<")) return k;
                if (w.equals("record") && stop == '(' && k + 2 <= words.size() && !words.get(k + 1).startsWith("<")
                        && (k + 2 == words.size() || words.get(k + 2).startsWith("<"))) return k;
            }
            return -1;
        }

        static List<String> typeParamNames(String angle) {
            List<String> out = new ArrayList<>();
            String inner = angle.substring(1, angle.length() - 1);
            int depth = 0;
            StringBuilder cur = new StringBuilder();
            for (char ch : (inner + ",").toCharArray()) {
                if (ch == '<') depth++;
                if (ch == '>') depth--;
                if (ch == ',' && depth == 0) {
                    Matcher m = Pattern.compile("^\\s*(?:@[\\w.]+\\s*)*([A-Za-z_$][\\w$]*)").matcher(cur);
                    if (m.find()) out.add(m.group(1));
                    cur.setLength(0);
                } else {
                    cur.append(ch);
                }
            }
            return out;
        }

        List<int[]> split(int from, int to) {
            List<int[]> out = new ArrayList<>();
            int depth = 0;
            int s = from;
            for (int i = from; i < to; i++) {
                char ch = c[i];
                if (ch == '(' || ch == '<' || ch == '[' || ch == '{') depth++;
                else if (ch == ')' || ch == '>' || ch == ']' || ch == '}') depth--;
                else if (ch == ',' && depth == 0) {
                    out.add(new int[]{s, i});
                    s = i + 1;
                }
            }
            out.add(new int[]{s, to});
            return out;
        }

        int skipWs(int i, int to) {
            while (i < to && Character.isWhitespace(c[i])) i++;
            return i;
        }

        int word(int i, int to) {
            while (i < to && Character.isJavaIdentifierPart(c[i])) i++;
            return i;
        }

        /** Index of the bracket matching the one at {@code open} ((, { or [), or to - 1. */
        int match(int open, int to) {
            int depth = 0;
            for (int i = open; i < to; i++) {
                char ch = c[i];
                if (ch == '(' || ch == '{' || ch == '[') depth++;
                else if (ch == ')' || ch == '}' || ch == ']') {
                    if (--depth == 0) return i;
                }
            }
            return to - 1;
        }

        int matchAngle(int open, int to) {
            int depth = 0;
            for (int i = open; i < to; i++) {
                if (c[i] == '<') depth++;
                else if (c[i] == '>' && --depth == 0) return i;
                else if (";{}()".indexOf(c[i]) >= 0) return i - 1;
            }
            return to - 1;
        }

        /** First {@code target} at bracket depth 0 in [from, to), or -1. */
        int scanTo(int from, int to, char target) {
            int depth = 0;
            for (int i = from; i < to; i++) {
                char ch = c[i];
                if (ch == target && depth == 0) return i;
                if (ch == '(' || ch == '{' || ch == '[') depth++;
                else if (ch == ')' || ch == '}' || ch == ']') depth--;
            }
            return -1;
        }

        /** The source with comments, strings and char literals blanked out (offsets kept). */
        static char[] mask(String s) {
            char[] out = s.toCharArray();
            int i = 0;
            int n = out.length;
            while (i < n) {
                if (s.startsWith("//", i)) {
                    while (i < n && out[i] != '\n') out[i++] = ' ';
                } else if (s.startsWith("/*", i)) {
                    int e = s.indexOf("*/", i + 2);
                    e = e < 0 ? n : e + 2;
                    for (; i < e; i++) if (out[i] != '\n') out[i] = ' ';
                } else if (s.startsWith("\"\"\"", i)) {
                    int e = s.indexOf("\"\"\"", i + 3);
                    e = e < 0 ? n : e + 3;
                    for (; i < e; i++) if (out[i] != '\n') out[i] = ' ';
                } else if (out[i] == '"' || out[i] == '\'') {
                    char q = out[i];
                    out[i++] = ' ';
                    while (i < n && out[i] != q && out[i] != '\n') {
                        if (out[i] == '\\' && i + 1 < n) out[i++] = ' ';
                        out[i++] = ' ';
                    }
                    if (i < n && out[i] == q) out[i++] = ' ';
                } else {
                    i++;
                }
            }
            return out;
        }
    }
}
