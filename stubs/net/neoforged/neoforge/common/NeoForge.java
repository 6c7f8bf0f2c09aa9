// Stand-in for NeoForge's NeoForge class (the loader is not rebuilt here): its game event bus, a real
// bus from the event bus library.
package net.neoforged.neoforge.common;

import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.IEventBus;

public class NeoForge {
    public static final IEventBus EVENT_BUS = BusBuilder.builder().build();
}
