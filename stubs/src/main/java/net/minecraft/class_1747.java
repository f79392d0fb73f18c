/*
 * Stand-in for Minecraft's BlockItem (intermediary class_1747).
 */
package net.minecraft;

public class class_1747 extends class_1792 {
    private final class_2248 block;

    public class_1747(class_2248 block, int maxCount) {
        super(maxCount);
        this.block = block;
    }

    @Override
    public String getTranslationKey() {
        return block.getTranslationKey();
    }
}
