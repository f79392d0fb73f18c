/*
 * Maps a coal item to a tier of three multipliers, either by searching the stack's lowercased
 * display name for fixed German names or by a tier key such as "3" or "TIER_3". Both methods
 * return the same five triples for tiers 1 to 5, and null when nothing matches. Names are checked
 * from tier 1 upward, so the first name found wins.
 */
package de.quasarix.feature.furnace;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1799;

@Environment(EnvType.CLIENT)
public final class CustomFuelTierResolver {
    private CustomFuelTierResolver() {}

    @Environment(EnvType.CLIENT)
    public record Tier(double burnMult, double speedMult, double amountMult) {}

    public static Tier resolve(class_1799 stack) {
        // A null or empty stack has no tier.
        if (stack == null || stack.method_7960()) return null;

        String name = stack.method_7964().getString();
        if (name == null) return null;
        // Lowercasing lets the checks below match the name in any capitalization.
        name = name.toLowerCase();

        // Tier 1: Verstärkte Kohle
        if (name.contains("verstärkte kohle") || name.contains("verstaerkte kohle")) {
            return new Tier(1.5, 1.2, 1.1);
        }

        // Tier 2: Verbesserte Kohle
        if (name.contains("verbesserte kohle")) {
            return new Tier(2.0, 1.4, 1.2);
        }

        // Tier 3: Angereicherte Kohle
        if (name.contains("angereicherte kohle")) {
            return new Tier(2.5, 1.6, 1.3);
        }

        // Tier 4: Hochleistungs-Kohle
        if (name.contains("hochleistungs-kohle") || name.contains("hochleistungs kohle")) {
            return new Tier(4.0, 2.5, 2.0);
        }

        // Tier 5: Ultimative Fusions-Kohle
        if (name.contains("ultimative fusions-kohle") || name.contains("ultimative fusions kohle")) {
            return new Tier(5.0, 3.5, 3.0);
        }

        return null;
    }
    /**
     * Same triples as resolve, selected by number instead of item name.
     */
    public static Tier resolveTierKey(String tierKey) {
        if (tierKey == null || tierKey.isBlank()) return null;
        // Example: " tier_4 " is trimmed and uppercased to "TIER_4", the prefix is then dropped to
        // give "4", and the result is (4.0, 2.5, 2.0).
        String k = tierKey.trim().toUpperCase();
        if (k.startsWith("TIER_")) k = k.substring("TIER_".length());

        // Anything but "1" to "5" after prefix removal, such as "0" or "TIER_6", yields null.
        return switch (k) {
            case "1" -> new Tier(1.5, 1.2, 1.1);
            case "2" -> new Tier(2.0, 1.4, 1.2);
            case "3" -> new Tier(2.5, 1.6, 1.3);
            case "4" -> new Tier(4.0, 2.5, 2.0);
            case "5" -> new Tier(5.0, 3.5, 3.0);
            default -> null;
        };
    }

}
