/*
 * Stand-in for Minecraft's ClientPlayerEntity (intermediary class_746): the local player, with a
 * 36-slot inventory and a record of the chat and action-bar messages it was shown. Not Minecraft's
 * code.
 */
package net.minecraft;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class class_746 extends class_1297 {
    /** A message the player was shown; overlay means the action bar. */
    public record Message(class_2561 text, boolean overlay) {}

    /**
     * Only the 36 main slots, while Minecraft's player inventory also holds armor and offhand
     * slots.
     */
    public final List<class_1799> inventory = new ArrayList<>(Collections.nCopies(36, class_1799.field_8037));
    private final List<Message> messages = new ArrayList<>();
    public boolean sneaking;

    @Override
    protected double eyeHeight() {
        return 1.62;
    }

    public List<Message> messages() {
        return messages;
    }

    /** sendMessage */
    public void method_7353(class_2561 message, boolean overlay) {
        messages.add(new Message(message, overlay));
    }

    /** isSneaking */
    public boolean method_5715() {
        return sneaking;
    }

    /** closeHandledScreen: tells the server, then closes the screen */
    public void method_7346() {
        class_310 client = class_310.method_1551();
        if (client.server() != null) client.server().closeContainer();
        client.method_1507(null);
    }
}
