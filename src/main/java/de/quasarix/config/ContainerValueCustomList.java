/*
 * Named set of ore prices and custom item prices; a null name falls back to "Liste".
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
public class ContainerValueCustomList {
    /**
     * A random UUID for each instance, so two lists with the same name still have different ids.
     */
    public String id = UUID.randomUUID().toString();
    public String name = "Liste";

    public Map<String, Double> orePrices = new HashMap<>();
    public List<ContainerValueCustomItem> items = new ArrayList<>();

    public ContainerValueCustomList() {}

    public ContainerValueCustomList(String name) {
        this.name = name == null ? "Liste" : name;
    }
}
