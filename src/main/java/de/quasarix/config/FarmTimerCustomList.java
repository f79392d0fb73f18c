/*
 * Named set of ore prices and custom item prices for the farm timer; a null name becomes "Liste".
 */
package de.quasarix.config;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

@Environment(EnvType.CLIENT)
public class FarmTimerCustomList {
    /**
     * A random UUID for each instance, so lists that share a name are still told apart by id.
     */
    public String id = UUID.randomUUID().toString();
    public String name = "Liste";

    public Map<String, Double> orePrices = new HashMap<>();
    public List<FarmTimerCustomItem> items = new ArrayList<>();

    public FarmTimerCustomList() {}

    public FarmTimerCustomList(String name) {
        this.name = name == null ? "Liste" : name;
    }
}
