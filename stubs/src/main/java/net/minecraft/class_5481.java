/*
 * Stand-in for Minecraft's OrderedText (intermediary class_5481): one wrapped line as runs of text
 * with their styles. Not Minecraft's code.
 */
package net.minecraft;

import java.util.List;

/**
 * Holds runs, unlike Minecraft's OrderedText, an interface that feeds characters to a visitor.
 */
public final class class_5481 {
    /** One run of characters sharing a style. */
    public record Run(String text, class_2583 style) {}

    private final List<Run> runs;

    public class_5481(List<Run> runs) {
        this.runs = List.copyOf(runs);
    }

    public List<Run> runs() {
        return runs;
    }

    public String getString() {
        StringBuilder sb = new StringBuilder();
        for (Run r : runs) sb.append(r.text());
        return sb.toString();
    }

    @Override
    public String toString() {
        return getString();
    }
}
