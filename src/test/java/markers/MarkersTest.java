/*
 * Tests the map and marker code under Robolectric. One test opens the sales points map from the
 * drawer, feeds it a map whose delegate is a recording proxy and reads the added markers and
 * polylines from the recorded calls. Other tests fill JsonCityData by hand to check which points
 * the loaders drop and the stop marker tables and their cache. The last test drives the info
 * window touch listener with synthetic events. JsonCityData, CityData and the MarkerLoader cache
 * are static, so a test sets what it reads before calling.
 */
package markers;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.internal.IGoogleMapDelegate;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;
import com.taltaro.cityss.CityData;
import com.taltaro.cityss.R;
import com.taltaro.cityss.TestApp;
import com.taltaro.cityss.actividades.main.ActivityMain;
import com.taltaro.cityss.lineasjson.JsonCityData;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MarkersTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @After
    public void stopApi() throws Exception {
        TestApp.stop();
    }

    @Test
    public void mapOpensFromTheDrawerAndDrawsTheCity() throws Exception {
        // Picks English so the title and marker texts below are in English.
        ActivityMain main = TestApp.start("en");
        TestApp.drawer(main, R.id.mapaDePuntosVenta);
        SalesPointsMapFragment map = (SalesPointsMapFragment) main.getSupportFragmentManager().findFragmentById(R.id.frameContainer);
        assertEquals("Sales points", TestApp.title(main));
        assertEquals(View.INVISIBLE, main.findViewById(R.id.menu_history).findViewById(R.id.viewCircleBottomIcon).getVisibility());
        assertNotNull(map.getChildFragmentManager().findFragmentById(R.id.map));

        List<Object[]> calls = new ArrayList<>();
        // Each interface-typed static field of BitmapDescriptorFactory is replaced with a
        // recording proxy, so icon creation during onMapReady is answered by the proxy and
        // recorded into the same calls list.
        for (Field field : BitmapDescriptorFactory.class.getDeclaredFields()) {
            if (field.getType().isInterface()) {
                field.setAccessible(true);
                field.set(null, TestApp.recording(field.getType(), calls));
            }
        }
        // Each call on the map delegate is recorded as its method name followed by its arguments.
        // Returns of interface type are further recording proxies, so the markers and polylines
        // handed back keep recording too.
        map.onMapReady(new GoogleMap(TestApp.recording(IGoogleMapDelegate.class, calls)));
        List<String> markers = new ArrayList<>();
        List<PolylineOptions> lines = new ArrayList<>();
        for (Object[] call : calls) {
            // call[0] is the method name, so call[1] is the first argument, where the options
            // passed for a marker or a line appear.
            if (call.length > 1 && call[1] instanceof MarkerOptions)
                markers.add(((MarkerOptions) call[1]).getTitle());
            if (call.length > 1 && call[1] instanceof PolylineOptions)
                lines.add((PolylineOptions) call[1]);
        }
        // The titles must appear in the order the fragment added the markers.
        assertEquals(List.of("Museum", "Bus pass", "Harbour", "Cathedral", "Market", "Park"), markers);
        assertEquals(3, lines.size());
        assertEquals(5, lines.get(0).getPoints().size());
        assertEquals(Color.parseColor("#D32F2F"), lines.get(0).getColor());
        assertEquals(2, lines.get(2).getPoints().size());
        assertEquals(Color.parseColor("#1976D2"), lines.get(2).getColor());
    }

    @Test
    public void loadersSkipPointsTheyCannotShow() throws Exception {
        // With no images cached, the loader falls back to the drawable resource and leaves bitmap
        // null, as asserted below.
        CityData.images.clear();
        // The lenient JSON parser accepts unquoted names and values. B's latitude "x" cannot be
        // read and C has only Spanish text, so only A and D remain, with D second.
        JsonCityData.PuntosInteres = new JSONArray("[{id: 1, img: parada, lat: 1, lon: 2, txt: [{en: [A]}]},"
                + "{id: 2, img: parada, lat: x, lon: 2, txt: [{en: [B]}]}, {id: 3, img: parada, lat: 3, lon: 4, txt: [{es: [C]}]},"
                + "{id: 4, img: parada, lat: 5, lon: 6, txt: [{en: [D]}]}]");
        ArrayList<MapPoint> pois = MarkerLoader.loadPois(context);
        assertEquals(2, pois.size());
        assertEquals("D", pois.get(1).title);
        assertEquals(R.drawable.parada, pois.get(0).resource);
        assertNull(pois.get(0).bitmap);

        // All three promotions share one position, and only P and R have a second string. One
        // promotion is expected, and its description is that second string.
        JsonCityData.Promociones = new JSONArray("[{id: 1, img: parada, lat: 1, lon: 2, txt: [{en: [P, offer]}]},"
                + "{id: 2, img: parada, lat: 1, lon: 2, txt: [{en: [Q]}]}, {id: 3, img: parada, lat: 1, lon: 2, txt: [{en: [R, offer]}]}]");
        ArrayList<MapPoint> promotions = MarkerLoader.loadPromotions(context);
        assertEquals(1, promotions.size());
        assertEquals("offer", promotions.get(0).description);
    }

    @Test
    public void stopTablesByIdByLineOrderAndByLineAndIdUntilCleared() throws Exception {
        CityData.routes.clear();
        CityData.routes.putAll(CityData.getMap("{lineas: {'7': {color: '#FF0000'}}}", "lineas"));
        // Each pc entry is a line, an order and a text. Stop 13 has no pc, and x12's id is not a
        // number.
        JsonCityData.Paradas = new JSONArray("[{id: '10', img: parada, pc: [['7', 2, 'L7']]},"
                + "{id: '11', img: parada, pc: [['7', 1, 'L7'], ['8', 1, 'L8']]}, {id: 'x12', img: parada, pc: [['8', 2, 'L8']]}, {id: '13', img: parada}]");
        // Drops tables built from earlier data so they are rebuilt from this stop list.
        MarkerLoader.clearCache();
        // "ABS" keys stops by numeric id, so x12 and 13 are absent. Stop 10, on one line, keeps
        // its text L7, while stop 11, on two lines, gets null.
        HashMap<Integer, MarkerLoader.MarkerEntry> all = MarkerLoader.getMarkersFor(context, "ABS");
        assertArrayEquals(new Object[]{10, 11}, all.keySet().stream().sorted().toArray());
        assertEquals("L7", all.get(10).text);
        assertNull(all.get(11).text);
        assertNotNull(MarkerLoader.getBitmap(context, 10));
        assertEquals("11", MarkerLoader.getMarkersFor(context, "7").get(1).stopId);
        assertEquals("x12", MarkerLoader.getMarkersFor(context, "8").get(2).stopId);
        assertArrayEquals(new Object[]{11}, MarkerLoader.getMarkersFor(context, "X8").keySet().toArray());
        assertEquals("10", MarkerLoader.getMarkersFor(context, "X7").get(10).stopId);

        JsonCityData.Paradas = new JSONArray("[{id: '20', img: parada, pc: [['9', 1, 'L9']]}]");
        assertNull(MarkerLoader.getMarkersFor(context, "9"));
        MarkerLoader.clearCache();
        assertEquals("20", MarkerLoader.getMarkersFor(context, "9").get(1).stopId);
    }

    @Test
    public void infoWindowButtonReportsATapAfterTheFingerLiftsInsideOnly() {
        View button = new View(context);
        // Gives the button 100x40 bounds, so x 10 is inside and x 500 is outside.
        button.layout(0, 0, 100, 40);
        ColorDrawable normal = new ColorDrawable(Color.BLUE);
        ColorDrawable pressed = new ColorDrawable(Color.YELLOW);
        int[] taps = {0};
        MarkerTouchListener listener = new MarkerTouchListener(button, normal, pressed) {
            @Override
            protected void onMarkerTap(View v, Marker marker) {
                taps[0]++;
            }
        };
        // The down event is not consumed, and the background switches to the pressed drawable.
        assertFalse(listener.onTouch(button, touch(MotionEvent.ACTION_DOWN, 10)));
        assertEquals(pressed, button.getBackground());
        listener.onTouch(button, touch(MotionEvent.ACTION_UP, 10));
        // The tap is reported later, not on release: none at 100 ms, one by 160 ms, with the
        // normal background back.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals(0, taps[0]);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(60));
        assertEquals(1, taps[0]);
        assertEquals(normal, button.getBackground());

        listener.onTouch(button, touch(MotionEvent.ACTION_DOWN, 10));
        // Moving outside the bounds restores the normal background, and lifting there gives no tap
        // even after 300 ms.
        listener.onTouch(button, touch(MotionEvent.ACTION_MOVE, 500));
        assertEquals(normal, button.getBackground());
        listener.onTouch(button, touch(MotionEvent.ACTION_UP, 500));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertEquals(1, taps[0]);
    }

    private static MotionEvent touch(int action, float x) {
        // y is fixed at 10, inside the 40-pixel height, so only x decides whether the finger is
        // inside.
        return MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, x, 10, 0);
    }
}
