/*
 * Shows the city's title in the current language and the banner stored under "exp_banner", and
 * puts the title in the toolbar on each resume.
 */
package home;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.taltaro.cityss.CityData;
import com.taltaro.cityss.R;
import com.taltaro.cityss.actividades.main.ActivityMain;

import java.util.Locale;

/**
 * The home section: the city's title and banner.
 */
public class IconographicFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_iconografico, container, false);
        ((TextView) view.findViewById(R.id.home_title)).setText(cityTitle());
        ((ImageView) view.findViewById(R.id.home_banner)).setImageBitmap(CityData.banners.get("exp_banner"));
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        ActivityMain.getInstance().updateToolbarFor(ActivityMain.Section.iconografico, cityTitle());
    }

    /**
     * Merges the given arguments into the fragment's own.
     */
    public void updateArguments(Bundle args) {
        // With no arguments yet, args is copied into a new bundle; otherwise its keys are added,
        // overwriting any with the same name.
        if (getArguments() == null)
            setArguments(new Bundle(args));
        else
            getArguments().putAll(args);
    }

    private static String cityTitle() {
        String title = CityData.titles.get(Locale.getDefault().getLanguage());
        // A missing title becomes an empty string, so neither setText nor the toolbar receives
        // null.
        return title == null ? "" : title;
    }
}
