// Stand-in for com.intellij.ide.IdeBundle: the IDE's message texts (the keys used, in English).
package com.intellij.ide;

import java.text.MessageFormat;
import java.util.Map;
import java.util.function.Supplier;

public final class IdeBundle {
    private static final Map<String, String> MESSAGES = Map.of(
            "action.delete", "Delete");

    private IdeBundle() {
    }

    /** The text of {@code key} (the key itself when unknown), formatted with {@code params}. */
    public static Supplier<String> messagePointer(String key, Object... params) {
        return () -> {
            String pattern = MESSAGES.getOrDefault(key, key);
            return params.length == 0 ? pattern : MessageFormat.format(pattern, params);
        };
    }
}
