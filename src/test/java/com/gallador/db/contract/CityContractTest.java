/*
 * Fills list_city with two provinces and three cities, then checks the three readers of that
 * table: the full province tree, the news tree and the name search. Rows are plain strings. A
 * parent id of "0" marks a province, and the last argument is the news flag as text.
 */
package com.gallador.db.contract;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.database.sqlite.SQLiteDatabase;

import com.gallador.db.FreshDatabase;
import com.gallador.db.model.City;
import com.gallador.db.model.Province;
import com.gallador.db.model.Provinces;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

/**
 * The province and city tree built from list_city, as the news location picker and the maps read
 * it.
 */
@RunWith(RobolectricTestRunner.class)
public class CityContractTest {

    @Rule public final FreshDatabase database = new FreshDatabase();
    private SQLiteDatabase db;

    @Before
    public void setUp() {
        db = database.db();
    }

    @Test
    public void provincesHoldTheirCitiesByNameAndTheNewsTreeKeepsOnlyShownOnes() {
        CityContract cities = new CityContract();
        cities.insert(db, "33", "0", "Jawa Tengah", "1", "-7.1", "110.4", "true");
        cities.insert(db, "32", "0", "Jawa Barat", "1", "-6.9", "107.6", "false");
        cities.insert(db, "3372", "33", "Surakarta", "2", "-7.57", "110.82", "true");
        cities.insert(db, "3374", "33", "Semarang", "2", "-6.99", "110.42", "false");
        cities.insert(db, "3273", "32", "Bandung", "2", "-6.91", "107.61", "true");
        // A second row with id 3372 is refused and insert returns -1; the tree below still shows
        // Surakarta, not Solo.
        assertEquals(-1, cities.insert(db, "3372", "33", "Solo", "2", "0", "0", "true"));

        // Provinces and their cities come sorted by name: Jawa Barat before Jawa Tengah, and
        // Semarang before Surakarta, whatever the insertion order.
        ArrayList<Province> all = cities.getAllListCity(db).getProvinces();
        assertEquals(2, all.size());
        Province jabar = all.get(0);
        assertEquals("Jawa Barat", jabar.getName());
        assertFalse(jabar.isShowedOnNews());
        assertEquals("Bandung", jabar.getCities().get(0).getName());
        Province jateng = all.get(1);
        assertEquals("33", jateng.getId());
        assertEquals("-7.1", jateng.getCenterLat());
        assertEquals(2, jateng.getCities().size());
        City semarang = jateng.getCities().get(0);
        assertEquals("Semarang", semarang.getName());
        assertEquals("33", semarang.getProvinceId());
        assertEquals("Surakarta", jateng.getCities().get(1).getName());
        assertEquals("110.82", jateng.getCities().get(1).getCenterLng());

        // The news tree needs both flags. Jawa Barat is dropped along with its shown Bandung, and
        // Jawa Tengah keeps only Surakarta.
        Provinces news = cities.getListCityIsShowedOnNews(db);
        assertEquals(1, news.getProvinces().size());
        assertEquals(1, news.getProvinces().get(0).getCities().size());
        assertTrue(news.getProvinces().get(0).getCities().get(0).isShowedOnNews());
        assertEquals("Surakarta", news.getProvinces().get(0).getCities().get(0).getName());

        // Lower-case "jawa" finds only the two province rows, so the search ignores case and
        // covers provinces. The news search keeps Jawa Tengah alone.
        ArrayList<City> found = cities.getListAllCity(db, "jawa");
        assertEquals(2, found.size());
        assertEquals(1, cities.getListCityIsShowedOnNews(db, "jawa").size());
    }
}
