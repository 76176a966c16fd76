/*
 * Shows a city-specific web page in a WebView, or a fallback list of phone numbers when the "code"
 * extra is not 200. For code 200 the page address is built from the "url" extra, a city
 * reverse-geocoded from the "lat" and "lng" extras with "Jakarta" as the fallback, and the
 * session's device id. JavaScript alerts from that page carry comma-separated numbers that
 * callNumber opens in the dialer, and taps on the fallback list items do the same. callNumber
 * dials a single number directly and offers a chooser when there are several.
 */
package com.gallador.mobile.pandumudikpreview;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.ListView;

import com.gallador.login.session.Session;
import com.gallador.mobile.pandumudikpreview.adapter.InfoPentingAdapter;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

public class EvoucherActivity extends AppCompatActivity {

    /**
     * url is static, so every instance shares it and it keeps the last value loaded.
     */
    public static String url, title;
    private double latitude;
    private double longitude;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);

        Intent intent = getIntent();
        // A missing "code" defaults to 404, so only an explicit 200 loads the web page; any other
        // value shows the fallback number list.
        int code = intent.getIntExtra("code", 404);

        if (code != 200) {
            setContentView(R.layout.activity_no_content);
            Snackbar.make(findViewById(android.R.id.content), "Gagal Memuat Data Imsakiyah,\nperiksa koneksi Anda dan coba lagi", Snackbar.LENGTH_LONG).show();
            setListView();
        } else {
            url = intent.getStringExtra("url");
            // Missing coordinates default to 0, which getCity treats as unknown and answers with
            // "Jakarta".
            latitude = intent.getDoubleExtra("lat", 0);
            longitude = intent.getDoubleExtra("lng", 0);
            setContentView(R.layout.activity_evoucher);
            final WebView myWebView = (WebView) findViewById(R.id.webview);
            // A plain WebViewClient keeps link navigation inside this WebView instead of handing
            // it to a browser.
            myWebView.setWebViewClient(new WebViewClient());
            final TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
            WebSettings webSettings = myWebView.getSettings();
            webSettings.setJavaScriptEnabled(true);
            webSettings.setAllowContentAccess(true);
            // A JavaScript alert from the page carries the number(s) to dial
            myWebView.setWebChromeClient(new WebChromeClient() {
                @Override
                public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
                    // Confirms the alert at once so the page's script goes on. Returning true in
                    // both cases means no alert dialog is shown, and on devices without a GSM or
                    // CDMA radio the message is dropped.
                    result.confirm();
                    if (telephonyManager.getPhoneType() == TelephonyManager.PHONE_TYPE_GSM
                            || telephonyManager.getPhoneType() == TelephonyManager.PHONE_TYPE_CDMA) {
                        EvoucherActivity.this.callNumber(message);
                        return true;
                    }

                    return true;
                }
            });

            // Builds url + "/" + city + "?_d=" + device id, e.g. url "U", city "Bandung" and id
            // "D" give "U/Bandung?_d=D"; getCity runs here, before the load starts.
            myWebView.loadUrl(url+"/"+getCity()+"?_d="+Session.getInstance(getApplicationContext()).getDeviceId());

        }


    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_evoucher, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    private void setListView() {

        // Hides the info text and shows the list of numbers in the no-content layout.
        findViewById(R.id.info_text).setVisibility(View.GONE);
        ListView listNomor = (ListView) findViewById(R.id.list_info_penting);
        listNomor.setVisibility(View.VISIBLE);
        final InfoPentingAdapter adapter = new InfoPentingAdapter(getApplicationContext());

        listNomor.setAdapter(adapter);
        final TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        // Taps dial only on GSM or CDMA devices; elsewhere the list is shown without a click
        // listener.
        if (telephonyManager.getPhoneType() == TelephonyManager.PHONE_TYPE_GSM
                || telephonyManager.getPhoneType() == TelephonyManager.PHONE_TYPE_CDMA) {

            listNomor.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // An entry such as "110 / 112" becomes "110,112", which callNumber turns into
                    // a chooser.
                    String no = ((String) adapter.getItem(position)).replaceAll(" / ", ",");
                    callNumber(no);
                }
            });
        }


    }


    private String getCity() {
        Geocoder geocoder;
        List<Address> addresses;
        // Locale "in" is the legacy code for Indonesian, so address names come back in that
        // language where available.
        geocoder = new Geocoder(getApplicationContext(), new Locale("in"));

        String city;
        try {
            // A coordinate of exactly 0 on either axis counts as missing, so such a position also
            // falls back to "Jakarta".
            if (latitude != 0 && longitude != 0) {
                Log.e("location", latitude + "," + longitude);
                // Asks for at most one address.
                addresses = geocoder.getFromLocation(latitude, longitude, 1);
                // An empty result returns "Jakarta". A null result passes this check, and the
                // NullPointerException from get(0), like one from a null sub-admin area, is caught
                // below with the same fallback.
                if (addresses != null && addresses.isEmpty()) {
                    return "Jakarta";
                }
                 city = addresses.get(0).getSubAdminArea();//kabupatennya
                // Drops a leading "Kota" or "Kab." in any case, plus the space after it, e.g.
                // "Kota Bandung" gives "Bandung" and "Kab. Bogor" gives "Bogor".
                if(city.toLowerCase().startsWith("kota")||city.toLowerCase().startsWith("kab.")) {
                    city = city.substring(4).trim();
                }

            } else city = "Jakarta";
        } catch (IOException e) {
            city = "Jakarta";

        }
        catch (NullPointerException e){
            e.printStackTrace();
            city = "Jakarta";
        }

        return city;
    }

    private void callNumber(String message) {
        // Splits on commas: "110,112" shows a "Pilih Nomor" chooser, while a single number skips
        // the dialog.
        final String[] numbers = message.split(",");

        if (numbers.length > 1) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.Dialog);

            builder.setTitle("Pilih Nomor")
                    .setIcon(R.mipmap.ic_toolbar_petamudik)
                    .setItems(numbers, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            // ACTION_DIAL only opens the dialer with the number filled in; the
                            // user still places the call.
                            Intent my_callIntent = new Intent(Intent.ACTION_DIAL);
                            my_callIntent.setData(Uri.parse("tel:" + numbers[which]));
                            startActivity(my_callIntent);
                        }
                    });
            builder.show();


        }else {
            Intent my_callIntent = new Intent(Intent.ACTION_DIAL);
            my_callIntent.setData(Uri.parse("tel:" + numbers[0]));
            startActivity(my_callIntent);
        }

    }

}
