// Stand-in for NeoForge's @OnlyIn (the loader is not rebuilt here): only a marker; nothing strips classes.
package net.neoforged.api.distmarker;

public @interface OnlyIn {
    Dist value();
}
