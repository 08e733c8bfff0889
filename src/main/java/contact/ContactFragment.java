/*
 * Inflates the contact layout and, on each resume, points the main screen's toolbar at the contact
 * section and its title.
 */
package contact;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.taltaro.cityss.R;
import com.taltaro.cityss.actividades.main.ActivityMain;

/**
 * The contact section: how to reach the transport operator.
 */
public class ContactFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_contacto, container, false);
    }

    @Override
    public void onResume() {
        super.onResume();
        ActivityMain.getInstance().updateToolbarFor(ActivityMain.Section.contacto, getString(R.string.contacto_section));
    }
}
