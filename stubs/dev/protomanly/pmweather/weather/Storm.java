// Stand-in for the weather mod's Storm (the weather mod is not rebuilt here; no storm is simulated).
package dev.protomanly.pmweather.weather;

import net.minecraft.world.phys.Vec3;

public class Storm {
    public final int stormType;
    public final int stage;
    public final Vec3 position;
    public final float width;
    public final int energy;
    public final int windspeed;

    public Storm(int stormType, int stage, Vec3 position, float width, int energy, int windspeed) {
        this.stormType = stormType;
        this.stage = stage;
        this.position = position;
        this.width = width;
        this.energy = energy;
        this.windspeed = windspeed;
    }

    /** A supercell (type 0) that has reached stage 3. */
    public boolean isTornadic() {
        return stormType == 0 && stage >= 3;
    }
}
