/*
 * Shows one experience from CityData, picked by the index in its arguments. The experience's first
 * text in the current language is the title and its second is the body. On resume, the toolbar is
 * set to the detail section.
 */
package experiences;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.taltaro.cityss.CityData;
import com.taltaro.cityss.R;
import com.taltaro.cityss.actividades.main.ActivityMain;
import com.taltaro.cityss.lineasjson.JsonCityData;

import org.json.JSONObject;

/**
 * One experience's title and text, laid over the list.
 */
public class ExperienceDetailFragment extends Fragment {
    /**
     * Argument key for the position in CityData.experiences; the list fragment sets it from the
     * tapped row.
     */
    static final String INDEX = "experience_index";

    private JSONObject experience() {
        // requireArguments throws when no arguments were set, and the index must still be valid in
        // the experiences list, which a reload can change.
        return CityData.experiences.get(requireArguments().getInt(INDEX));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_experiencia_detalle, container, false);
        ((TextView) view.findViewById(R.id.experiencia_titulo)).setText(JsonCityData.getTexto(experience(), 0));
        ((TextView) view.findViewById(R.id.experiencia_texto)).setText(JsonCityData.getTexto(experience(), 1));
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The section's title stays, as the list under the detail shows it again after back.
        ActivityMain.getInstance().updateToolbarFor(ActivityMain.Section.experienciaDetail, getString(R.string.experiencias_section));
    }
}
