/*
 * Builds 5-pixel-wide Google Maps polyline options in one color, either for a single segment
 * between two points or for a path through a list of coordinates taken in list order.
 */
package markers;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;

import model.Coordinate;

public abstract class PolylineFactory {

    static PolylineOptions buildLine(LatLng start, LatLng end, int color) {
        PolylineOptions pl = new PolylineOptions();
        pl.add(start, end).color(color).width(5);
        return pl;
    }

    public static PolylineOptions buildPolyline(ArrayList<Coordinate> optimal_line, int color) {
        PolylineOptions pl = new PolylineOptions();
        // An empty list yields options with no points.
        for (Coordinate coord : optimal_line) {
            pl.add(new LatLng(coord.latitude, coord.longitude));
        }
        pl.color(color)
                .width(5);
        return pl;
    }

}
