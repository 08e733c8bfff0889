/*
 * Inflates the map layout and one info window view, then builds the map once it is ready.
 * onMapReady adds a marker for each point MarkerLoader returns and draws each downloaded route.
 * For lines without a downloaded route, it joins their stops in order with straight segments. The
 * info window adapter fills the shared window view and tells both the touch listener and
 * MapWrapperLayout which marker is open. A tap on the window's Street View part then reaches that
 * view and opens the Street View section at the marker.
 */
package markers;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.taltaro.cityss.CityData;
import com.taltaro.cityss.R;
import com.taltaro.cityss.actividades.main.ActivityMain;
import com.taltaro.cityss.lineasjson.JsonCityData;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeSet;

import model.Trazado;

/**
 * The sales-points map: points of interest, promotions and stops as markers, and each line drawn
 * along its downloaded route, or from stop to stop when it has none. A marker's info window opens
 * its Street View.
 */
public class SalesPointsMapFragment extends Fragment implements OnMapReadyCallback {
    /**
     * The inflated root; it receives the map and the open marker so it can pass touches on to the
     * info window.
     */
    private MapWrapperLayout wrapper;
    private View infoWindow;
    private MarkerTouchListener streetViewTouch;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        wrapper = (MapWrapperLayout) inflater.inflate(R.layout.fragment_mapa_puntos_venta, container, false);
        // One info window view is reused for every marker, and getInfoWindow refills it each time.
        infoWindow = inflater.inflate(R.layout.marker_info_window, wrapper, false);
        View streetView = infoWindow.findViewById(R.id.info_street_view);
        // A tap sends the open marker's latitude and longitude to the Street View section.
        streetViewTouch = new MarkerTouchListener(streetView,
                new ColorDrawable(ContextCompat.getColor(inflater.getContext(), R.color.primary)),
                new ColorDrawable(ContextCompat.getColor(inflater.getContext(), R.color.accent))) {
            @Override
            protected void onMarkerTap(View v, Marker marker) {
                Bundle args = new Bundle();
                args.putDouble("street_view_lat", marker.getPosition().latitude);
                args.putDouble("street_view_lon", marker.getPosition().longitude);
                ActivityMain.getInstance().navigateTo(ActivityMain.Section.streetView, args);
            }
        };
        streetView.setOnTouchListener(streetViewTouch);
        // If the map fragment isn't found, onMapReady never runs and the map stays empty.
        SupportMapFragment map = (SupportMapFragment) getChildFragmentManager().findFragmentById(R.id.map);
        if (map != null)
            map.getMapAsync(this);
        return wrapper;
    }

    @Override
    public void onResume() {
        super.onResume();
        ActivityMain.getInstance().updateToolbarFor(ActivityMain.Section.mapaPuntosVenta, getString(R.string.mapa_section));
    }

    @Override
    public void onMapReady(GoogleMap map) {
        // 59 dp in pixels is the marker height given to the wrapper; at a density of 3.0 it is 177
        // px.
        wrapper.init(map, (int) (59 * getResources().getDisplayMetrics().density));
        // The list from loadPois is extended in place with promotions and then stops.
        ArrayList<MapPoint> points = MarkerLoader.loadPois(getContext());
        points.addAll(MarkerLoader.loadPromotions(getContext()));
        points.addAll(MarkerLoader.loadStops(getContext()));
        for (MapPoint point : points) {
            MarkerOptions marker = new MarkerOptions().position(point.position).title(point.title).snippet(point.description);
            // A bitmap icon takes precedence over a bundled one; with neither, the marker keeps
            // the map's default icon.
            if (point.bitmap != null)
                marker.icon(BitmapDescriptorFactory.fromBitmap(point.bitmap));
            else if (point.resource != 0)
                marker.icon(BitmapDescriptorFactory.fromResource(point.resource));
            map.addMarker(marker);
        }

        // Draws every entry in trazados, including lines absent from routes, which colorOf paints
        // black.
        for (Map.Entry<String, Trazado> route : CityData.trazados.entrySet())
            map.addPolyline(PolylineFactory.buildPolyline(route.getValue().points, colorOf(route.getKey())));
        for (String line : CityData.routes.keySet()) {
            HashMap<Integer, MarkerLoader.MarkerEntry> stops = MarkerLoader.getMarkersFor(getContext(), line);
            // Lines with a downloaded route, or with no stops, are skipped here, so no line is
            // drawn both ways.
            if (CityData.trazados.containsKey(line) || stops == null)
                continue;
            LatLng previous = null;
            // The TreeSet sorts stop orders ascending, since HashMap keys have no order; for
            // orders 3, 1, 2 the segments run 1→2, then 2→3.
            for (Integer order : new TreeSet<>(stops.keySet())) {
                JSONObject parada = JsonCityData.getParada(stops.get(order).stopId);
                // A stop id missing from the city's stops is skipped, and the line joins the stops
                // on either side of it.
                if (parada == null)
                    continue;
                // optDouble gives NaN when lat or lon is missing.
                LatLng here = new LatLng(parada.optDouble("lat"), parada.optDouble("lon"));
                if (previous != null)
                    map.addPolyline(PolylineFactory.buildLine(previous, here, colorOf(line)));
                previous = here;
            }
        }

        map.setInfoWindowAdapter(new GoogleMap.InfoWindowAdapter() {
            @Override
            public View getInfoWindow(Marker marker) {
                ((TextView) infoWindow.findViewById(R.id.info_title)).setText(marker.getTitle());
                ((TextView) infoWindow.findViewById(R.id.info_snippet)).setText(marker.getSnippet());
                // Because the window view is shared, both the touch listener and the wrapper must
                // be told which marker it now belongs to.
                streetViewTouch.setMarker(marker);
                wrapper.setMarkerWithInfoWindow(marker, infoWindow);
                return infoWindow;
            }

            @Override
            public View getInfoContents(Marker marker) {
                // Not used for display, as getInfoWindow never returns null.
                return null;
            }
        });
    }

    private static int colorOf(String line) {
        CityData.RouteInfo route = CityData.routes.get(line);
        // Lines not in routes are drawn black; Color.parseColor throws IllegalArgumentException on
        // a colour it can't read.
        return route == null ? Color.BLACK : Color.parseColor(route.color);
    }
}
