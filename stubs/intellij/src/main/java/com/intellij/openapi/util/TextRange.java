// Stand-in for the IntelliJ Platform's TextRange: an immutable [start, end) range of offsets.
package com.intellij.openapi.util;

public class TextRange {
    private final int start;
    private final int end;

    TextRange(int start, int end) {
        this.start = start;
        this.end = end;
    }

    public static TextRange create(int start, int end) {
        return new TextRange(start, end);
    }

    public int getStartOffset() {
        return start;
    }

    public int getEndOffset() {
        return end;
    }

    public TextRange union(TextRange other) {
        return new TextRange(Math.min(start, other.start), Math.max(end, other.end));
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof TextRange r && r.start == start && r.end == end;
    }

    @Override
    public int hashCode() {
        return start * 31 + end;
    }

    @Override
    public String toString() {
        return "(" + start + "," + end + ")";
    }
}
