/*
 * Stand-in for Minecraft's DataComponentTypes (intermediary class_9334): the component types the
 * mod reads, plus the custom name.
 */
package net.minecraft;

public final class class_9334 {
    private class_9334() {}

    /** A data component type. */
    public static final class ComponentType<T> {
        /**
         * Only a name, printed by toString; Minecraft's component types are a separate type that
         * also carries codecs.
         */
        private final String name;

        ComponentType(String name) {
            this.name = name;
        }

        @Override
        public String toString() {
            return name;
        }
    }

    /** CUSTOM_NAME */
    public static final ComponentType<class_2561> CUSTOM_NAME = new ComponentType<>("custom_name");
    /** CUSTOM_DATA */
    public static final ComponentType<class_9279> field_49628 = new ComponentType<>("custom_data");
    /** MAP_ID */
    public static final ComponentType<class_9209> field_49646 = new ComponentType<>("map_id");
    /** BUNDLE_CONTENTS */
    public static final ComponentType<class_9276> field_49650 = new ComponentType<>("bundle_contents");
    /** FOOD */
    public static final ComponentType<class_4174> field_50075 = new ComponentType<>("food");
}
