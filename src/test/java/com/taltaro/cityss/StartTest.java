package com.taltaro.cityss;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.taltaro.cityss.actividades.main.ActivityMain;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @After
    public void stopApi() {
        TestApp.api.stop();
    }

    @Test
    public void firstStartDownloadsStoresAndOpensMain() throws Exception {
        ActivityMain main = TestApp.start();
        assertEquals("Sample City", CityData.titles.get("en"));
        assertEquals(2, CityData.routes.size());
        assertEquals(5, CityData.trazados.get("1").points.size());
        assertEquals(1, CityData.experiences.size());
        assertEquals(4, com.taltaro.cityss.lineasjson.JsonCityData.Paradas.length());
        assertTrue(MyApplication.hasStoredData(main));
    }
}
