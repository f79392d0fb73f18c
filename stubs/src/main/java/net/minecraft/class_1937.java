/*
 * Stand-in for Minecraft's World (intermediary class_1937): block states (air where unset), block
 * entities, entities by id, map states, game time and a block raycast. Every position counts as
 * loaded. Not Minecraft's code.
 */
package net.minecraft;

import java.util.HashMap;
import java.util.Map;

public class class_1937 {
    /** The world's registry access; the stand-in has nothing to look up in it. */
    public static final class RegistryAccess {
        private RegistryAccess() {}
    }

    private static final RegistryAccess REGISTRY_ACCESS = new RegistryAccess();

    private final class_5321<class_1937> key;
    private final Map<class_2338, class_2680> blocks = new HashMap<>();
    private final Map<class_2338, class_2586> blockEntities = new HashMap<>();
    private final Map<Integer, class_1297> entities = new HashMap<>();
    private final Map<Integer, class_22> maps = new HashMap<>();
    private long time;

    public class_1937(String dimension) {
        this.key = new class_5321<>(class_2960.of("minecraft:dimension"), class_2960.of(dimension));
    }

    /** getBlockState */
    public class_2680 method_8320(class_2338 pos) {
        class_2680 state = blocks.get(pos);
        return state != null ? state : class_2246.field_10124.getDefaultState();
    }

    /** Host-side: sets a block; air or another block also drops the old block entity. */
    public void setBlockState(class_2338 pos, class_2680 state) {
        // Drops the block entity even when the same block is set again, unlike Minecraft, which
        // keeps it as long as the block stays the same.
        blockEntities.remove(pos);
        if (state.method_26204() == class_2246.field_10124) blocks.remove(pos);
        else blocks.put(pos, state);
    }

    /** getBlockEntity */
    public class_2586 method_8321(class_2338 pos) {
        return blockEntities.get(pos);
    }

    public void addBlockEntity(class_2338 pos, class_2586 blockEntity) {
        blockEntities.put(pos, blockEntity);
    }

    /** getEntityById */
    public class_1297 method_8469(int id) {
        return entities.get(id);
    }

    public void addEntity(class_1297 entity) {
        entities.put(entity.method_5628(), entity);
        entity.world = this;
    }

    public void removeEntity(int id) {
        entities.remove(id);
    }

    public class_22 getMapState(class_9209 id) {
        return maps.get(id.id());
    }

    public void putMapState(int id, class_22 state) {
        maps.put(id, state);
    }

    public void removeMapState(int id) {
        maps.remove(id);
    }

    /** Game time in ticks. */
    public long method_75260() {
        return time;
    }

    void tickTime() {
        time++;
    }

    /** getRegistryKey */
    public class_5321<class_1937> method_27983() {
        return key;
    }

    /** isChunkLoaded */
    public boolean method_22340(class_2338 pos) {
        return true;
    }

    /** getRegistryManager */
    public RegistryAccess method_30349() {
        return REGISTRY_ACCESS;
    }

    /** raycast: the first non-air block along the segment, else a miss at its end */
    public class_3965 method_17742(class_3959 context) {
        // Every stored block counts as a full cube, and only the context's start and end are used,
        // unlike Minecraft, which tests each block's shape and the context's options.
        class_243 s = context.start;
        class_243 d = context.end.method_1020(s);
        int x = (int) Math.floor(s.field_1352);
        int y = (int) Math.floor(s.field_1351);
        int z = (int) Math.floor(s.field_1350);
        int stepX = (int) Math.signum(d.field_1352);
        int stepY = (int) Math.signum(d.field_1351);
        int stepZ = (int) Math.signum(d.field_1350);
        double deltaX = stepX == 0 ? Double.POSITIVE_INFINITY : Math.abs(1.0 / d.field_1352);
        double deltaY = stepY == 0 ? Double.POSITIVE_INFINITY : Math.abs(1.0 / d.field_1351);
        double deltaZ = stepZ == 0 ? Double.POSITIVE_INFINITY : Math.abs(1.0 / d.field_1350);
        double maxX = boundary(s.field_1352, x, stepX) * deltaX;
        double maxY = boundary(s.field_1351, y, stepY) * deltaY;
        double maxZ = boundary(s.field_1350, z, stepZ) * deltaZ;
        double t = 0;
        class_2350 face = class_2350.field_11036;
        while (t <= 1.0) {
            class_2338 pos = new class_2338(x, y, z);
            if (blocks.containsKey(pos)) return new class_3965(s.method_1019(d.method_1021(t)), face, pos, false);
            if (maxX <= maxY && maxX <= maxZ) {
                t = maxX;
                maxX += deltaX;
                x += stepX;
                face = stepX > 0 ? class_2350.field_11039 : class_2350.field_11034;
            } else if (maxY <= maxZ) {
                t = maxY;
                maxY += deltaY;
                y += stepY;
                face = stepY > 0 ? class_2350.field_11033 : class_2350.field_11036;
            } else {
                t = maxZ;
                maxZ += deltaZ;
                z += stepZ;
                face = stepZ > 0 ? class_2350.field_11043 : class_2350.field_11035;
            }
        }
        class_243 e = context.end;
        // The miss takes the face of the last cell crossed, while Minecraft's miss takes the side
        // facing from the end back toward the start.
        return class_3965.createMissed(e, face, new class_2338((int) Math.floor(e.field_1352),
                (int) Math.floor(e.field_1351), (int) Math.floor(e.field_1350)));
    }

    private static double boundary(double start, int cell, int step) {
        if (step > 0) return cell + 1 - start;
        if (step < 0) return start - cell;
        return 1;
    }
}
