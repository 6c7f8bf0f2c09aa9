// Stand-in for NeoForge's ModConfig (the loader is not rebuilt here).
package net.neoforged.fml.config;

public class ModConfig {
    public enum Type {
        CLIENT
    }
}
