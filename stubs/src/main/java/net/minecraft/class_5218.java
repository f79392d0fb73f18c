/*
 * Stand-in for Minecraft's WorldSavePath (intermediary class_5218): only the save's root folder.
 * Not Minecraft's code.
 */
package net.minecraft;

public final class class_5218 {
    /** ROOT */
    public static final class_5218 field_24188 = new class_5218(".");

    final String relativePath;

    private class_5218(String relativePath) {
        this.relativePath = relativePath;
    }
}
