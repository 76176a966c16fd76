/*
 * Loads current weather through Retrofit and publishes it into a static observable list, raising
 * isShowWeather only when the list was filled. The "weathers" binding adapter attaches that list
 * to a horizontal RecyclerView and starts a background task that advances the list every three
 * seconds while no finger is down. The running task and its touch listener live in static fields
 * shared by every instance, so each new binding first removes or cancels the previous ones.
 * onDestroy cancels whichever task is current.
 */
package com.gallador.mobile.pandumudikpreview.weather.viewmodel;

import android.content.Context;
import android.databinding.BindingAdapter;
import android.databinding.ObservableArrayList;
import android.databinding.ObservableBoolean;
import android.os.AsyncTask;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.MotionEvent;

import com.gallador.mobile.pandumudikpreview.weather.WeatherAdapter;
import com.gallador.mobile.pandumudikpreview.weather.model.Weather;
import com.gallador.mobile.pandumudikpreview.weather.model.WeatherRemoteDataSource;
import com.gallador.mobile.pandumudikpreview.weather.model.result.WeatherResult;
import com.google.android.gms.maps.model.LatLng;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class WeatherViewModel implements Callback<WeatherResult> {

    public final String TAG = WeatherViewModel.class.getSimpleName();
    public final ObservableBoolean isShowWeather = new ObservableBoolean(false);

    /**
     * Static, so every instance and the static binding adapter read and write the same list.
     */
    public static final ObservableArrayList<Weather> weathers = new ObservableArrayList<>();

    /**
     * Holds the current auto-scroll task so the next binding or onDestroy can cancel it.
     */
    private static AutoScrollTask autoScrollTask;

    /**
     * Kept so the next binding can detach it before adding a new one, leaving a single listener on
     * the view.
     */
    private static RecyclerView.OnItemTouchListener touchListener;

    final Context context;
    public WeatherViewModel(Context context) {
        this.context = context;
    }

    public void loadWeather(LatLng latLng) {
        // enqueue sends the request without blocking; Retrofit on Android then calls onResponse or
        // onFailure on the main thread.
        Call<WeatherResult> weatherResultCall = WeatherRemoteDataSource.Factory.create(context).listWeather();
        weatherResultCall.enqueue(this);
    }

    @Override
    public void onResponse(Call<WeatherResult> call, Response<WeatherResult> response) {
        // isSuccessful means an HTTP status in the 200 range; other statuses only hide the
        // weather.
        if (response.isSuccessful()) {
            try {
                // The old entries are cleared before the body is read, so a null body or data list
                // leaves the list empty and hides the weather through the catch.
                if (weathers.size() > 0) {
                    weathers.clear();
                }
                weathers.addAll(response.body().getData());
                isShowWeather.set(true);
            } catch (NullPointerException e) {
                Log.e(TAG, "onResponse: ", e);
                isShowWeather.set(false);
            }
        } else {
            isShowWeather.set(false);
        }
    }

    @Override
    public void onFailure(Call<WeatherResult> call, Throwable t) {
        Log.e(TAG, "onFailure: ", t);
        isShowWeather.set(false);
    }

    /**
     * This runs on each binding of "weathers" and builds a new layout manager, adapter and task
     * each time. Each call also replaces the touch listener.
     */
    @BindingAdapter("weathers")
    public static void setWeathers(RecyclerView recyclerView, List<Weather> weathers) {
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(
                recyclerView.getContext(),
                LinearLayoutManager.HORIZONTAL,
                false
        );
        WeatherAdapter weatherAdapter = new WeatherAdapter();
        weatherAdapter.setWeathers(weathers);

        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(weatherAdapter);
        recyclerView.removeOnItemTouchListener(touchListener);
        touchListener = new RecyclerView.OnItemTouchListener() {
            @Override
            public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
                // onTouchEvent is called only after an intercept returns true, so it is invoked
                // here by hand to track touches, while returning false lets the RecyclerView still
                // scroll.
                onTouchEvent(rv, e);
                return false;
            }

            @Override
            public void onTouchEvent(RecyclerView rv, MotionEvent e) {
                if (autoScrollTask != null) {
                    // Only ACTION_DOWN marks the list as touched; the next event of any other
                    // kind, such as a move or an up, clears the mark.
                    if (e.getAction() == MotionEvent.ACTION_DOWN) {
                        autoScrollTask.setTouch(true);
                    } else {
                        autoScrollTask.setTouch(false);
                    }
                }
            }

            @Override
            public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {

            }
        };
        recyclerView.addOnItemTouchListener(touchListener);

        if (autoScrollTask != null) {
            // cancel(true) interrupts the old task's sleep; its loop then sees isCancelled and
            // ends, so only the new task keeps scrolling.
            autoScrollTask.cancel(true);
        }
        // The size is read once here, so items added to the list later do not change how far the
        // task scrolls.
        autoScrollTask = new AutoScrollTask(weathers.size(), recyclerView, weathers);
        autoScrollTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

    }

    public void onDestroy() {
        if (autoScrollTask != null) {
            autoScrollTask.cancel(true);
        }
    }

    private static class AutoScrollTask extends AsyncTask<Void, Integer, Void> {

        private final String TAG = AutoScrollTask.class.getSimpleName();
        private RecyclerView recyclerView;
        private List<Weather> weathers;
        /**
         * position starts at 1 because item 0 is already on screen when scrolling begins.
         */
        private int size, position = 1;
        /**
         * volatile because the main thread writes this flag while the background loop reads it.
         */
        private volatile boolean isTouch = false;

        AutoScrollTask(int size, RecyclerView recyclerView, List<Weather> weathers) {
            this.size = size;
            this.recyclerView = recyclerView;
            this.weathers = weathers;
            Log.d(TAG, "AutoScrollTask: size=" + size + " position=" + position);
        }

        public void setTouch(boolean touch) {
            this.isTouch = touch;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
            // Returning to 0 jumps instead of animating, which avoids a smooth scroll back across
            // every item.
            if (values[0] == 0) {
                recyclerView.scrollToPosition(0);
            } else {
                recyclerView.smoothScrollToPosition(values[0]);
            }
        }

        @Override
        protected Void doInBackground(Void... voids) {
            // An empty list makes the task return at once, with no loop.
            if (this.size > 0) {
                // Advance every 3 seconds unless touched, wrapping back to the start
                while(!isCancelled()) {
                    try {
                        Thread.sleep(3000);
                        if (!isTouch) {
                            publishProgress(position);
                        }
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    // The counter advances on every tick, even while touched and nothing is
                    // published, and it resets to 0 once it has reached size.
                    if (position == size) {
                        position = 0;
                    } else {
                        position++;
                    }

                    Log.d(TAG, "AutoScrollTask: size=" + size + " position=" + position);
                }
            }

            return null;
        }
    }

}
