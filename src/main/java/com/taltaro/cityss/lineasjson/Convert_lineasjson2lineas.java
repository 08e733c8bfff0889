package com.taltaro.cityss.lineasjson;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import model.Trazado;
import model.Coordinate;

public abstract class Convert_lineasjson2lineas {

    /**
     * Reads a route answer, {"puntos": [[lat, lon], ...]}. Returns null when the text has no
     * "puntos" array or can't be read; an empty array gives a route with no points.
     */
    public static Trazado Json2Trazado(String json) {
        try {
            JSONArray puntos = new JSONObject(json).optJSONArray("puntos");
            if (puntos == null)
                return null;
            Trazado trazado = new Trazado();
            for (int i = 0; i < puntos.length(); i++) {
                JSONArray punto = puntos.getJSONArray(i);
                trazado.points.add(new Coordinate(punto.getDouble(0), punto.getDouble(1)));
            }
            return trazado;
        } catch (JSONException e) {
            return null;
        }
    }
}
