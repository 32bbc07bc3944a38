// Stand-in for com.intellij.lang.Language: languages known by id (plain: a name only).
package com.intellij.lang;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public abstract class Language {
    private static final Map<String, Language> BY_ID = new ConcurrentHashMap<>();
    private final String id;

    protected Language(String id) {
        this.id = id;
    }

    /** The language with this id: any non-blank id names a plain language (HTML, JAVA, Markdown, ...). */
    public static Language findLanguageByID(String id) {
        if (id == null || id.isBlank()) return null;
        return BY_ID.computeIfAbsent(id, i -> new Language(i) {
        });
    }

    @Override
    public String toString() {
        return "Language: " + id;
    }
}
