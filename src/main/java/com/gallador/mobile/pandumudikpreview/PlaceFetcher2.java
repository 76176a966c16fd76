/*
 * Searches for car repair places within 1000 metres of a point and draws a marker on a Google map
 * for each place not marked yet. The caller sets the map and the coordinates through the chained
 * setters and then runs the task. doInBackground builds the Places radar search URL from lat and
 * lng and reads the whole JSON reply; onPostExecute parses it on the main thread. Place ids live
 * in a static list shared by every instance, so deduplication is tied to the last map passed to
 * setMap.
 */
package com.gallador.mobile.pandumudikpreview;

import android.os.AsyncTask;
import android.util.Log;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.ref.WeakReference;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The String result is the raw JSON body, or null when the request could not be built or read.
 */
public class PlaceFetcher2 extends AsyncTask<URL, Integer, String> {
    private static final String DIRECTIONS_API_BASE = "https://maps.googleapis.com/maps/api/place/radarsearch";
    private static final String OUT_JSON = "/json";
    // place ids that already have a marker on the map
    private static List<String> idExist = new ArrayList<>();;
    // map that the ids in idExist were marked on
    private static WeakReference<GoogleMap> idMap;

    /**
     * Must be set with setMap before the task finishes, because onPostExecute adds markers to it.
     */
    private GoogleMap mMap;
    /**
     * Centre of the search, read on the background thread, so set both before execute.
     */
    public double lat,lng;


    @Override
    protected String doInBackground(URL... params) {

        Log.d("PlaceFetcher", "do in background get directions");

        HttpURLConnection mUrlConnection = null;
        StringBuilder mJsonResults = new StringBuilder();

        try {

            // For lat -6.2 and lng 106.8 this yields
            // .../radarsearch/json?location=-6.2,106.8&radius=1000&types=car_repair&key=..., with
            // the coordinates written by Double's toString and not URL-encoded.
            StringBuilder sb = new StringBuilder(DIRECTIONS_API_BASE + OUT_JSON);
            sb.append("?location="+lat+","+lng);
            sb.append("&radius=" + URLEncoder.encode("1000", "utf8"));
            sb.append("&types=" + URLEncoder.encode("car_repair", "utf8"));
            sb.append("&key=" + "YOUR_API_KEY");

            URL url = new URL(sb.toString());

            mUrlConnection = (HttpURLConnection) url.openConnection();
            InputStreamReader in = new InputStreamReader(mUrlConnection.getInputStream());

            int read;
            char[] buff = new char[1024];
            while ((read = in.read(buff)) != -1) {
                mJsonResults.append(buff, 0, read);
            }

        } catch (UnsupportedEncodingException ex) {
            // Each failure returns null, which onPostExecute treats as nothing to draw.
            Log.e(DirectionFetcher.class.getName(), "Error encoding parameters");
            return null;
        } catch (MalformedURLException e) {
            Log.e(DirectionFetcher.class.getName(), "Error processing Directions API URL");
            return null;
        } catch (IOException e) {
            System.out.println("Error connecting to Directions");
            return null;
        } finally {
            if (mUrlConnection != null) {
                mUrlConnection.disconnect();
            }
        }


        return mJsonResults.toString();
    }

    @Override
    public void onPostExecute(String result) {

        if (result == null) {
            return;
        }

        try {
            JSONObject jsonObj = new JSONObject(result);

            // A reply without a results array throws JSONException, and no marker is drawn.
            JSONArray results = jsonObj.getJSONArray("results");

            for(int z = 0; z<results.length(); z++)
            {
                JSONObject places = results.getJSONObject(z);

                String id = places.getString("place_id");
                boolean found = false;
                Log.d("found!!",id+" size "+idExist.size());


                // idExist is static, so it is shared by every instance. A place marked by any
                // earlier fetch on the same map is skipped; setMap clears it when the map changes.
                for (int i=0; i< idExist.size(); i++)
                {
                    if (idExist.get(i).equals(id)) {
                        Log.d("found", "found = true");
                        found = true;
                        break;
                    }

                }


                if(found==false) {

                    JSONObject geometry = places.getJSONObject("geometry");

                    JSONObject location = geometry.getJSONObject("location");

                    LatLng place = new LatLng(location.getDouble("lat"), location.getDouble("lng"));

                    MarkerOptions mo = new MarkerOptions();
                    mo.icon(BitmapDescriptorFactory.fromResource((R.drawable.ic_action_add_person)));

                    mo.position(place);

                    mMap.addMarker(mo);

                    // The id is recorded right after its marker, so a place that appears twice in
                    // the same reply is also skipped.
                    idExist.add(id);
                }



            }
        } catch (JSONException e) {
            // A parse error stops the loop; markers already added stay on the map and their ids
            // stay recorded.
            Log.d("PlaceFetcher", "result = json exception");
        }


    }

    public PlaceFetcher2 setMap(GoogleMap map)
    {
        this.mMap = map;
        // Compares by identity. A collected reference yields null, so it also counts as a new map
        // and the list is cleared; passing the same map again keeps the list, and those places are
        // not redrawn.
        if (idMap == null || idMap.get() != map) {
            idExist.clear();
            idMap = new WeakReference<>(map);
        }
        return this;
    }
    /**
     * Returns this so the calls can be chained before execute.
     */
    public PlaceFetcher2 setLat(double lat)
    {
        this.lat = lat;
        return this;
    }
    public PlaceFetcher2 setLng(double lng)
    {
        this.lng = lng;
        return this;
    }
}
