package com.telridex.tjxapp.base;

import com.telridex.tjxapp.mvp.model.City;

import java.util.ArrayList;

/**
 * State shared by the screens for the life of the process.
 */
public class Constants {

    /** The class mode: 1 Bluetooth bands, 2 the hub (saved as "currentMode" in the preferences). */
    public static int currentMode;

    /** The venue of the coach's current class. */
    public static String venueId;

    /** The region picker's data, loaded once: provinces, their cities, and the cities' areas. */
    public static ArrayList<City> PROVINCE;
    public static ArrayList<ArrayList<String>> CITIES;
    public static ArrayList<ArrayList<ArrayList<String>>> AREAS;
}
