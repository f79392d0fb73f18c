/*
 * Stand-in for Minecraft's TextRenderer (intermediary class_327): every visible character is 6 px
 * wide (7 in bold), formatting codes are 0 px; lines wrap at spaces. It draws nothing. Not
 * Minecraft's code.
 */
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

import org.joml.Matrix4f;

public class class_327 {
    public static final int CHAR_WIDTH = 6;

    /** TextLayerType */
    public enum class_6415 {
        /** SEE_THROUGH */
        field_33994
    }

    /** getWidth(String) */
    public int method_1727(String text) {
        return width(List.of(new class_5481.Run(text == null ? "" : text, class_2583.field_24360)));
    }

    /** getWidth(StringVisitable) */
    public int method_27525(class_2561 text) {
        return width(runs(text));
    }

    /** trimToWidth: the longest prefix that fits */
    public String method_27523(String text, int maxWidth) {
        if (text == null) return "";
        int w = 0;
        for (int i = 0; i < text.length(); i++) {
            if (text.charAt(i) == '\u00a7') {
                i++;
                continue;
            }
            w += CHAR_WIDTH;
            if (w > maxWidth) return text.substring(0, i);
        }
        return text;
    }

    /** wrapLines: breaks at the last space that fits, or inside a word that is too long */
    public List<class_5481> method_1728(class_2561 text, int maxWidth) {
        List<StyledChar> chars = new ArrayList<>();
        for (class_5481.Run r : runs(text)) {
            for (char c : r.text().toCharArray()) chars.add(new StyledChar(c, r.style()));
        }
        List<class_5481> lines = new ArrayList<>();
        int start = 0;
        while (start < chars.size()) {
            int end = start;
            int w = 0;
            int lastSpace = -1;
            while (end < chars.size()) {
                StyledChar c = chars.get(end);
                if (c.c == '\n') break;
                int cw = charWidth(c);
                if (w + cw > maxWidth && end > start) break;
                if (c.c == ' ') lastSpace = end;
                w += cw;
                end++;
            }
            boolean newline = end < chars.size() && chars.get(end).c == '\n';
            if (end < chars.size() && !newline && lastSpace > start) end = lastSpace;
            lines.add(line(chars.subList(start, end)));
            start = end;
            if (start < chars.size() && (chars.get(start).c == ' ' || chars.get(start).c == '\n')) start++;
        }
        if (lines.isEmpty()) lines.add(new class_5481(List.of()));
        return lines;
    }

    /** draw in the world; draws nothing and returns the end x */
    public int method_27522(class_2561 text, float x, float y, int color, boolean shadow, Matrix4f matrix,
            class_4597 consumers, class_6415 layerType, int backgroundColor, int light) {
        // The colour, shadow, matrix, consumers, layer type, background colour and light arguments
        // are all ignored.
        return (int) x + method_27525(text);
    }

    private record StyledChar(char c, class_2583 style) {}

    private static class_5481 line(List<StyledChar> chars) {
        List<class_5481.Run> out = new ArrayList<>();
        StringBuilder sb = new StringBuilder();
        class_2583 style = null;
        for (StyledChar c : chars) {
            if (style != null && c.style != style) {
                out.add(new class_5481.Run(sb.toString(), style));
                sb.setLength(0);
            }
            style = c.style;
            sb.append(c.c);
        }
        if (style != null) out.add(new class_5481.Run(sb.toString(), style));
        return new class_5481(out);
    }

    private static int charWidth(StyledChar c) {
        return CHAR_WIDTH + (c.style.isBold() ? 1 : 0);
    }

    int width(List<class_5481.Run> runs) {
        int w = 0;
        for (class_5481.Run r : runs) {
            String s = r.text();
            for (int i = 0; i < s.length(); i++) {
                if (s.charAt(i) == '\u00a7') {
                    i++;
                    continue;
                }
                w += CHAR_WIDTH + (r.style().isBold() ? 1 : 0);
            }
        }
        return w;
    }

    /** The runs of a text with each sibling's style filled from its parent's. */
    static List<class_5481.Run> runs(class_2561 text) {
        List<class_5481.Run> out = new ArrayList<>();
        collect(text, class_2583.field_24360, out);
        return out;
    }

    private static void collect(class_2561 text, class_2583 parent, List<class_5481.Run> out) {
        class_2583 style = text.style().fillFrom(parent);
        if (!text.ownText().isEmpty()) out.add(new class_5481.Run(text.ownText(), style));
        for (class_2561 s : text.siblings()) collect(s, style, out);
    }
}
