/*
 * Stand-in for Minecraft's ServerInfo (intermediary class_642): only the address of the server the
 * client joined. Not Minecraft's code.
 */
package net.minecraft;

public class class_642 {
    /** address */
    public String field_3761;

    public class_642(String address) {
        this.field_3761 = address;
    }
}
