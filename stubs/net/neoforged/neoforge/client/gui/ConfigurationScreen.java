// Stand-in for NeoForge's ConfigurationScreen (no game window here): lists the entries of the
// container's registered specs, each with its key, comment and current value.
package net.neoforged.neoforge.client.gui;

import net.minecraft.client.gui.screens.Screen;
import net.neoforged.fml.ModContainer;
import net.neoforged.neoforge.common.ModConfigSpec;

public class ConfigurationScreen extends Screen {
    private final StringBuilder entries = new StringBuilder();

    public ConfigurationScreen(ModContainer container, Screen parent) {
        super(container.getModId() + " configuration");
        container.getConfigs().forEach((type, spec) -> {
            entries.append("\n[").append(type).append("]");
            for (ModConfigSpec.ConfigValue<?> value : spec.getValues())
                entries.append("\n  ").append(value.key).append(" = ").append(value.get()).append("  # ").append(value.comment);
        });
    }

    @Override
    public String toString() {
        return title + entries;
    }
}
