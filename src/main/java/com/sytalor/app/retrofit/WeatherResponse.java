/*
 * The temperature sits in main.temp, and the text sits in the first element of the weather list.
 */
package com.sytalor.app.retrofit;

import java.util.List;

/**
 * Answer of the weather service: {"main":{"temp":21.6},"weather":[{"description":"light rain"}]}.
 */
public class WeatherResponse {

    private Main main;
    /**
     * Either value can be null or empty if the service leaves it out, so callers must check before
     * indexing.
     */
    private List<Weather> weather;

    public Main getMain() {
        return main;
    }

    public List<Weather> getWeather() {
        return weather;
    }

    public static class Main {

        /**
         * Degrees Celsius, because Retrofit.getWeather asks for metric units.
         */
        private Double temp;

        public Double getTemp() {
            return temp;
        }
    }

    public static class Weather {

        private String description;

        public String getDescription() {
            return description;
        }
    }
}
