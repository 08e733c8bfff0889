/*
 * Shows four share rows, each opening a link taken from CityData through ShareHelper. onCreateView
 * copies the links into fields and wires the click handlers. onConfigurationChanged re-inflates
 * the same layout into the existing root and wires the new views again, so the rows keep working
 * after the change. onResume sets the main activity's toolbar for this section.
 */
package app.share;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatButton;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;

import com.taltaro.cityss.CityData;
import com.taltaro.cityss.R;
import com.taltaro.cityss.actividades.main.ActivityMain;
import com.taltaro.cityss.util.ShareHelper;

/**
 * Fragment containing the Twitter button layouts.
 *
 */
public class ShareFragment extends Fragment {
	private ShareHelper helper;

    /**
     * These stay empty until onCreateView copies the CityData values. The click handlers read the
     * fields at click time.
     */
    private String firstLink = "";
    private String secondLink = "";
    private String thirdLink = "";
    private String fourthLink = "";

	/**
	 * Each row is looked up under the given view, so that view must contain all four rows. The
	 * fourth row is a button, while the first three are layouts.
	 */
	private void bindButtons(final View view) {
        final ConstraintLayout section1 = view.findViewById(R.id.share_row1);
        section1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                helper.openLink(firstLink, getActivity());
            }
        });
        final ConstraintLayout section2 = view.findViewById(R.id.share_row2);
        section2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                helper.openLink(secondLink, getActivity());
            }
        });
        final ConstraintLayout section3 = view.findViewById(R.id.share_row3);
        section3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                helper.openLink(thirdLink, getActivity());
            }
        });

        final AppCompatButton section4 = view.findViewById(R.id.share_row4);
        section4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                helper.openLink(fourthLink, getActivity());
            }
        });

	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        final LayoutInflater inflater = LayoutInflater.from(getActivity());
        final ViewGroup container = (ViewGroup) getView();

        if (container != null) {
            reinflate(inflater, container);
        }
    }

	private void reinflate(final LayoutInflater inflater, final ViewGroup container) {
        // The old children are removed first so the fresh copy is not stacked over them. Because a
        // root is given, inflate attaches the new layout to container and returns container, which
        // bindButtons then searches.
        container.removeAllViewsInLayout();

        final View view = inflater.inflate(R.layout.fragment_main_share, container);

        bindButtons(view);
	}

	@Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_main_share, container, false);
		helper = new ShareHelper();

		firstLink = CityData.shareLink1;
        secondLink = CityData.shareLink2;
        thirdLink = CityData.shareLink3;
        fourthLink = CityData.shareLink4;

		bindButtons(view);
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		final ActivityMain activity = ActivityMain.getInstance();
		activity.updateToolbarFor(ActivityMain.Section.twitter, getString(R.string.twitter_section));
	}

}
