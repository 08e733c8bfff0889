/*
 * Exercises the app's start under Robolectric against the city API stub. The tests cover the first
 * download and its stored result, a later start that asks nothing, and a forced second download.
 * They also cover a 404 for an unknown city with its retry button, retries of an empty route, and
 * the null results of the JSON readers. The tests share static state in CityData and JsonCityData
 * and the stub held by TestApp, so each test ends with TestApp.stop.
 */
package com.taltaro.cityss;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;

import com.taltaro.cityss.actividades.ciudad.ActivityCiudad;
import com.taltaro.cityss.actividades.main.ActivityMain;
import com.taltaro.cityss.lineasjson.Convert_lineasjson2lineas;
import com.taltaro.cityss.lineasjson.JsonCityData;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import download.CityDataDownloader;
import download.CityDataDownloader.DownloadResult;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    /**
     * Runs even after a failed test, so the stub's port is free for the next launch.
     */
    @After
    public void stopApi() throws Exception {
        TestApp.stop();
    }

    @Test
    public void firstStartDownloadsStoresAndOpensMainThenLaterStartsDownloadNothing() throws Exception {
        ActivityMain main = TestApp.start();
        assertEquals(Arrays.asList("/ciudades/gran-ciudad", "/ciudades/gran-ciudad/experiencias", "/ciudades/gran-ciudad/lineas/1"), TestApp.api.requests);
        assertEquals("Sample City", CityData.titles.get("en"));
        // The assertion depends on the key order of the routes map.
        assertEquals(Arrays.asList("1", "2"), Arrays.asList(CityData.routes.keySet().toArray()));
        assertEquals(5, CityData.trazados.get("1").points.size());
        assertEquals(1, CityData.experiences.size());
        assertEquals(4, JsonCityData.Paradas.length());
        assertTrue(MyApplication.hasStoredData(main));

        // The titles come back with no request at all, which shows the second start reads the
        // stored data instead of downloading.
        CityData.titles.clear();
        // launch replaces the stub, so requests starts empty for this second start.
        TestApp.next(TestApp.launch(TestApp.SAMPLE), ActivityMain.class);
        assertEquals(Collections.emptyList(), TestApp.api.requests);
        assertEquals("Sample City", CityData.titles.get("en"));
    }

    @Test
    public void aForcedStartAfterASuccessfulDownloadDownloadsAgain() throws Exception {
        ActivityMain main = TestApp.start();
        CityDataDownloader downloader = new CityDataDownloader();
        List<DownloadResult> results = new ArrayList<>();
        // The last argument forces the download although data is already stored; each result is
        // appended to results.
        downloader.start("gran-ciudad", main, main, results::add, true);
        // Runs the main thread for at most ten seconds until the first result arrives.
        TestApp.idleUntil(() -> results.size() == 1);
        downloader.start("gran-ciudad", main, main, results::add, true);
        TestApp.idleUntil(() -> results.size() == 2);
        assertEquals(Arrays.asList(DownloadResult.OK, DownloadResult.OK), results);
    }

    @Test
    public void unknownCityEndsInErrorWithRetry() throws Exception {
        // An empty folder has no city folder, so the stub answers 404 with an error body.
        ActivityCiudad launcher = TestApp.launch(Files.createTempDirectory("none"));
        TestApp.idleUntil(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        // Cleared so the count below holds only the request made by the button click.
        TestApp.api.requests.clear();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestApp.idleUntil(() -> TestApp.api.requests.size() == 1);
        // The launcher stays open and nothing was stored.
        assertTrue(!launcher.isFinishing() && !MyApplication.hasStoredData(launcher));
    }

    @Test
    public void emptyRouteIsAskedFourTimesThenError() throws Exception {
        Path cities = Files.createTempDirectory("cities");
        Files.createDirectories(cities.resolve("gran-ciudad"));
        // Only ciudad.json is copied, so the stub answers the experiences request with an empty
        // list and route 1 with "{}".
        Files.copy(TestApp.SAMPLE.resolve("gran-ciudad/ciudad.json"), cities.resolve("gran-ciudad/ciudad.json"));
        ActivityCiudad launcher = TestApp.launch(cities);
        TestApp.idleUntil(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        // The first request plus three more for the same route, then the error dialog.
        assertEquals(4, Collections.frequency(TestApp.api.requests, "/ciudades/gran-ciudad/lineas/1"));
        assertTrue(!MyApplication.hasStoredData(launcher));
    }

    @Test
    public void readersGiveNullForWhatTheyCannotRead() throws Exception {
        // Both text that is not JSON and JSON without the key give null.
        assertNull(CityData.getMap("not json", "lineas"));
        assertNull(CityData.getMap("{}", "lineas"));
        assertTrue(CityData.getMap("{\"lineas\": {\"7\": {\"color\": \"#FF0000\", \"descargable\": true}}}", "lineas").get("7").downloadable);
        // A route without "puntos" gives null, while an empty "puntos" array gives a route with no
        // points.
        assertNull(Convert_lineasjson2lineas.Json2Trazado("{}"));
        assertEquals(0, Convert_lineasjson2lineas.Json2Trazado("{\"puntos\": []}").points.size());
        JSONArray txt = new JSONArray("[{\"en\": [\"Museum\"]}, {\"es\": [\"Museo\"]}]");
        // The array holds one object per language; the strings of the matching language are
        // returned, or null when no object has that language.
        assertEquals("Museo", JsonCityData.getTextosIdioma(txt, "es").getString(0));
        assertNull(JsonCityData.getTextosIdioma(txt, "pt"));
    }
}
