// Stand-in for the weather mod's lightning strike (the weather mod is not rebuilt here).
package dev.protomanly.pmweather.weather;

import net.minecraft.world.phys.Vec3;

public class Lightning {
    public final Vec3 position;

    public Lightning(Vec3 position) {
        this.position = position;
    }
}
