// Stand-in for com.intellij.codeInsight.hint.HintUtil: the information hint colour key.
package com.intellij.codeInsight.hint;

import com.intellij.openapi.editor.colors.ColorKey;

import standin.Reflect;

public final class HintUtil {
    public static final ColorKey INFORMATION_COLOR_KEY = Reflect.create(ColorKey.class, "INFORMATION_HINT");

    private HintUtil() {
    }
}
