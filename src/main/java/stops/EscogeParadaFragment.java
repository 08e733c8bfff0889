/*
 * Shows a tab for each key of CityData.routes, each tab tagged with its line id, above one shared
 * stop list. showStops clears that list and fetches the line's markers from MarkerLoader, keyed by
 * their order along the route. It adds one row per marker in ascending key order, named from
 * JsonCityData or, failing that, by the raw stop id. Tapping a row asks the activity to open the
 * single-stop section with that stop id as argument.
 */
package stops;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.android.material.tabs.TabLayout;
import com.taltaro.cityss.CityData;
import com.taltaro.cityss.R;
import com.taltaro.cityss.actividades.main.ActivityMain;
import com.taltaro.cityss.lineasjson.JsonCityData;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.TreeSet;

import markers.MarkerLoader;

/**
 * The next-bus section: a tab per line with that line's stops in route order; a tap on a stop
 * opens it.
 */
public class EscogeParadaFragment extends Fragment {
    /**
     * One list serves every tab; each selection rebuilds its children from scratch.
     */
    private LinearLayout stopList;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_escoge_parada, container, false);
        stopList = view.findViewById(R.id.paradas_list);
        TabLayout tabs = view.findViewById(R.id.lineas_tabs);
        for (String line : CityData.routes.keySet())
            tabs.addTab(tabs.newTab().setText(getString(R.string.linea, line)).setTag(line));
        // Only a new selection reloads the list; reselecting the current tab keeps the rows as
        // they are.
        tabs.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override public void onTabSelected(TabLayout.Tab tab) { showStops((String) tab.getTag()); }

            @Override public void onTabUnselected(TabLayout.Tab tab) {}

            @Override public void onTabReselected(TabLayout.Tab tab) {}
        });
        // The listener is attached after the tabs are added, so the first tab's initial selection
        // is never reported. Its list is filled here instead; with no lines, the list stays empty.
        if (tabs.getTabCount() > 0)
            showStops((String) tabs.getTabAt(0).getTag());
        return view;
    }

    private void showStops(String line) {
        stopList.removeAllViews();
        // A null map leaves the list empty after the clear above.
        HashMap<Integer, MarkerLoader.MarkerEntry> stops = MarkerLoader.getMarkersFor(getContext(), line);
        if (stops == null)
            return;
        // The HashMap's iteration order is not the route order, so the keys are sorted first; keys
        // {3, 1, 2} give rows for 1, 2, 3.
        for (Integer order : new TreeSet<>(stops.keySet())) {
            final String stopId = stops.get(order).stopId;
            JSONObject parada = JsonCityData.getParada(stopId);
            TextView row = (TextView) getLayoutInflater().inflate(android.R.layout.simple_list_item_1, stopList, false);
            // A stop id with no stop data is shown as the bare id.
            row.setText(parada == null ? stopId : JsonCityData.getTexto(parada, 0));
            row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Bundle args = new Bundle();
                    args.putString(ProxGuaguaFragment.STOP_ID, stopId);
                    ActivityMain.getInstance().navigateTo(ActivityMain.Section.proxGuagua, args);
                }
            });
            stopList.addView(row);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        ActivityMain.getInstance().updateToolbarFor(ActivityMain.Section.escogeParadaTabbed, getString(R.string.escoge_parada_section));
    }
}
