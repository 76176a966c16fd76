/*
 * Turns one Weather item into observable strings for a data-bound row, with the condition text
 * capitalised word by word. Its static binding adapter sets the row icon from a bundled drawable
 * named "ic_" plus the icon code. When no such drawable exists, it falls back to a remote image
 * fetched through Volley, and it hides the view when there is no icon code or the download fails.
 */
package com.gallador.mobile.pandumudikpreview.weather.viewmodel;

import android.databinding.BindingAdapter;
import android.databinding.ObservableField;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.gallador.api.volley.util.VolleyUtil;
import com.gallador.mobile.pandumudikpreview.weather.model.Weather;

public class ItemWeatherViewModel {

    private static final String TAG = ItemWeatherViewModel.class.getSimpleName();

    public final ObservableField<String> cityName = new ObservableField<>();
    public final ObservableField<String> date = new ObservableField<>();
    public final ObservableField<String> weather = new ObservableField<>();
    public final ObservableField<String> temp = new ObservableField<>();
    public final ObservableField<String> icon = new ObservableField<>();
    private Weather item;

    public ItemWeatherViewModel(Weather item) {
        cityName.set(item.getCityName());
        date.set(item.getDatetime());
        temp.set(item.getTemp());
        icon.set(item.getIcon());

        // Capitalize the first letter of each word of the condition
        if (item.getWeatherCondition().split(" ").length>1) {
            StringBuilder builder = new StringBuilder();
            for(String weatherStr : item.getWeatherCondition().split(" ")) {
                try {
                    builder
                            .append(String.valueOf(weatherStr.charAt(0)).toUpperCase())
                            .append(weatherStr.substring(1))
                            .append(" ");
                } catch (Exception e) {
                    builder.append(weatherStr);
                }
            }
            weather.set(builder.toString().trim());
        } else {
            // For a single word, only the first letter is raised: "clear" becomes "Clear". This
            // path has no catch, so it depends on a non-empty condition.
            weather.set(
                       String.valueOf(item.getWeatherCondition().charAt(0)).toUpperCase()
                       + item.getWeatherCondition().substring(1)
            );
        }
    }

    public void setWeather(Weather item) {
        this.item = item;
    }

    /**
     * Runs for the layout attribute "icon", with the value the row's icon field holds.
     */
    @BindingAdapter("icon")
    public static void setIcon(final ImageView imageView, final String icon) {
        if (icon != null) {
            try {
                // getIdentifier returns 0 when no drawable of that name exists in the app's
                // package.
                int drawableResId =
                        imageView.getResources().getIdentifier(
                                "ic_" + icon, "drawable",
                                imageView.getContext().getPackageName()
                        );
                if (drawableResId == 0) {
                    // Throwing here sends the missing-drawable case into the same fallback path as
                    // any other lookup error.
                    throw new android.content.res.Resources.NotFoundException("ic_" + icon);
                }
                imageView.setImageResource(drawableResId);
            } catch (Exception e) {
                Log.e(TAG, "setIcon: ", e);
                String imgUrl = "http://openweathermap.org/img/w/" + icon + ".png";

                final ImageLoader mImageLoader = VolleyUtil.getInstance(imageView.getContext()).getImageLoader();
                // When the image is already in Volley's cache, get returns a container that holds
                // the bitmap; otherwise onResponse can first arrive with a null bitmap, which the
                // check below skips.
                ImageLoader.ImageContainer imgContainer = mImageLoader.get(imgUrl, new ImageLoader.ImageListener() {
                    @Override
                    public void onResponse(ImageLoader.ImageContainer imageContainer, boolean b) {
                        if (imageContainer.getBitmap() != null) {
                            imageView.setImageBitmap(imageContainer.getBitmap());
                        }
                    }

                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        // A failed download hides the view rather than leaving an empty slot.
                        imageView.setVisibility(View.GONE);
                    }
                });

                // Shows a cached bitmap at once, without waiting for a callback.
                if (imgContainer.getBitmap() != null) {
                    imageView.setImageBitmap(imgContainer.getBitmap());
                }
            }

        } else {
            // A null icon code hides the view outright.
            imageView.setVisibility(View.GONE);
        }
    }

}
