// Stand-in for the weather mod's client settings (the weather mod is not rebuilt here).
package dev.protomanly.pmweather.config;

public class ClientConfig {
    public static int radarResolution = 100;
    public static boolean radarDebugging = false;
}
