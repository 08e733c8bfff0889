/*
 * Lists each experience's first text in the current language and, on a tap, opens the detail
 * section with the row's position. Rows follow the order of CityData.experiences, so a position is
 * also the experience's index there.
 */
package experiences;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.taltaro.cityss.CityData;
import com.taltaro.cityss.R;
import com.taltaro.cityss.actividades.main.ActivityMain;
import com.taltaro.cityss.lineasjson.JsonCityData;

import org.json.JSONObject;

import java.util.ArrayList;

/**
 * The experiences section: a row per experience; a tap opens its detail.
 */
public class ExperienceListFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout's root must be a ListView, since it is cast and returned directly.
        ListView list = (ListView) inflater.inflate(R.layout.fragment_experiencias, container, false);
        ArrayList<String> titles = new ArrayList<>();
        // An experience with no texts in the current language gives an empty row rather than being
        // left out, which keeps positions aligned with the list.
        for (JSONObject experience : CityData.experiences)
            titles.add(JsonCityData.getTexto(experience, 0));
        list.setAdapter(new ArrayAdapter<>(inflater.getContext(), android.R.layout.simple_list_item_1, titles));
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View row, int position, long id) {
                Bundle args = new Bundle();
                args.putInt(ExperienceDetailFragment.INDEX, position);
                ActivityMain.getInstance().navigateTo(ActivityMain.Section.experienciaDetail, args);
            }
        });
        return list;
    }

    @Override
    public void onResume() {
        super.onResume();
        ActivityMain.getInstance().updateToolbarFor(ActivityMain.Section.experienciaList, getString(R.string.experiencias_section));
    }
}
