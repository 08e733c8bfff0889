/*
 * Holds the loaded city in static collections that the screens read directly, and fills them from
 * JSON text. load first empties each collection and the JsonCityData arrays. Given a city, it then
 * copies the titles, the decoded banner and image bitmaps, the lines, four share links and the
 * point arrays, then the experiences and each route that can be parsed. getMap can also be called
 * on its own to read a line table from any city JSON. Because the state is static and shared, a
 * reload replaces it in place, and readers see the new data on their next access.
 */
package com.taltaro.cityss;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;

import com.taltaro.cityss.lineasjson.Convert_lineasjson2lineas;
import com.taltaro.cityss.lineasjson.JsonCityData;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.TreeMap;

import model.Trazado;

/**
 * The stored city as the screens read it, filled by load from the downloaded JSON.
 */
public abstract class CityData {

    /**
     * One line's entry from the city JSON: the "descargable" flag and the colour used when drawing
     * it.
     */
    public static class RouteInfo {
        public final boolean downloadable;
        /** The line's colour, "#RRGGBB". */
        public final String color;

        RouteInfo(boolean downloadable, String color) {
            this.downloadable = downloadable;
            this.color = color;
        }
    }

    /** The city's title by language code. */
    public static final HashMap<String, String> titles = new HashMap<>();
    /**
     * Decoded banner bitmaps by their JSON key; an image that couldn't be decoded is absent, so a
     * lookup can return null.
     */
    public static final HashMap<String, Bitmap> banners = new HashMap<>();
    /**
     * Decoded images by their JSON key, filled the same way as banners.
     */
    public static final HashMap<String, Bitmap> images = new HashMap<>();
    /**
     * Each experience object in the order of the experiences array; a position in this list is the
     * index the experience screens pass around.
     */
    public static final ArrayList<JSONObject> experiences = new ArrayList<>();
    /** The city's lines in the order of its JSON. */
    public static final LinkedHashMap<String, RouteInfo> routes = new LinkedHashMap<>();
    /** The downloaded routes by line. */
    public static final TreeMap<String, Trazado> trazados = new TreeMap<>();
    /**
     * Up to four links, read by position from the city's "enlaces" array; a missing array or
     * position gives an empty string.
     */
    public static String shareLink1 = "";
    public static String shareLink2 = "";
    public static String shareLink3 = "";
    public static String shareLink4 = "";

    /**
     * The lines under key in the city JSON, {id: {color, descargable}}, or null when the JSON or
     * the key can't be read.
     */
    public static LinkedHashMap<String, RouteInfo> getMap(String json, String key) {
        // Any JSONException or NullPointerException while reading becomes a null result, so
        // callers only need to test for null.
        try {
            JSONObject lineas = new JSONObject(json).getJSONObject(key);
            LinkedHashMap<String, RouteInfo> map = new LinkedHashMap<>();
            Iterator<String> ids = lineas.keys();
            while (ids.hasNext()) {
                String id = ids.next();
                JSONObject linea = lineas.getJSONObject(id);
                // A line without "descargable" counts as false, and one without "color" gets
                // black; for example {"L1": {"color": "#FF0000"}} gives L1 → (false, "#FF0000").
                map.put(id, new RouteInfo(linea.optBoolean("descargable"), linea.optString("color", "#000000")));
            }
            return map;
        } catch (JSONException | NullPointerException e) {
            return null;
        }
    }

    /**
     * Replaces everything with the given city, its experiences and its routes' JSON by line. A
     * null city leaves all empty.
     */
    static void load(String cityJson, String experiencesJson, Map<String, String> routeJson) throws JSONException {
        // Clearing first keeps the previous city's entries out of the new one's; a JSONException
        // thrown later leaves the collections partly filled.
        titles.clear();
        banners.clear();
        images.clear();
        experiences.clear();
        routes.clear();
        trazados.clear();
        // The point arrays are nulled as well, so JsonCityData.getParada finds nothing until a
        // city sets them again.
        JsonCityData.PuntosInteres = null;
        JsonCityData.Promociones = null;
        JsonCityData.Paradas = null;
        // With no stored city, routeJson is not read at all.
        if (cityJson == null)
            return;

        JSONObject city = new JSONObject(cityJson);
        JSONObject titulos = city.optJSONObject("titulos");
        // A missing "titulos" object gives a null iterator, and the loop runs zero times.
        for (Iterator<String> it = titulos == null ? null : titulos.keys(); it != null && it.hasNext(); ) {
            String lang = it.next();
            titles.put(lang, titulos.getString(lang));
        }
        decodeImages(city.optJSONObject("banners"), banners);
        decodeImages(city.optJSONObject("imagenes"), images);
        // getMap parses cityJson a second time; a null result (no readable "lineas" object) leaves
        // routes empty while the rest still loads.
        LinkedHashMap<String, RouteInfo> lineas = getMap(cityJson, "lineas");
        if (lineas != null)
            routes.putAll(lineas);

        JSONArray enlaces = city.optJSONArray("enlaces");
        // For example ["a", "b"] gives shareLink1 "a" and shareLink2 "b", while shareLink3 and
        // shareLink4 get "".
        shareLink1 = enlaces == null ? "" : enlaces.optString(0);
        shareLink2 = enlaces == null ? "" : enlaces.optString(1);
        shareLink3 = enlaces == null ? "" : enlaces.optString(2);
        shareLink4 = enlaces == null ? "" : enlaces.optString(3);

        JsonCityData.PuntosInteres = city.optJSONArray("puntosInteres");
        JsonCityData.Promociones = city.optJSONArray("promociones");
        JsonCityData.Paradas = city.optJSONArray("paradas");

        // Null experiences text, or an object without an "experiencias" array, gives no
        // experiences; malformed text throws out of load.
        JSONArray experiencias = experiencesJson == null ? null : new JSONObject(experiencesJson).optJSONArray("experiencias");
        for (int i = 0; experiencias != null && i < experiencias.length(); i++)
            experiences.add(experiencias.getJSONObject(i));

        // Each route is parsed separately, and one that Json2Trazado rejects is skipped, so
        // trazados can hold fewer lines than routeJson.
        for (Map.Entry<String, String> route : routeJson.entrySet()) {
            Trazado trazado = Convert_lineasjson2lineas.Json2Trazado(route.getValue());
            if (trazado != null)
                trazados.put(route.getKey(), trazado);
        }
    }

    /** Decodes each {name: base64 PNG} into target; unreadable images are left out. */
    private static void decodeImages(JSONObject encoded, HashMap<String, Bitmap> target) {
        // A missing object gives no iterations; bytes that BitmapFactory can't decode give a null
        // bitmap, and that entry is skipped.
        for (Iterator<String> it = encoded == null ? null : encoded.keys(); it != null && it.hasNext(); ) {
            String name = it.next();
            byte[] png = Base64.decode(encoded.optString(name), Base64.DEFAULT);
            Bitmap bitmap = BitmapFactory.decodeByteArray(png, 0, png.length);
            if (bitmap != null)
                target.put(name, bitmap);
        }
    }
}
