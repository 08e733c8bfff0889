package com.taltaro.cityss.lineasjson;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Locale;

/**
 * The stored city's points as they came in its JSON: points of interest, promotions and stops,
 * each {id, img, lat, lon, txt} (stops also pc: [[line, order, label], ...]).
 */
public abstract class JsonCityData {
    public static JSONArray PuntosInteres;
    public static JSONArray Promociones;
    public static JSONArray Paradas;

    /**
     * The texts for lang in a "txt" array such as [{"en": [title, text]}, {"es": [...]}], or null
     * when there are none for lang.
     */
    public static JSONArray getTextosIdioma(JSONArray txt, String lang) {
        if (txt == null)
            return null;
        for (int i = 0; i < txt.length(); i++) {
            JSONObject textos = txt.optJSONObject(i);
            if (textos != null && textos.has(lang))
                return textos.optJSONArray(lang);
        }
        return null;
    }

    /**
     * Text number index of the item's "txt" in the current language, or "" when it has none.
     */
    public static String getTexto(JSONObject item, int index) {
        JSONArray textos = getTextosIdioma(item.optJSONArray("txt"), Locale.getDefault().getLanguage());
        return textos == null ? "" : textos.optString(index);
    }

    /**
     * The stop with the given id, or null.
     */
    public static JSONObject getParada(String id) {
        for (int i = 0; Paradas != null && i < Paradas.length(); i++) {
            JSONObject parada = Paradas.optJSONObject(i);
            if (parada != null && id.equals(parada.optString("id")))
                return parada;
        }
        return null;
    }
}
