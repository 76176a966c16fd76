/*
 * Feeds a list of Weather items to a RecyclerView, one data-binding row per item. Each bind wraps
 * the item in a fresh ItemWeatherViewModel that the row's layout reads.
 */
package com.gallador.mobile.pandumudikpreview.weather;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.gallador.mobile.pandumudikpreview.databinding.ItemWeatherBinding;
import com.gallador.mobile.pandumudikpreview.weather.model.Weather;
import com.gallador.mobile.pandumudikpreview.weather.viewmodel.ItemWeatherViewModel;

import java.util.Collections;
import java.util.List;

public class WeatherAdapter extends RecyclerView.Adapter<WeatherAdapter.ItemWeatherViewHolder> {

    /**
     * Starts as an empty list so getItemCount returns 0 before setWeathers is called.
     */
    List<Weather> items = Collections.emptyList();

    @Override
    public ItemWeatherViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
        ItemWeatherBinding binding = ItemWeatherBinding.inflate(layoutInflater, parent, false);
        return new ItemWeatherViewHolder(binding);
    }

    @Override
    public void onBindViewHolder(ItemWeatherViewHolder holder, int position) {
        Weather weather = items.get(position);
        holder.bind(weather);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Stores the given list itself and does not notify the view; the caller sets the list before
     * attaching the adapter.
     */
    public void setWeathers(List<Weather> weathers) {
        this.items = weathers;
    }

    class ItemWeatherViewHolder extends RecyclerView.ViewHolder {

        ItemWeatherBinding binding;

        ItemWeatherViewHolder(ItemWeatherBinding itemView) {
            super(itemView.getRoot());
            this.binding = itemView;
        }

        void bind(Weather item) {
            // A new view model is built on every bind, so a recycled row never keeps the previous
            // item's values.
            ItemWeatherViewModel tempModel = new ItemWeatherViewModel(item);
            binding.setViewModel(tempModel);
        }
    }

}
