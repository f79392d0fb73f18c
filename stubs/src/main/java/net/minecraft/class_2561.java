/*
 * Stand-in for Minecraft's Text (intermediary class_2561): literal, translatable and empty texts
 * with siblings and a style. Not Minecraft's code.
 */
package net.minecraft;

import java.util.List;

public interface class_2561 {
    /** literal */
    static class_5250 method_43470(String text) {
        return new class_5250(text == null ? "" : text, null);
    }

    /** translatable: shows the language entry, or the key itself when there is none */
    static class_5250 method_43471(String key) {
        return new class_5250(null, key);
    }

    /** empty */
    static class_5250 method_43473() {
        return new class_5250("", null);
    }

    /** The text of this part alone, without its siblings. */
    String ownText();

    class_2583 style();

    List<class_2561> siblings();

    /** The plain text of this part and all its siblings. */
    default String getString() {
        StringBuilder sb = new StringBuilder(ownText());
        for (class_2561 sibling : siblings()) sb.append(sibling.getString());
        return sb.toString();
    }

    /** copy */
    default class_5250 method_27661() {
        return ((class_5250) this).copyAll();
    }
}
