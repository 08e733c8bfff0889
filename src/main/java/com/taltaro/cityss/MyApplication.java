/*
 * Keeps the downloaded city text in a private SharedPreferences file and turns it into the shared
 * CityData state. onCreate opens the store, applies the saved language, then builds AppState and
 * reloads, so CityData is filled before any activity starts. saveCityData and saveRoutes write raw
 * JSON, which reload later reads back through CityData.load before it clears the marker cache. The
 * static store field is set only in onCreate, and both Preferences and saveRoutes read it.
 */
package com.taltaro.cityss;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import app.language.LocaleHelper;
import markers.MarkerLoader;
import model.Trazado;

/**
 * Keeps the downloaded city in SharedPreferences and loads it into CityData at every start.
 */
public class MyApplication extends Application {
    private static final String STORE = "city";
    private static final String CITY = "city_data";
    private static final String EXPERIENCES = "experiences_data";
    private static final String ROUTES = "routes_data";
    private static final String HELP_SHOWN = "help_shown";

    /**
     * The single state object, created in onCreate; screens reach the preferences and reload
     * through it.
     */
    public static AppState appState;
    /**
     * Must be set by onCreate before Preferences or saveRoutes are used.
     */
    private static SharedPreferences store;

    public static class Preferences {
        public boolean isHelpShown() {
            return store.getBoolean(HELP_SHOWN, false);
        }

        public void setHelpShown() {
            // commit writes synchronously, so the flag is stored before the caller goes on.
            store.edit().putBoolean(HELP_SHOWN, true).commit();
        }
    }

    public static class AppState {
        public final Preferences preferences = new Preferences();
        public boolean debugMode = false;

        /**
         * Loads the stored city into CityData and JsonCityData; the markers are built again from
         * it on their next use.
         */
        public void reload(Application application) {
            SharedPreferences stored = storeOf(application);
            HashMap<String, String> routeJson = new HashMap<>();
            try {
                // Routes are stored as one JSON object {line: routeJson}; a missing entry reads as
                // "{}" and gives an empty map.
                JSONObject routes = new JSONObject(stored.getString(ROUTES, "{}"));
                for (Iterator<String> it = routes.keys(); it.hasNext(); ) {
                    String line = it.next();
                    routeJson.put(line, routes.getString(line));
                }
                // An absent stored string is null, which load treats as no city; a JSONException
                // is logged, and CityData keeps whatever load had filled before the failure.
                CityData.load(stored.getString(CITY, null), stored.getString(EXPERIENCES, null), routeJson);
            } catch (JSONException e) {
                Log.e("cityidentity", "reload - " + e.getMessage());
            }
            // Runs even after a parse failure, so markers are rebuilt from whatever CityData now
            // holds.
            MarkerLoader.clearCache();
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        store = storeOf(this);
        LocaleHelper.applySavedLanguage(this);
        appState = new AppState();
        appState.reload(this);
    }

    private static SharedPreferences storeOf(Context context) {
        return context.getApplicationContext().getSharedPreferences(STORE, Context.MODE_PRIVATE);
    }

    public static void applyLanguage(String code, Application application) {
        LocaleHelper.saveLanguage(application, code);
        LocaleHelper.setLanguage(application, code, false);
    }

    /**
     * True once a city has been saved, even if its text later fails to parse.
     */
    public static boolean hasStoredData(Context context) {
        return storeOf(context).contains(CITY);
    }

    public static void saveCityData(String cityJson, String experiencesJson, Context context) {
        // Both texts go in one commit; a null value removes its key rather than storing null.
        storeOf(context).edit().putString(CITY, cityJson).putString(EXPERIENCES, experiencesJson).commit();
    }

    /**
     * Stores each downloaded route's JSON by line and keeps the parsed routes in CityData.
     */
    public static void saveRoutes(Map<String, String> routeJson, Map<String, Trazado> routes) {
        // new JSONObject(map) keeps each line's route as a string value, the form that reload
        // reads back with getString.
        store.edit().putString(ROUTES, new JSONObject(routeJson).toString()).commit();
        // Replaces the parsed routes in place, so the map shows them without parsing the stored
        // JSON again.
        CityData.trazados.clear();
        CityData.trazados.putAll(routes);
    }
}
