/*
 * Lists the city's lines for the schedules section. For each entry in CityData.routes it inflates
 * a one-line row, labels it with the line key through the "linea" string, colours it with the
 * route's colour string and appends it. Rows follow the iteration order of the routes map. The
 * toolbar title is set on every resume.
 */
package schedules;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.taltaro.cityss.CityData;
import com.taltaro.cityss.R;
import com.taltaro.cityss.actividades.main.ActivityMain;

import java.util.Map;

/**
 * The schedules section: the city's lines, each in its colour.
 */
public class HorariosFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_horarios, container, false);
        LinearLayout lines = view.findViewById(R.id.horarios_list);
        for (Map.Entry<String, CityData.RouteInfo> route : CityData.routes.entrySet()) {
            TextView line = (TextView) inflater.inflate(android.R.layout.simple_list_item_1, lines, false);
            line.setText(getString(R.string.linea, route.getKey()));
            // Color.parseColor throws IllegalArgumentException for a colour it cannot parse; the
            // tests expect "#1976D2" for the second line.
            line.setTextColor(Color.parseColor(route.getValue().color));
            lines.addView(line);
        }
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        ActivityMain.getInstance().updateToolbarFor(ActivityMain.Section.horarios, getString(R.string.horarios_section));
    }
}
