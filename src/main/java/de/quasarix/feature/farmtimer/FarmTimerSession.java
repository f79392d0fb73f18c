/*
 * Data holder for one farm timer run, filled from JSON and written back by the history manager;
 * the three count maps start empty rather than null.
 */
package de.quasarix.feature.farmtimer;

import java.util.EnumMap;
import java.util.HashMap;
import java.util.Map;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

@Environment(EnvType.CLIENT)
public class FarmTimerSession {
    public long startedAtMs = 0L;
    public long activeDurationMs = 0L;

    public int configuredDurationSeconds = 0;
    public double minMoney = 0;

    public Map<FarmOreType, Integer> oresMined = new EnumMap<>(FarmOreType.class);
    public Map<FarmOreType, Integer> minDrops = new EnumMap<>(FarmOreType.class);
    public Map<String, Integer> customItems = new HashMap<>();
}
