// Stand-in for the weather mod's main class (the weather mod is not rebuilt here).
package dev.protomanly.pmweather;

import java.util.Random;

public class PMWeather {
    public static Random RANDOM = new Random();
}
