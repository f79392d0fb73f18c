/*
 * Stand-in for Minecraft's Registry (intermediary class_2378): entries by identifier, in
 * registration order. Not Minecraft's code.
 */
package net.minecraft;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

public final class class_2378<T> {
    private final Map<class_2960, T> byId = new LinkedHashMap<>();
    private final Map<T, class_2960> ids = new LinkedHashMap<>();

    /** Host-side: adds an entry (bootstrap of the stand-in game content). */
    public <V extends T> V register(class_2960 id, V value) {
        // A repeated id or value overwrites the old mapping here, while Minecraft's registry
        // rejects duplicates.
        byId.put(id, value);
        ids.put(value, id);
        return value;
    }

    /** getId */
    public class_2960 method_10221(T value) {
        class_7923.bootstrap();
        return ids.get(value);
    }

    /** getOptionalValue */
    public Optional<T> method_17966(class_2960 id) {
        class_7923.bootstrap();
        return Optional.ofNullable(id == null ? null : byId.get(id));
    }

    /** getIds */
    public Set<class_2960> method_10235() {
        class_7923.bootstrap();
        return Collections.unmodifiableSet(new LinkedHashSet<>(byId.keySet()));
    }
}
