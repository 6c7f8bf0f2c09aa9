// Stand-in for the weather mod's server settings (the weather mod is not rebuilt here).
package dev.protomanly.pmweather.config;

public class ServerConfig {
    public static double stormSize = 400;
}
