/*
 * Shows, in one large text view, the name of the stop nearest to the device's last known location.
 * If fine location is already granted, onCreateView looks the stop up at once; otherwise it asks
 * the activity for the permission. The activity later passes the answer to onPermissionsResult,
 * which either runs the same lookup or shows the permission message. The lookup scans the stop
 * array held statically by JsonCityData. If no location is cached or the array is null, it shows
 * the no-location text.
 */
package nextstop;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.taltaro.cityss.R;
import com.taltaro.cityss.actividades.main.ActivityMain;
import com.taltaro.cityss.lineasjson.JsonCityData;

import org.json.JSONObject;

import permissions.PermissionFragment;

/**
 * The next-stop section: the name of the stop nearest to the last known location, in giant text.
 * The location permission is asked for through the activity, which hands back the answer.
 */
public class ProxParadaFragment extends PermissionFragment {
    /**
     * Matched in onPermissionsResult; an answer carrying any other request code is ignored.
     */
    private static final int LOCATION_REQUEST = 1;

    private TextView text;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout's root is the TextView itself, so the inflated view is cast and returned as
        // the fragment's view.
        text = (TextView) inflater.inflate(R.layout.fragment_prox_parada, container, false);
        if (ContextCompat.checkSelfPermission(requireContext(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED)
            showNearestStop();
        else
            ActivityCompat.requestPermissions(requireActivity(), new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, LOCATION_REQUEST);
        return text;
    }

    @Override
    public void onPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode != LOCATION_REQUEST)
            return;
        // An empty result array, which Android gives when the request is interrupted, counts as a
        // refusal.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
            showNearestStop();
        else
            text.setText(R.string.permiso_localizacion);
    }

    /**
     * Only reached after a grant: from onCreateView after the permission check, or from
     * onPermissionsResult after a granted answer.
     */
    @SuppressLint("MissingPermission")
    private void showNearestStop() {
        LocationManager manager = (LocationManager) requireContext().getSystemService(Context.LOCATION_SERVICE);
        Location here = null;
        // Takes the first enabled provider that has a cached fix, in the order getProviders
        // returns them. No fresh fix is requested.
        for (String provider : manager.getProviders(true)) {
            here = manager.getLastKnownLocation(provider);
            if (here != null)
                break;
        }
        if (here == null || JsonCityData.Paradas == null) {
            text.setText(R.string.sin_localizacion);
            return;
        }
        JSONObject nearest = null;
        // Linear scan for the smallest distance. A stop missing "lat" or "lon" gets NaN from
        // optDouble, and since NaN < x is false, that stop is never picked.
        float nearestDistance = Float.MAX_VALUE;
        float[] distance = new float[1];
        for (int i = 0; i < JsonCityData.Paradas.length(); i++) {
            JSONObject parada = JsonCityData.Paradas.optJSONObject(i);
            Location.distanceBetween(here.getLatitude(), here.getLongitude(), parada.optDouble("lat"), parada.optDouble("lon"), distance);
            if (distance[0] < nearestDistance) {
                nearestDistance = distance[0];
                nearest = parada;
            }
        }
        // nearest stays null when the array is empty or no distance compared smaller. Otherwise
        // the stop's text at index 0 is shown.
        text.setText(nearest == null ? getString(R.string.sin_localizacion) : JsonCityData.getTexto(nearest, 0));
    }

    @Override
    public void onResume() {
        super.onResume();
        ActivityMain.getInstance().updateToolbarFor(ActivityMain.Section.proxParadaFinal, getString(R.string.proxima_parada_section));
    }
}
