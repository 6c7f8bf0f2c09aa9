// Stand-in for the weather mod's wind engine (the weather mod is not rebuilt here): no weather is
// simulated, so the wind is the one that the level holds.
package dev.protomanly.pmweather.weather;

import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

public class WindEngine {
    public static Vec3 getWind(Vec3 pos, Level level, boolean ignoreStorms, boolean ignoreTornadoes, boolean ignoreTerrain) {
        return level.wind;
    }
}
