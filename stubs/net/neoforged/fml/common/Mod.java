// Stand-in for NeoForge's @Mod (the loader is not rebuilt here): marks a mod's entry class.
package net.neoforged.fml.common;

public @interface Mod {
    String value();
}
