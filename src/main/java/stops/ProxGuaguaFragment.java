/*
 * Shows one stop, chosen by the id passed under STOP_ID: its name from JsonCityData, its cached
 * marker icon from MarkerLoader, and a button that opens the Street View section at the stop's
 * coordinates. The name is kept in a field so onResume can use it as the toolbar title. When the
 * id matches no stop, the layout is returned unfilled and the title stays empty.
 */
package stops;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.taltaro.cityss.R;
import com.taltaro.cityss.actividades.main.ActivityMain;
import com.taltaro.cityss.lineasjson.JsonCityData;

import org.json.JSONObject;

import markers.MarkerLoader;

/**
 * One stop: its name, its icon and a button to its Street View.
 */
public class ProxGuaguaFragment extends Fragment {
    /**
     * Argument key shared with EscogeParadaFragment, which stores the tapped stop's id under it.
     */
    static final String STOP_ID = "stop_id";

    private String name = "";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_prox_guagua, container, false);
        String stopId = requireArguments().getString(STOP_ID);
        final JSONObject parada = JsonCityData.getParada(stopId);
        if (parada == null)
            return view;
        name = JsonCityData.getTexto(parada, 0);
        ((TextView) view.findViewById(R.id.parada_nombre)).setText(name);
        // Integer.parseInt throws for a non-numeric id; the catch then leaves the icon view empty
        // while the rest of the screen is still filled.
        try {
            ((ImageView) view.findViewById(R.id.parada_icono)).setImageBitmap(MarkerLoader.getBitmap(getContext(), Integer.parseInt(stopId)));
        } catch (NumberFormatException nfe) {
            // Only stops with numeric ids have a cached icon.
        }
        view.findViewById(R.id.parada_street_view).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View button) {
                Bundle args = new Bundle();
                // optDouble gives NaN when the stop lacks the key, and that NaN is passed on as
                // the position.
                args.putDouble("street_view_lat", parada.optDouble("lat"));
                args.putDouble("street_view_lon", parada.optDouble("lon"));
                ActivityMain.getInstance().navigateTo(ActivityMain.Section.streetView, args);
            }
        });
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        ActivityMain.getInstance().updateToolbarFor(ActivityMain.Section.proxGuagua, name);
    }
}
