/*
 * Stand-in for Minecraft's ItemStack (intermediary class_1799): an item, a count and components.
 * Not Minecraft's code.
 */
package net.minecraft;

import java.util.HashMap;
import java.util.Map;
import java.util.Optional;

public final class class_1799 {
    /** EMPTY */
    public static final class_1799 field_8037 = new class_1799(null, 0);

    private final class_1792 item;
    private int count;
    private final Map<class_9334.ComponentType<?>, Object> components = new HashMap<>();

    public class_1799(class_1792 item) {
        this(item, 1);
    }

    public class_1799(class_1792 item, int count) {
        this.item = item;
        this.count = count;
    }

    /** getItem */
    public class_1792 method_7909() {
        return item != null ? item : class_1802.field_8162;
    }

    /** getCount */
    public int method_7947() {
        return method_7960() ? 0 : count;
    }

    /** setCount */
    public void method_7939(int count) {
        this.count = count;
    }

    /** isEmpty */
    public boolean method_7960() {
        return item == null || item == class_1802.field_8162 || count <= 0;
    }

    /** getMaxCount */
    public int method_7914() {
        // Uses only the item's max count here, while in Minecraft a stack's own max-stack-size
        // component can change it.
        return method_7909().getMaxCount();
    }

    /** isDamageable */
    public boolean method_7963() {
        // Looks only at the item's max damage here, while Minecraft also checks the stack's
        // components, so an unbreakable stack is not damageable there.
        return method_7909().getMaxDamage() > 0;
    }

    /** getName: the custom name if set, else the item's translated name */
    public class_2561 method_7964() {
        class_2561 custom = method_58694(class_9334.CUSTOM_NAME);
        return custom != null ? custom.method_27661() : class_2561.method_43471(method_7909().getTranslationKey());
    }

    /** copy */
    public class_1799 method_7972() {
        if (method_7960()) return field_8037;
        class_1799 copy = new class_1799(item, count);
        copy.components.putAll(components);
        return copy;
    }

    /** get: the stack's own component, else the item's default */
    @SuppressWarnings("unchecked")
    public <T> T method_58694(class_9334.ComponentType<T> type) {
        Object own = components.get(type);
        return (T) (own != null ? own : method_7909().defaultComponent(type));
    }

    /** Host-side: sets a component on this stack. */
    public <T> class_1799 set(class_9334.ComponentType<T> type, T value) {
        components.put(type, value);
        return this;
    }

    /** getTooltipData */
    public Optional<class_5632> method_32347() {
        return method_7909().getTooltipData(this);
    }

    @Override
    public String toString() {
        return count + " " + method_7909();
    }
}
