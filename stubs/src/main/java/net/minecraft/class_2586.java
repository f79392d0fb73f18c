/*
 * Stand-in for Minecraft's BlockEntity (intermediary class_2586): its data tag and, for
 * containers, its slots and custom name. Not Minecraft's code.
 */
package net.minecraft;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class class_2586 {
    private final class_2487 data = new class_2487();
    private final List<class_1799> slots;
    private class_2561 customName;

    /** A block entity with the given number of container slots (0 for none). */
    public class_2586(int size) {
        this.slots = new ArrayList<>(Collections.nCopies(size, class_1799.field_8037));
    }

    /** The container slots; empty for a block entity without an inventory. */
    public List<class_1799> slots() {
        return slots;
    }

    public class_2561 getCustomName() {
        return customName;
    }

    public void setCustomName(class_2561 name) {
        this.customName = name;
    }

    /** The tag the server sends to clients; the host fills it. */
    public class_2487 data() {
        return data;
    }

    /** toInitialChunkDataNbt */
    public class_2487 method_16887(class_1937.RegistryAccess registries) {
        // Copies the host-filled tag, ignoring the registries; Minecraft's base BlockEntity
        // returns an empty tag unless a subclass overrides it.
        return data.copy();
    }
}
