package com.gallador.mobile.pandumudikpreview;

import android.content.DialogInterface;
import android.content.Intent;
import android.databinding.Observable;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.gallador.db.DatabaseHelper;
import com.gallador.db.contract.CityContract;
import com.gallador.db.model.City;
import com.gallador.db.util.RegisterTable;
import com.gallador.mobile.pandumudikpreview.ad.MenuAd;
import com.gallador.mobile.pandumudikpreview.fragment.ListPoiFragment;
import com.gallador.mobile.pandumudikpreview.menubagan.fragment.BaganFragment;
import com.gallador.mobile.pandumudikpreview.menubaganinfoterkini.BeritaActivity;
import com.gallador.mobile.pandumudikpreview.weather.viewmodel.WeatherViewModel;

import java.util.ArrayList;

/**
 * The app's hub: the cities' weather, a menu that opens each screen, the menu ads, the place search
 * ("Cari Tempat") and the route charts ("bagan") below them. Opened by the splash screen and by the
 * "banned" notification (then logged out, with nothing fetched).
 */
public class MainActivity extends AppCompatActivity implements OnListPoiFragmentInteractionListener {

    private WeatherViewModel weatherViewModel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.container_bagan, BaganFragment.newInstance(this))
                    .commit();
            showListPoi(null);
        }

        entry(R.id.menu_info_terkini, BeritaActivity.class);
        entry(R.id.menu_information_maps, InformationMapsActivity.class);
        entry(R.id.menu_profil, UserProfileActivity.class);
        entry(R.id.menu_reset_password, ResetPasswordActivity.class);
        entry(R.id.menu_arsip_info, ArsipInfoActivity.class);
        entry(R.id.menu_rombongan, MainRombonganActivity.class);
        entry(R.id.menu_notifikasi, RombonganNotificationList.class);

        findViewById(R.id.menu_evoucher).setOnClickListener(new EvoucherEntry(this));
        MenuAd.place(this, (ViewGroup) findViewById(R.id.menu_ads));

        // the weather strip, shown once the cities' weather has arrived
        weatherViewModel = new WeatherViewModel(this);
        final RecyclerView weatherStrip = (RecyclerView) findViewById(R.id.weather_strip);
        weatherViewModel.isShowWeather.addOnPropertyChangedCallback(new Observable.OnPropertyChangedCallback() {
            @Override
            public void onPropertyChanged(Observable sender, int propertyId) {
                if (weatherViewModel.isShowWeather.get()) {
                    WeatherViewModel.setWeathers(weatherStrip, WeatherViewModel.weathers);
                }
                weatherStrip.setVisibility(weatherViewModel.isShowWeather.get() ? View.VISIBLE : View.GONE);
            }
        });
        weatherViewModel.loadWeather(null);
    }

    @Override
    protected void onDestroy() {
        weatherViewModel.onDestroy();
        super.onDestroy();
    }

    /** The place search ("Cari Tempat") around a chosen city, or near the device when city is null. */
    private void showListPoi(City city) {
        ListPoiFragment listPoiFragment = new ListPoiFragment();
        if (city == null) {
            listPoiFragment.init(this, onLocationSelected());
        } else {
            listPoiFragment.initCity(this, city);
        }
        getSupportFragmentManager().beginTransaction().replace(R.id.container_poi, listPoiFragment).commit();
    }

    /** The device's newest last known fix, or null without one (or without location permission). */
    @Override
    public Location onLocationSelected() {
        LocationManager locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);
        Location best = null;
        try {
            for (String provider : new String[] {LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
                Location location = locationManager.getLastKnownLocation(provider);
                if (location != null && (best == null || location.getTime() > best.getTime())) {
                    best = location;
                }
            }
        } catch (SecurityException | IllegalArgumentException e) {
            // No location permission, or a device without that provider: what was found so far.
        }
        return best;
    }

    @Override
    public void onSelectLocationButton() {
        final ArrayList<City> cities = new CityContract().getListAllCity(DatabaseHelper.getInstance(this,
                RegisterTable.getInstance().getContracts()).getReadableDatabase(), "");
        String[] names = new String[cities.size()];
        for (int i = 0; i < names.length; i++) {
            names[i] = cities.get(i).getName();
        }
        new AlertDialog.Builder(this, R.style.Dialog)
                .setTitle(R.string.cari_tempat_pilih_kota)
                .setItems(names, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        onSelectLocation(cities.get(which));
                    }
                })
                .show();
    }

    @Override
    public void onSelectLocation(City city) {
        showListPoi(city);
    }

    /**
     * Makes the menu entry with the given id open the given screen.
     */
    private void entry(int id, final Class<?> screen) {
        findViewById(id).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(MainActivity.this, screen));
            }
        });
    }
}
