// Stand-in for the radar API's lightning event (the radar API is not rebuilt here): posted on the game
// bus for each strike.
package net.nullved.pmweatherapi.client.event;

import dev.protomanly.pmweather.weather.Lightning;

import net.neoforged.bus.api.Event;

public class LightningEvent extends Event {
    private final Lightning lightning;

    public LightningEvent(Lightning lightning) {
        this.lightning = lightning;
    }

    public Lightning getLightning() {
        return lightning;
    }
}
