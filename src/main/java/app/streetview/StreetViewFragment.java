/*
 * Shows a Street View panorama at coordinates passed in the fragment arguments. onCreateView
 * inflates the layout, reads "street_view_lat" and "street_view_lon", and asks the child panorama
 * fragment for its panorama. onStreetViewPanoramaReady then moves the panorama to those
 * coordinates. The inflated view is kept in a static field shared by all instances.
 */
package app.streetview;

import android.os.Bundle;
import android.view.InflateException;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.taltaro.cityss.R;
import com.taltaro.cityss.actividades.main.ActivityMain;
import com.google.android.gms.maps.OnStreetViewPanoramaReadyCallback;
import com.google.android.gms.maps.StreetViewPanorama;
import com.google.android.gms.maps.SupportStreetViewPanoramaFragment;
import com.google.android.gms.maps.model.LatLng;

public class StreetViewFragment extends Fragment implements OnStreetViewPanoramaReadyCallback {
	private double latitude;
	private double longitude;
	private static View cachedView;

	@Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
		// A view can have only one parent, so the cached view is detached from its previous
		// container before anything is returned.
		if (cachedView != null) {
			final ViewGroup parent = (ViewGroup) cachedView.getParent();
			if (parent != null) {
				parent.removeView(cachedView);
			}
		}

		try {
			cachedView = inflater.inflate(R.layout.fragment_main_streetview, container, false);
		} catch (final InflateException e) {
		}

		final Bundle args = getArguments();

		// Missing arguments or missing keys leave the coordinates at 0.0.
		if (args != null) {
			latitude = args.getDouble("street_view_lat", 0);
			longitude = args.getDouble("street_view_lon", 0);
		}


		if (getActivity() != null) {
			final SupportStreetViewPanoramaFragment streetViewPanoramaFragment =
					(SupportStreetViewPanoramaFragment) getChildFragmentManager().findFragmentById(R.id.street_view_panorama);

			if (streetViewPanoramaFragment  != null) {
				streetViewPanoramaFragment.getStreetViewPanoramaAsync(this);
			}
		}
		return cachedView;
	}

	@Override
	public void onResume() {
		super.onResume();
		final ActivityMain activity = ActivityMain.getInstance();
		activity.updateToolbarFor(ActivityMain.Section.streetView, getString(R.string.streetview_section));
	}

	@Override
	public void onStreetViewPanoramaReady(final StreetViewPanorama panorama) {
		panorama.setPosition(new LatLng(latitude, longitude));
	}
}
