/*
 * Robolectric tests of each section's content against the sample city data served by TestApp. They
 * cover home's title and banner and its argument merging, the experiences list and detail,
 * schedule colours and the contact text, next-bus tabs down to a stop and its Street View, and the
 * next-stop permission flow. Two helpers return the shown section's view and collect a group's row
 * texts in child order.
 */
package com.taltaro.cityss;

import static com.taltaro.cityss.TestApp.drawer;
import static com.taltaro.cityss.TestApp.tap;
import static com.taltaro.cityss.TestApp.title;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.android.gms.maps.StreetViewPanorama;
import com.google.android.gms.maps.internal.IStreetViewPanoramaDelegate;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.material.tabs.TabLayout;
import com.taltaro.cityss.actividades.main.ActivityMain;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import app.streetview.StreetViewFragment;
import home.IconographicFragment;
import stops.ProxGuaguaFragment;

@RunWith(RobolectricTestRunner.class)
public class SectionsTest {
    private ActivityMain main;

    @After
    public void stopApi() throws Exception {
        TestApp.stop();
    }

    private View shown() {
        return main.getSupportFragmentManager().findFragmentById(R.id.frameContainer).getView();
    }

    private static String[] texts(ViewGroup rows) {
        String[] texts = new String[rows.getChildCount()];
        // Assumes every child is a TextView; any other child throws ClassCastException.
        for (int i = 0; i < texts.length; i++)
            texts[i] = ((TextView) rows.getChildAt(i)).getText().toString();
        return texts;
    }

    @Test
    public void homeShowsTitleAndBannerAndMergesNewArguments() throws Exception {
        main = TestApp.start("en");
        assertEquals("Sample City", ((TextView) shown().findViewById(R.id.home_title)).getText().toString());
        assertNotNull(((ImageView) shown().findViewById(R.id.home_banner)).getDrawable());
        tap(main, R.id.menu_schedules);
        Bundle first = new Bundle();
        first.putString("a", "1");
        // Home is opened twice from schedules with different bundles. The same home fragment comes
        // back holding both the "a" and "b" keys, so new arguments are merged rather than
        // replacing the old ones.
        main.navigateTo(ActivityMain.Section.iconografico, first);
        TestApp.idle();
        Bundle second = new Bundle();
        second.putString("b", "2");
        tap(main, R.id.menu_schedules);
        main.navigateTo(ActivityMain.Section.iconografico, second);
        TestApp.idle();
        Fragment home = main.getSupportFragmentManager().findFragmentById(R.id.frameContainer);
        assertTrue(home instanceof IconographicFragment);
        assertEquals("1", home.getArguments().getString("a"));
        assertEquals("2", home.getArguments().getString("b"));
        assertEquals("Sample City", title(main));
    }

    @Test
    public void experienceRowsOpenTheirDetail() throws Exception {
        main = TestApp.start("en");
        tap(main, R.id.menu_experiences);
        ListView list = (ListView) shown();
        // The adapter's items are the experience titles themselves.
        assertEquals("Old town walk", list.getAdapter().getItem(0));
        list.performItemClick(null, 0, 0);
        TestApp.idle();
        assertEquals("Old town walk", ((TextView) shown().findViewById(R.id.experiencia_titulo)).getText().toString());
        assertTrue(((TextView) shown().findViewById(R.id.experiencia_texto)).getText().toString().startsWith("A walk through"));
        assertEquals("Experiences", title(main));
    }

    @Test
    public void schedulesShowEachLineInItsColourAndContactItsText() throws Exception {
        main = TestApp.start("en");
        tap(main, R.id.menu_schedules);
        ViewGroup lines = shown().findViewById(R.id.horarios_list);
        // One row per line in the order of the routes map; the second row must carry "#1976D2".
        assertArrayEquals(new String[]{"Line 1", "Line 2"}, texts(lines));
        assertEquals(Color.parseColor("#1976D2"), ((TextView) lines.getChildAt(1)).getCurrentTextColor());
        drawer(main, R.id.contactoTransito);
        assertTrue(((TextView) shown()).getText().toString().startsWith("Transport information"));
    }

    @Test
    public void nextBusListsStopsByLineInRouteOrderDownToStreetView() throws Exception {
        main = TestApp.start("en");
        tap(main, R.id.menu_next_bus);
        assertEquals("Choose a stop", title(main));
        TabLayout tabs = shown().findViewById(R.id.lineas_tabs);
        ViewGroup stops = shown().findViewById(R.id.paradas_list);
        assertEquals("Line 1", tabs.getTabAt(0).getText().toString());
        assertArrayEquals(new String[]{"Harbour", "Cathedral"}, texts(stops));
        tabs.getTabAt(1).select();
        assertArrayEquals(new String[]{"Market", "Cathedral", "Park"}, texts(stops));

        stops.getChildAt(2).performClick();
        TestApp.idle();
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.frameContainer) instanceof ProxGuaguaFragment);
        assertEquals("Park", ((TextView) shown().findViewById(R.id.parada_nombre)).getText().toString());
        assertNotNull(((ImageView) shown().findViewById(R.id.parada_icono)).getDrawable());
        assertEquals("Park", title(main));

        tap(main, R.id.parada_street_view);
        assertEquals("Street View", title(main));
        StreetViewFragment streetView = (StreetViewFragment) main.getSupportFragmentManager().findFragmentById(R.id.frameContainer);
        List<Object[]> calls = new ArrayList<>();
        // A panorama over a recording delegate captures calls, and the first call must set the
        // position to the stop's coordinates. Three back-stack entries follow the three
        // navigations away from home.
        streetView.onStreetViewPanoramaReady(new StreetViewPanorama(TestApp.recording(IStreetViewPanoramaDelegate.class, calls)));
        assertArrayEquals(new Object[]{"setPosition", new LatLng(28.115, -15.415)}, calls.get(0));
        assertEquals(3, main.getSupportFragmentManager().getBackStackEntryCount());
    }

    @Test
    public void nextStopAsksForLocationSaysItIsNeededWhenRefusedAndNamesTheNearestWhenGranted() throws Exception {
        main = TestApp.start("en");
        LocationManager locations = main.getSystemService(LocationManager.class);
        // A cached GPS fix with the provider enabled is what getLastKnownLocation returns to the
        // fragment.
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(28.1101);
        here.setLongitude(-15.4199);
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(locations).simulateLocation(here);

        drawer(main, R.id.proximaParadaGiganteFinal);
        assertEquals("Next stop", title(main));
        // Reuses the request code the fragment asked with, so the activity passes the answer on to
        // it.
        int request = shadowOf(main).getLastRequestedPermission().requestCode;
        String[] location = {Manifest.permission.ACCESS_FINE_LOCATION};
        main.onRequestPermissionsResult(request, location, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals("The location permission is needed to find the next stop.", ((TextView) shown()).getText().toString());

        shadowOf(main.getApplication()).grantPermissions(location);
        // After a grant, the nearest stop to the simulated point is expected to be "Market".
        main.onRequestPermissionsResult(request, location, new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals("Market", ((TextView) shown()).getText().toString());
    }
}
