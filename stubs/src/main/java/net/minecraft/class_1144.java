/*
 * Stand-in for Minecraft's SoundManager (intermediary class_1144): records every sound it plays.
 */
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

public class class_1144 {
    private final List<class_1113> played = new ArrayList<>();

    /** Host-side: the sounds played so far, in order. */
    public List<class_1113> played() {
        return played;
    }

    /** play */
    public class_1140.class_11518 method_4873(class_1113 sound) {
        played.add(sound);
        // Always STARTED; Minecraft's can fail to start.
        return class_1140.class_11518.STARTED;
    }
}
