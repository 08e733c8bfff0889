package markers;

import android.content.Context;
import android.graphics.Bitmap;

import com.google.android.gms.maps.model.LatLng;

/**
 * A marker of the sales-points map: where it is, what it says and its icon, either a downloaded
 * bitmap or a bundled drawable.
 */
public class MapPoint {
    public enum MapPointType { PuntoInteres, Promocion, Parada }

    final String id;
    final String title;
    final String description;
    final LatLng position;
    /** The bundled icon; 0 when the point has a bitmap or no icon. */
    final int resource;
    final Bitmap bitmap;
    final MapPointType type;

    MapPoint(String id, String title, String description, double lon, double lat, int resource) {
        this(id, title, description, lon, lat, resource, null, null);
    }

    MapPoint(String id, String title, String description, double lon, double lat, Bitmap bitmap, MapPointType type, Context context) {
        this(id, title, description, lon, lat, 0, bitmap, type);
    }

    private MapPoint(String id, String title, String description, double lon, double lat, int resource, Bitmap bitmap, MapPointType type) {
        this.id = id;
        this.title = title;
        this.description = description;
        this.position = new LatLng(lat, lon);
        this.resource = resource;
        this.bitmap = bitmap;
        this.type = type;
    }
}
