/*
 * Turns the city JSON arrays of points of interest, promotions and stops into MapPoint lists for
 * the map, and keeps a static cache of stop marker icons and per-route stop orderings. Each load
 * method reads its array afresh on every call. It picks the text for the device language, skips
 * entries that have no such text, and drops single entries whose coordinates don't parse.
 * getBitmap and getMarkersFor build the cache from the stops array on first use and then serve
 * from it until clearCache empties it, so stop data changed after the build is only seen after
 * clearCache.
 */
package markers;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;

import com.taltaro.cityss.CityData;
import com.taltaro.cityss.R;
import com.taltaro.cityss.lineasjson.JsonCityData;
import com.taltaro.cityss.util.ImageLoader;
import com.taltaro.cityss.util.ImageUtil;
import config.BuildFlags;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class MarkerLoader {

    /**
     * Keyed by "ABS" (stop id to icon entry), by route id (order in route to stop entry) and by
     * "X" plus route id (stop id to the same route entry); filled only by buildCache.
     */
    private static final HashMap<String, HashMap<Integer, MarkerEntry>> cache = new HashMap<>();

    /**
     * One cached marker: text is the route label, stopId the stop it belongs to, and icon may be
     * null.
     */
    public static class MarkerEntry {

        public final String text;

        /**
         * Private, so callers reach icons only through getBitmap.
         */
        private final Bitmap icon;

        public final String stopId;

        MarkerEntry(String text, Bitmap icon, String stopId) {
            this.text = text;
            this.icon = icon;
            this.stopId = stopId;
        }

        /**
         * Used when no icon could be built, and for route table entries.
         */
        MarkerEntry(String text, String stopId) {
            this.text = text;
            this.icon = null;
            this.stopId = stopId;
        }
    }

    /**
     * Returns an empty list on a null context or empty data, never null; each point's description
     * is the shared point-of-interest string resource.
     */
    static ArrayList<MapPoint> loadPois(Context context) {
        ArrayList<MapPoint> pois = new ArrayList<>();

        if (context == null)
            return pois;

        // A JSONException anywhere aborts the whole loop, and the points built so far are still
        // returned.
        try {
            JSONArray markerDataArray = JsonCityData.PuntosInteres;

            if (markerDataArray == null || markerDataArray.length() == 0)
                return pois;

            // Only the language code is used, e.g. "es" for a Spanish locale, to choose among the
            // "txt" entries.
            String defIdioma = Locale.getDefault().getLanguage();
            String defDescripcion = context.getString(R.string.puntointeres);

            for (int i = 0; i < markerDataArray.length(); i++) {
                JSONObject poi = markerDataArray.getJSONObject(i);

                JSONArray txt_idiomas = poi.getJSONArray("txt");
                JSONArray idiomasDefecto = JsonCityData.getTextosIdioma(txt_idiomas, defIdioma);

                // Points with no text for this language are left off the map entirely.
                if (null == idiomasDefecto)
                    continue;

                String srcImg = poi.getString("img");

                Bitmap bmp = null;
                // A bitmap preloaded under the "img" name wins; otherwise the name is resolved as
                // a drawable resource id below.
                if (!CityData.images.isEmpty())
                    bmp = CityData.images.get(srcImg);

                if (BuildFlags.debugLogging)
                    Log.e("cityss", "MarcadorData No encuentra la imagen id " + srcImg + " " + idiomasDefecto.getString(0));

                if (bmp == null) {
                    try {
                        //Cargar icono por defecto
                        int resource = ImageUtil.getResourceId(srcImg, context);

                        // lon and lat arrive as strings; a value that won't parse throws
                        // NumberFormatException, which skips only this point.
                        MapPoint m = new MapPoint(poi.getString("id"), idiomasDefecto.getString(0), defDescripcion, Double.parseDouble(poi.getString("lon")), Double.parseDouble(poi.getString("lat")), resource);

                        pois.add(m);
                    } catch (NumberFormatException nfe) {

                        System.out.println("parse value is not valid : " + nfe);

                        if (BuildFlags.debugLogging)
                            Log.e("cityss", "MarcadorData No encuentra la imagen id " + srcImg);
                    }
                } else {
                    try {
                        MapPoint m = new MapPoint(poi.getString("id"), idiomasDefecto.getString(0), defDescripcion, Double.parseDouble(poi.getString("lon")), Double.parseDouble(poi.getString("lat")), bmp, MapPoint.MapPointType.PuntoInteres, context);

                        pois.add(m);
                    } catch (NumberFormatException nfe) {

                        System.out.println("parse value is not valid : " + nfe);

                        if (BuildFlags.debugLogging)
                            Log.e("cityss", "MarcadorData No encuentra la imagen id " + srcImg);
                    }
                }

            }

        } catch (JSONException je) {
            //Excepción al crear la lista JSON
            Log.e("Exception", je.getMessage() != null ? je.getMessage() : "");
        }

        return pois;

    }


    /**
     * Works like loadPois, except that the description is the second localized text rather than a
     * fixed string.
     */
    static ArrayList<MapPoint> loadPromotions(Context context) {
        ArrayList<MapPoint> promos = new ArrayList<>();
        if (context == null)
            return promos;
        try {

            JSONArray promoArray = JsonCityData.Promociones;
            if (promoArray == null || promoArray.length() < 1)
                return promos;

            String idioma = Locale.getDefault().getLanguage();

            for (int i = 0; i < promoArray.length(); i++) {
                JSONObject promo = promoArray.getJSONObject(i);

                JSONArray txt_idiomas = promo.getJSONArray("txt");

                JSONArray idiomasDefecto = JsonCityData.getTextosIdioma(txt_idiomas, idioma);
                if (null == idiomasDefecto)
                    continue;

                String srcImg = promo.getString("img");

                Bitmap bmp = null;
                if (!CityData.images.isEmpty())
                    bmp = CityData.images.get(srcImg);


                try {

                    MapPoint m;
                    if (bmp == null) {
                        //Cargar icono por defecto
                        int resource = ImageUtil.getResourceId(srcImg, context);
                        // Index 1 of the localized texts is read here, so a text array with a
                        // single entry raises JSONException and ends the whole load.
                        m = new MapPoint(promo.getString("id"), idiomasDefecto.getString(0), idiomasDefecto.getString(1), Double.parseDouble(promo.getString("lon")), Double.parseDouble(promo.getString("lat")), resource);
                    } else {
                        m = new MapPoint(promo.getString("id"), idiomasDefecto.getString(0), idiomasDefecto.getString(1), Double.parseDouble(promo.getString("lon")), Double.parseDouble(promo.getString("lat")), bmp, MapPoint.MapPointType.Promocion, context);
                    }

                    promos.add(m);
                } catch (NumberFormatException nfe) {
                    System.out.println("parse value is not valid : " + nfe);
                }

            }


        } catch (JSONException je) {
            Log.e("Exception", je.getMessage() != null ? je.getMessage() : "");
        }

        return promos;
    }


    /**
     * Stop markers take icons from ImageLoader rather than CityData.images, and their description
     * is always empty.
     */
    static ArrayList<MapPoint> loadStops(Context context) {
        ArrayList<MapPoint> stops = new ArrayList<>();

        if (context == null)
            return stops;

        try {

            JSONArray markerDataArray = JsonCityData.Paradas;
            if (markerDataArray == null || markerDataArray.length() == 0)
                return stops;

            String idioma = Locale.getDefault().getLanguage();

            for (int i = 0; i < markerDataArray.length(); i++) {
                Bitmap stopIconBitmap;

                JSONObject marker = markerDataArray.getJSONObject(i);

                JSONArray txt_idiomas = marker.getJSONArray("txt");

                JSONArray idiomasDefecto = JsonCityData.getTextosIdioma(txt_idiomas, idioma);
                if (null == idiomasDefecto)
                    continue;

                // "pc" lists the routes through this stop, each as [route id, order, text]; its
                // absence raises JSONException and ends the load.
                JSONArray rutas = marker.getJSONArray("pc");
                String srcImg = marker.getString("img").toLowerCase();
                String color = null;
                String linea = null;
                // Only a stop served by exactly one route gets a colored, labeled icon; with two
                // or more routes linea and color stay null.
                if (rutas.length() == 1) {
                    //Obtener el color del icono
                    JSONArray ritem = rutas.getJSONArray(0);
                    // Needs all three items, and the route id must be known in CityData.routes;
                    // otherwise the icon is built without label or color.
                    if (ritem.length() > 2) {
                        LinkedHashMap<String, CityData.RouteInfo> all_rutas = CityData.routes;
                        if (!all_rutas.isEmpty()) {
                            CityData.RouteInfo routeInfo = all_rutas.get(ritem.getString(0));
                            if (routeInfo != null) {
                                color = routeInfo.color;
                                linea = ritem.getString(2);
                            }
                        }
                    }

                    stopIconBitmap = ImageLoader.getInstance().getIcon(context, srcImg, linea, color);
                } else {
                    stopIconBitmap = ImageLoader.getInstance().getIcon(context, srcImg, null, null);
                }

                try {
                    MapPoint m = new MapPoint(marker.getString("id"), idiomasDefecto.getString(0), "", Double.parseDouble(marker.getString("lon")), Double.parseDouble(marker.getString("lat")), stopIconBitmap, MapPoint.MapPointType.Parada, context);
                    stops.add(m);
                } catch (NumberFormatException nfe) {
                    System.out.println("parse value is not valid : " + nfe);
                }
            }

        } catch (JSONException je) {
            //Excepción al crear la lista JSON
            Log.e("Exception", je.getMessage() != null ? je.getMessage() : "");
        }


        return stops;
    }

    /**
     * Returns the cached icon for a numeric stop id, or null if the build failed, the stop has no
     * "ABS" entry or no icon could be made.
     */
    public static Bitmap getBitmap(Context context, int id) {
        if (cache.isEmpty()) {
            try {
                buildCache(context);
            } catch (JSONException je) {
                Log.e("Exception", je.getMessage() != null ? je.getMessage() : "");
                return null;
            }
        }

        // "ABS" is created first in buildCache, so it exists whenever the cache is non-empty.
        HashMap<Integer, MarkerEntry> datos_global = cache.get("ABS");
        if (datos_global == null)
            return null;

        MarkerEntry entry = datos_global.get(id);
        if (entry == null)
            return null;

        return entry.icon;
    }

    /**
     * Returns the live cached map for "ABS", a route id or "X" plus a route id, or null for an
     * unknown key; changes to it alter the cache.
     */
    public static HashMap<Integer, MarkerEntry> getMarkersFor(Context context, String id) {
        if (cache.isEmpty()) {
            try {
                buildCache(context);
            } catch (JSONException je) {
                Log.e("Exception", je.getMessage() != null ? je.getMessage() : "");
                return null;
            }
        }

        return cache.get(id);
    }

    /**
     * Fills the cache in one pass over the stops; a JSONException part-way leaves the partial
     * cache in place, and since it is then non-empty it isn't rebuilt until clearCache.
     */
    private static void buildCache(Context context) throws JSONException {

        // Guards against building twice, because the callers check emptiness before calling.
        if (!cache.isEmpty()) {
            return;
        }

        String idStop, srcImg;
        JSONArray rutas;

        //Inicializar el array para el mapa general
        cache.put("ABS", new HashMap<Integer, MarkerEntry>());
        HashMap<Integer, MarkerEntry> datos_global = cache.get("ABS");

        JSONArray markerDataArray = JsonCityData.Paradas;
        // With no stop data the cache holds only an empty "ABS" map, which still counts as built.
        if (markerDataArray == null) {
            return;
        }

        for (int i = 0; i < markerDataArray.length(); i++) {
            JSONObject oparada = markerDataArray.getJSONObject(i);
            MarkerEntry entry;
            String color = null;
            String linea = null;

            idStop = oparada.getString("id");
            // Stops without routes get no entry in any table, not even "ABS".
            if (!oparada.has("pc")) {
                continue;
            }

            rutas = oparada.getJSONArray("pc");

            // Same single-route color and label rule as loadStops, so the cached icon matches the
            // stop marker.
            if (rutas.length() == 1) {
                JSONArray ritem = rutas.getJSONArray(0);
                if (ritem.length() > 2) {
                    LinkedHashMap<String, CityData.RouteInfo> all_rutas = CityData.routes;
                    if (!all_rutas.isEmpty()) {
                        CityData.RouteInfo routeInfo = all_rutas.get(ritem.getString(0));
                        if (routeInfo != null) {
                            color = routeInfo.color;
                            linea = ritem.getString(2);
                        }
                    }
                }
            }

            // Guardar el marcador para esta parada
            srcImg = oparada.getString("img");
            entry = createEntry(context, idStop, srcImg, linea, color);
            if (datos_global != null) {
                try {
                    // A non-numeric stop id keeps the stop out of "ABS" but doesn't stop its route
                    // entries below.
                    datos_global.put(Integer.parseInt(idStop), entry);
                } catch (NumberFormatException nfe) {
                    System.out.println("parse value is not valid : " + nfe);
                }
            }

            // Example: stop "12" with pc [["L1","3","Centro"]] puts the entry ("Centro", no icon,
            // "12") under cache "L1" key 3 and under "XL1" key 12.
            for (int j = 0; j < rutas.length(); j++) {
                JSONArray ritem = rutas.getJSONArray(j);

                // Cargar los stops que asociados a una ruta
                // [ id_ruta, orden, texto ]
                String id_ruta = ritem.getString(0);
                HashMap<Integer, MarkerEntry> datos_tabla = cache.get(id_ruta);

                if (datos_tabla == null) {
                    cache.put(id_ruta, new HashMap<Integer, MarkerEntry>());
                    datos_tabla = cache.get(id_ruta);
                }

                //cargar los stop invertidos
                String id_ruta_invertida = String.format("X%1$s", id_ruta);
                // The "X" prefix table indexes the same route by stop id instead of by order.
                HashMap<Integer, MarkerEntry> datos_tabla_invertida = cache.get(id_ruta_invertida);

                if (datos_tabla_invertida == null) {
                    cache.put(id_ruta_invertida, new HashMap<Integer, MarkerEntry>());
                    datos_tabla_invertida = cache.get(id_ruta_invertida);
                }

                // One entry object is shared by both route tables; its text is this route's own
                // label, not the one chosen for the icon.
                entry = new MarkerEntry(ritem.getString(2), null, idStop);

                try {
                    //Añadir el orden de la ruta al stop
                    if (datos_tabla != null) {
                        // A repeated order within one route replaces the earlier stop; if the
                        // order fails to parse, neither table gets this entry.
                        datos_tabla.put(Integer.parseInt(ritem.getString(1)), entry);
                    }

                    if (datos_tabla_invertida != null) {
                        // Still runs when the order parsed but the stop id didn't, so in that case
                        // only the order table is filled.
                        datos_tabla_invertida.put(Integer.parseInt(idStop), entry);
                    }
                } catch (NumberFormatException nfe) {
                    System.out.println("parse value is not valid : " + nfe);
                }
            }
        }
    }

    /**
     * The label stored is linea, which is null for stops on several routes or on unknown routes.
     */
    private static MarkerEntry createEntry(Context context, String idStop, String srcImg, String linea, String color) {
        MarkerEntry entry;
        Bitmap stopBmp = ImageLoader.getInstance().getIcon(context, srcImg, linea, color);
        if (stopBmp != null)
            entry = new MarkerEntry(linea, stopBmp, idStop);
        else
            entry = new MarkerEntry(linea, idStop);
        return entry;
    }

    /**
     * Next getBitmap or getMarkersFor call rebuilds from the current stop data.
     */
    public static void clearCache() {
        cache.clear();
    }

}
