/*
 * Defines the radar's settings as NeoForge config values on one shared builder, then builds them
 * into SPEC; static fields initialize top to bottom, so each define runs before the build.
 */
package net.melbefen.radar;

import net.neoforged.neoforge.common.ModConfigSpec;

public class Config {
    private static final ModConfigSpec.Builder BUILDER = new ModConfigSpec.Builder();

    public static final ModConfigSpec.BooleanValue CIRCLE_RADAR_ENABLED = BUILDER
            .comment("Enable modded radar rendering")
            .define("circleRadarEnabled",true);
    public static final ModConfigSpec.BooleanValue LIGHTNING_OVERLAY_ENABLED = BUILDER
            .comment("Enable lightning overlay")
            .define("lightningOverlayEnabled",true);
    public static final ModConfigSpec.IntValue LIGHTNING_STRIKE_TIME = BUILDER
            .comment("How long it takes for lightning to disappear")
            .defineInRange("lightningStrikeTime", 3,1,30);

    public static final ModConfigSpec.IntValue RANGE_DEGRADATION_STRENGTH = BUILDER
            .comment("Controls how much radar signals degrade with distance")
            .defineInRange("rangeDegradationStrength", 2, 0, 10);

    public static final ModConfigSpec.BooleanValue STORM_ICONS_ENABLED = BUILDER
            .comment("Enable storm hazard icons on radar")
            .define("stormIconsEnabled", true);

    /**
     * This must stay below every define, or later values would be left out of the built spec.
     */
    public static final ModConfigSpec SPEC = BUILDER.build();
}
