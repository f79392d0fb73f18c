/*
 * Holds the latest quest overlay entries and the wall-clock time of the last update; update
 * replaces both together, and lastUpdateMs stays 0 until the first call.
 */
package de.quasarix.feature.quests;

import de.quasarix.network.QuestOverlayPayload;

import java.util.Collections;
import java.util.List;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

@Environment(EnvType.CLIENT)
public final class QuestOverlayData {

    private List<QuestOverlayPayload.Entry> entries = Collections.emptyList();
    private long lastUpdateMs = 0L;

    public List<QuestOverlayPayload.Entry> getEntries() {
        return entries;
    }

    public long getLastUpdateMs() {
        return lastUpdateMs;
    }

    public void update(List<QuestOverlayPayload.Entry> newEntries) {
        // Null becomes the empty list; otherwise List.copyOf takes an unmodifiable snapshot, so
        // later changes to the caller's list are not seen here, and a null element makes it throw.
        this.entries = newEntries == null ? Collections.emptyList() : List.copyOf(newEntries);
        this.lastUpdateMs = System.currentTimeMillis();
    }
}
