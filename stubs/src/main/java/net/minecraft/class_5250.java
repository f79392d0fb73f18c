/*
 * Stand-in for Minecraft's MutableText (intermediary class_5250). Not Minecraft's code.
 */
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

public class class_5250 implements class_2561 {
    private final String literal;
    private final String translationKey;
    private final List<class_2561> siblings = new ArrayList<>();
    private class_2583 style = class_2583.field_24360;

    class_5250(String literal, String translationKey) {
        this.literal = literal;
        this.translationKey = translationKey;
    }

    @Override
    public String ownText() {
        return literal != null ? literal : Language.get(translationKey);
    }

    @Override
    public class_2583 style() {
        return style;
    }

    @Override
    public List<class_2561> siblings() {
        return siblings;
    }

    class_5250 copyAll() {
        class_5250 copy = new class_5250(literal, translationKey);
        copy.style = style;
        for (class_2561 s : siblings) copy.siblings.add(((class_5250) s).copyAll());
        return copy;
    }

    /** append */
    public class_5250 method_10852(class_2561 text) {
        siblings.add(text);
        return this;
    }

    /** fillStyle: fills the unset parts of this style from the given one */
    public class_5250 method_27696(class_2583 with) {
        style = style.fillFrom(with);
        return this;
    }

    /** formatted */
    public class_5250 method_27692(class_124 formatting) {
        style = style.withFormatting(formatting);
        return this;
    }

    /**
     * Gives the plain string here, while Minecraft's text prints its content structure, such as
     * literal{...}, with its siblings and style.
     */
    @Override
    public String toString() {
        return getString();
    }
}
