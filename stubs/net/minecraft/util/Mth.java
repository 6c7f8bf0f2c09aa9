// Stand-in for Minecraft's Mth (the game is not rebuilt here).
package net.minecraft.util;

public class Mth {
    public static float clamp(float value, float min, float max) {
        return value < min ? min : Math.min(value, max);
    }
}
