/*
 * Stand-in for Minecraft's DrawContext (intermediary class_332). It draws nothing: each text,
 * item, texture and map drawn is recorded with its screen position (after the pose transform), so
 * a frame can be read. Fills and scissors record nothing. Not Minecraft's code.
 */
package net.minecraft;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import org.joml.Matrix3x2fStack;
import org.joml.Vector2f;

public class class_332 {
    /** One recorded drawing: kind is "text", "item", "texture" or "map". */
    public record Drawn(String kind, String text, int x, int y, int color, Object what) {}

    private final Matrix3x2fStack pose = new Matrix3x2fStack(16);
    private final List<Drawn> drawn = new ArrayList<>();
    private final int width;
    private final int height;

    public class_332(int width, int height) {
        this.width = width;
        this.height = height;
    }

    /** Host-side: everything drawn so far, in order. */
    public List<Drawn> drawn() {
        return drawn;
    }

    /** Host-side: the texts drawn so far, in order. */
    public List<String> texts() {
        List<String> out = new ArrayList<>();
        for (Drawn d : drawn) if (d.kind().equals("text")) out.add(d.text());
        return out;
    }

    private void record(String kind, String text, int x, int y, int color, Object what) {
        // Scissor areas set through method_44379 clip nothing here, so drawings outside them are
        // still recorded wherever they fall.
        Vector2f p = pose.transformPosition(new Vector2f(x, y));
        drawn.add(new Drawn(kind, text, Math.round(p.x), Math.round(p.y), color, what));
    }

    /** getMatrices */
    public Matrix3x2fStack method_51448() {
        return pose;
    }

    /** fill */
    public void method_25294(int x1, int y1, int x2, int y2, int color) {
    }

    /** enableScissor */
    public void method_44379(int x1, int y1, int x2, int y2) {
    }

    /** disableScissor */
    public void method_44380() {
    }

    /** drawCenteredTextWithShadow(String) */
    public void method_25300(class_327 font, String text, int centerX, int y, int color) {
        record("text", text, centerX - font.method_1727(text) / 2, y, color, text);
    }

    /** drawCenteredTextWithShadow(Text) */
    public void method_27534(class_327 font, class_2561 text, int centerX, int y, int color) {
        record("text", text.getString(), centerX - font.method_27525(text) / 2, y, color, text);
    }

    /** drawTextWithShadow(Text) */
    public int method_27535(class_327 font, class_2561 text, int x, int y, int color) {
        return method_51439(font, text, x, y, color, true);
    }

    /** drawText(String) */
    public int method_51433(class_327 font, String text, int x, int y, int color, boolean shadow) {
        if (text == null) return x;
        record("text", text, x, y, color, text);
        return x + font.method_1727(text);
    }

    /** drawText(Text) */
    public int method_51439(class_327 font, class_2561 text, int x, int y, int color, boolean shadow) {
        record("text", text.getString(), x, y, color, text);
        return x + font.method_27525(text);
    }

    /** drawText(OrderedText) */
    public int method_51430(class_327 font, class_5481 text, int x, int y, int color, boolean shadow) {
        record("text", text.getString(), x, y, color, text);
        return x + font.width(text.runs());
    }

    /** drawItem */
    public void method_51427(class_1799 stack, int x, int y) {
        record("item", class_7923.field_41178.method_10221(stack.method_7909()).toString(), x, y, 0, stack);
    }

    /** drawStackOverlay: the count when it is not 1 */
    public void method_51431(class_327 font, class_1799 stack, int x, int y) {
        // Only the count is recorded; Minecraft also draws the durability bar and cooldown overlay
        // here.
        if (stack.method_7947() != 1) {
            String count = String.valueOf(stack.method_7947());
            record("text", count, x + 17 - font.method_1727(count), y + 9, 0xFFFFFFFF, stack);
        }
    }

    /** drawTooltip(List of Text) */
    public void method_51434(class_327 font, List<class_2561> lines, int x, int y) {
        // The offsets are fixed, whereas Minecraft moves a tooltip that would leave the screen and
        // adds a 2 px gap below the first line.
        int ty = y - 12;
        for (class_2561 line : lines) {
            record("text", line.getString(), x + 12, ty, 0xFFFFFFFF, line);
            ty += 10;
        }
    }

    /** Draws a texture region; recorded with its identifier. */
    public void method_70845(class_2960 texture, int x, int y, int u, int v, float width, float height,
            float textureWidth, float textureHeight) {
        // Only the texture and x, y are kept; the u, v region and all sizes are ignored.
        record("texture", texture.toString(), x, y, 0, texture);
    }

    /** Draws a filled map from its render state at the pose origin; recorded with the state. */
    public void drawMap(class_10090 state) {
        record("map", String.valueOf(state.field_53638), 0, 0, 0, state);
    }

    /**
     * Host-side: the tooltip of a hovered item stack, as the game draws it: the name line, then the
     * component for the stack's tooltip data (Fabric's callback first), below the text.
     */
    public void drawItemTooltip(class_327 font, class_1799 stack, int x, int y) {
        List<class_5684> components = new ArrayList<>();
        components.add(class_5684.text(stack.method_7964()));
        Optional<class_5632> data = stack.method_32347();
        data.ifPresent(d -> components.add(class_5684.method_32663(d)));
        int w = 0;
        int h = 0;
        for (class_5684 c : components) {
            w = Math.max(w, c.method_32664(font));
            h += c.method_32661(font);
        }
        int cy = y;
        for (class_5684 c : components) {
            c.method_32666(font, x, cy, w, h, this);
            cy += c.method_32661(font);
        }
    }
}
