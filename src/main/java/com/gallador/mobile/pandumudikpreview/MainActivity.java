package com.gallador.mobile.pandumudikpreview;

import android.content.Intent;
import android.databinding.Observable;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.gallador.mobile.pandumudikpreview.ad.MenuAd;
import com.gallador.mobile.pandumudikpreview.menubagan.fragment.BaganFragment;
import com.gallador.mobile.pandumudikpreview.menubaganinfoterkini.BeritaActivity;
import com.gallador.mobile.pandumudikpreview.weather.viewmodel.WeatherViewModel;

/**
 * The app's hub: the cities' weather, a menu that opens each screen, the menu ads, and the route
 * charts ("bagan") below them. Opened by the splash screen and by the "banned" notification (then
 * logged out, with nothing fetched).
 */
public class MainActivity extends AppCompatActivity {

    private WeatherViewModel weatherViewModel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        entry(R.id.menu_info_terkini, BeritaActivity.class);
        entry(R.id.menu_information_maps, InformationMapsActivity.class);

        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.container_bagan, BaganFragment.newInstance(this))
                    .commit();
        }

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
