package android.databinding;

import android.view.View;

import com.gallador.mobile.pandumudikpreview.R;
import com.gallador.mobile.pandumudikpreview.databinding.ItemWeatherBinding;

/**
 * What the data-binding compiler would have written for this app: the map from layouts to their
 * binding classes that DataBindingUtil and ViewDataBinding consult. The app has one binding
 * layout, item_weather (ItemWeatherBinding), and the properties of BR.
 */
class DataBinderMapper {

    /** Read by ViewDataBinding: 14 and above keep the binding in the root's R.id.dataBinding tag. */
    static final int TARGET_MIN_SDK = 16;

    private static final String ITEM_WEATHER_TAG = "layout/item_weather_0";
    private static final String[] BR_NAMES = {"_all", "viewModel"};

    ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View view, int layoutId) {
        if (layoutId == R.layout.item_weather) {
            Object tag = view.getTag();
            if (tag == null) {
                throw new RuntimeException("view must have a tag");
            }
            if (ITEM_WEATHER_TAG.equals(tag)) {
                return new ItemWeatherBinding(bindingComponent, view);
            }
            throw new IllegalArgumentException("The tag for item_weather is invalid. Received: " + tag);
        }
        return null;
    }

    /** No layout of the app binds several roots (merge). */
    ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View[] views, int layoutId) {
        return null;
    }

    int getLayoutId(String tag) {
        return ITEM_WEATHER_TAG.equals(tag) ? R.layout.item_weather : 0;
    }

    String convertBrIdToString(int id) {
        return id >= 0 && id < BR_NAMES.length ? BR_NAMES[id] : null;
    }
}
