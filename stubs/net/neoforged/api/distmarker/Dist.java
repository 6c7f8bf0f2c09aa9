// Stand-in for NeoForge's Dist (the loader is not rebuilt here).
package net.neoforged.api.distmarker;

public enum Dist {
    CLIENT
}
