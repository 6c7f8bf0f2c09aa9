// Stand-in for the weather mod's radar block entity (the weather mod is not rebuilt here): the storms
// and maps it scans, keyed by cell as (x + r + 1) + (z + r + 1) * (2r + 1) for resolution r, its tick
// count and its current radar mode.
package dev.protomanly.pmweather.block.entity;

import dev.protomanly.pmweather.weather.Storm;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.nullved.pmweatherapi.radar.RadarMode;

public class RadarBlockEntity extends BlockEntity {
    public final List<Storm> storms = new ArrayList<>();
    public final Map<Long, Float> reflectivityMap = new HashMap<>();
    public final Map<Long, Float> velocityMap = new HashMap<>();
    public final Map<Long, Float> temperatureMap = new HashMap<>();
    public long tickCount;
    public RadarMode radarMode = RadarMode.REFLECTIVITY;

    public RadarBlockEntity(Level level, BlockPos pos) {
        super(level, pos);
    }
}
