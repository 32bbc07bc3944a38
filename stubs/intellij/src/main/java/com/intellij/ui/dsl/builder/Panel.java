// Stand-in for com.intellij.ui.dsl.builder.Panel: a form made of rows (Kotlin UI DSL seen from Java).
package com.intellij.ui.dsl.builder;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public interface Panel {
    Row row(String label, Function1<? super Row, Unit> init);
}
