/*
 * Binds the item_weather layout to an ItemWeatherViewModel. It holds five child views plus the
 * root, and uses a bitmask of dirty flags to track what changed: bits 0x1 to 0x10 stand for the
 * five observable string fields, 0x20 for the view model itself, and 0x40 for invalidate-all.
 * setViewModel, invalidateAll and the field listeners in onFieldChange only set bits and request a
 * rebind. executeBindings then takes a snapshot of the bits and clears them, re-reads and
 * re-registers only the affected fields, and pushes their strings into the views. The static
 * inflate and bind methods are the entry points, and all of them end up calling the constructor.
 */
package com.gallador.mobile.pandumudikpreview.databinding;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;

import com.gallador.mobile.pandumudikpreview.weather.viewmodel.ItemWeatherViewModel;

/**
 * Every access to mDirtyFlags is wrapped in synchronized(this) because field listeners can set
 * bits while executeBindings reads and resets them.
 */
public class ItemWeatherBinding extends android.databinding.ViewDataBinding  {

    @Nullable
    private static final android.databinding.ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds = null;
    // views
    public final android.widget.TextView cityName;
    public final android.widget.TextView date;
    public final android.widget.ImageView imageView4;
    /**
     * The root view is private and has no getter here; it is cast from bindings[0] only so its
     * layout tag can be cleared.
     */
    private final android.support.constraint.ConstraintLayout mboundView0;
    public final android.widget.TextView temp;
    public final android.widget.TextView weather;
    // variables
    private ItemWeatherViewModel mViewModel;
    // dirty flag
    private long mDirtyFlags = 0xffffffffffffffffL;

    public ItemWeatherBinding(android.databinding.DataBindingComponent bindingComponent, View root) {
        // The 5 sets how many observable fields this binding may register, matching local field
        // ids 0 to 4 used in onFieldChange and updateRegistration.
        super(bindingComponent, root, 5);
        // mapBindings returns an array of 6 views, indexed by the positions tagged in the layout,
        // so index 0 is the ConstraintLayout and 1 to 5 are the children cast below.
        final Object[] bindings = mapBindings(bindingComponent, root, 6, sIncludes, sViewsWithIds);
        this.cityName = (android.widget.TextView) bindings[1];
        // Clears the binding tag on each view once it is captured, so the tags are not left on the
        // live views.
        this.cityName.setTag(null);
        this.date = (android.widget.TextView) bindings[2];
        this.date.setTag(null);
        this.imageView4 = (android.widget.ImageView) bindings[5];
        this.imageView4.setTag(null);
        this.mboundView0 = (android.support.constraint.ConstraintLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.temp = (android.widget.TextView) bindings[4];
        this.temp.setTag(null);
        this.weather = (android.widget.TextView) bindings[3];
        this.weather.setTag(null);
        setRootTag(root);
        // The constructor ends by marking everything dirty, so the first executeBindings fills all
        // five views even before a view model is set.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Overwrites the flags with 0x40 instead of OR-ing. That is enough because 0x40 is
                // part of every group mask in executeBindings, so every field gets re-read.
                mDirtyFlags = 0x40L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // Any set bit means executeBindings has not yet consumed a change.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        switch(variableId) {
            // Variable id 1 is the viewModel, the same id passed to notifyPropertyChanged in
            // setViewModel. Other ids return false, so callers know the variable is not used by
            // this layout. A non-ItemWeatherViewModel value under id 1 throws ClassCastException.
            case 1 :
                setViewModel((ItemWeatherViewModel) variable);
                break;
            default:
                variableSet = false;
                break;
        }
        return variableSet;
    }

    public void setViewModel(@Nullable ItemWeatherViewModel ViewModel) {
        this.mViewModel = ViewModel;
        synchronized(this) {
            // Bit 0x20 is in all five group masks. Swapping the view model therefore re-reads
            // every field and moves every listener to the new model's fields.
            mDirtyFlags |= 0x20L;
        }
        notifyPropertyChanged(1);
        super.requestRebind();
    }
    public ItemWeatherViewModel getViewModel() {
        return mViewModel;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // localFieldId is the index given to updateRegistration: 0 city name, 1 icon, 2 date, 3
        // weather, 4 temp. Unknown ids report no change.
        switch (localFieldId) {
            case 0 :
                return onChangeViewModelCityName((android.databinding.ObservableField<java.lang.String>) object, fieldId);
            case 1 :
                return onChangeViewModelIcon((android.databinding.ObservableField<java.lang.String>) object, fieldId);
            case 2 :
                return onChangeViewModelDate((android.databinding.ObservableField<java.lang.String>) object, fieldId);
            case 3 :
                return onChangeViewModelWeather((android.databinding.ObservableField<java.lang.String>) object, fieldId);
            case 4 :
                return onChangeViewModelTemp((android.databinding.ObservableField<java.lang.String>) object, fieldId);
        }
        return false;
    }
    private boolean onChangeViewModelCityName(android.databinding.ObservableField<java.lang.String> ViewModelCityName, int fieldId) {
        switch (fieldId) {
            // Only fieldId 0, a change of the whole field value, marks the city name dirty. Any
            // other id returns false and schedules nothing. The four handlers below follow the
            // same pattern with their own bit.
            case 0: {
                synchronized(this) {
                    mDirtyFlags |= 0x1L;
                }
                return true;
            }
        }
        return false;
    }
    private boolean onChangeViewModelIcon(android.databinding.ObservableField<java.lang.String> ViewModelIcon, int fieldId) {
        switch (fieldId) {
            case 0: {
                synchronized(this) {
                    mDirtyFlags |= 0x2L;
                }
                return true;
            }
        }
        return false;
    }
    private boolean onChangeViewModelDate(android.databinding.ObservableField<java.lang.String> ViewModelDate, int fieldId) {
        switch (fieldId) {
            case 0: {
                synchronized(this) {
                    mDirtyFlags |= 0x4L;
                }
                return true;
            }
        }
        return false;
    }
    private boolean onChangeViewModelWeather(android.databinding.ObservableField<java.lang.String> ViewModelWeather, int fieldId) {
        switch (fieldId) {
            case 0: {
                synchronized(this) {
                    mDirtyFlags |= 0x8L;
                }
                return true;
            }
        }
        return false;
    }
    private boolean onChangeViewModelTemp(android.databinding.ObservableField<java.lang.String> ViewModelTemp, int fieldId) {
        switch (fieldId) {
            case 0: {
                synchronized(this) {
                    mDirtyFlags |= 0x10L;
                }
                return true;
            }
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            // Taking the flags and zeroing them in one locked step means a change that arrives
            // during this pass sets a fresh bit and is handled on the next pass, not lost.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        java.lang.String ViewModelCityNameGet = null;
        android.databinding.ObservableField<java.lang.String> ViewModelWeather = null;
        java.lang.String ViewModelTempGet = null;
        java.lang.String ViewModelIconGet = null;
        android.databinding.ObservableField<java.lang.String> ViewModelIcon = null;
        android.databinding.ObservableField<java.lang.String> ViewModelTemp = null;
        java.lang.String ViewModelWeatherGet = null;
        android.databinding.ObservableField<java.lang.String> ViewModelDate = null;
        android.databinding.ObservableField<java.lang.String> ViewModelCityName = null;
        java.lang.String ViewModelDateGet = null;

        ItemWeatherViewModel viewModel = mViewModel;

        // 0x7f covers all seven bits. With none set, nothing is read and each setter guard below
        // is also false.
        if ((dirtyFlags & 0x7fL) != 0) {


                // 0x61 is 0x40 | 0x20 | 0x1, so the city name is re-read on invalidate-all, a new
                // view model, or its own change. For example, a city name change alone gives flags
                // 0x1, and 0x1 & 0x68 is 0, so weather is neither read nor set.
                if ((dirtyFlags & 0x61L) != 0) {

                        if (viewModel != null) {
                            // read viewModel.cityName
                            ViewModelCityName = viewModel.cityName;
                        }
                        // Re-registering on each read moves the listener from any previous
                        // ObservableField to the current one. With a null view model or field it
                        // passes null, and the text then stays null.
                        updateRegistration(0, ViewModelCityName);

                        if (ViewModelCityName != null) {
                            // read viewModel.cityName.get()
                            ViewModelCityNameGet = ViewModelCityName.get();
                        }
                }
                if ((dirtyFlags & 0x68L) != 0) {

                        if (viewModel != null) {
                            // read viewModel.weather
                            ViewModelWeather = viewModel.weather;
                        }
                        updateRegistration(3, ViewModelWeather);

                        if (ViewModelWeather != null) {
                            // read viewModel.weather.get()
                            ViewModelWeatherGet = ViewModelWeather.get();
                        }
                }
                if ((dirtyFlags & 0x70L) != 0) {

                        if (viewModel != null) {
                            // read viewModel.temp
                            ViewModelTemp = viewModel.temp;
                        }
                        updateRegistration(4, ViewModelTemp);

                        if (ViewModelTemp != null) {
                            // read viewModel.temp.get()
                            ViewModelTempGet = ViewModelTemp.get();
                        }
                }
                if ((dirtyFlags & 0x62L) != 0) {

                        if (viewModel != null) {
                            // read viewModel.icon
                            ViewModelIcon = viewModel.icon;
                        }
                        updateRegistration(1, ViewModelIcon);

                        if (ViewModelIcon != null) {
                            // read viewModel.icon.get()
                            ViewModelIconGet = ViewModelIcon.get();
                        }
                }
                if ((dirtyFlags & 0x64L) != 0) {

                        if (viewModel != null) {
                            // read viewModel.date
                            ViewModelDate = viewModel.date;
                        }
                        updateRegistration(2, ViewModelDate);

                        if (ViewModelDate != null) {
                            // read viewModel.date.get()
                            ViewModelDateGet = ViewModelDate.get();
                        }
                }
        }
        // batch finished
        if ((dirtyFlags & 0x61L) != 0) {

            // Runs under the same mask as the read, so a view is only written when its value was
            // just recomputed. A null view model therefore writes null text rather than leaving
            // the old value.
            android.databinding.adapters.TextViewBindingAdapter.setText(this.cityName, ViewModelCityNameGet);
        }
        if ((dirtyFlags & 0x64L) != 0) {

            android.databinding.adapters.TextViewBindingAdapter.setText(this.date, ViewModelDateGet);
        }
        if ((dirtyFlags & 0x62L) != 0) {

            // The icon string goes through the static setIcon on ItemWeatherViewModel instead of a
            // text adapter, with the ImageView and the value read from the icon field.
            com.gallador.mobile.pandumudikpreview.weather.viewmodel.ItemWeatherViewModel.setIcon(this.imageView4, ViewModelIconGet);
        }
        if ((dirtyFlags & 0x70L) != 0) {

            android.databinding.adapters.TextViewBindingAdapter.setText(this.temp, ViewModelTempGet);
        }
        if ((dirtyFlags & 0x68L) != 0) {

            android.databinding.adapters.TextViewBindingAdapter.setText(this.weather, ViewModelWeatherGet);
        }
    }
    /* flag mapping
        flag 0 (0x1L): viewModel.cityName
        flag 1 (0x2L): viewModel.icon
        flag 2 (0x4L): viewModel.date
        flag 3 (0x8L): viewModel.weather
        flag 4 (0x10L): viewModel.temp
        flag 5 (0x20L): viewModel
        flag 6 (0x40L): null
    flag mapping end*/
    @NonNull
    public static ItemWeatherBinding inflate(@NonNull android.view.LayoutInflater inflater, @Nullable android.view.ViewGroup root, boolean attachToRoot) {
        // Uses the process-wide default DataBindingComponent. The same holds for the other
        // overloads that lack the component parameter.
        return inflate(inflater, root, attachToRoot, android.databinding.DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    public static ItemWeatherBinding inflate(@NonNull android.view.LayoutInflater inflater, @Nullable android.view.ViewGroup root, boolean attachToRoot, @Nullable android.databinding.DataBindingComponent bindingComponent) {
        // DataBindingUtil inflates item_weather into the optional parent and builds the binding
        // from the resulting view.
        return android.databinding.DataBindingUtil.<ItemWeatherBinding>inflate(inflater, com.gallador.mobile.pandumudikpreview.R.layout.item_weather, root, attachToRoot, bindingComponent);
    }
    @NonNull
    public static ItemWeatherBinding inflate(@NonNull android.view.LayoutInflater inflater) {
        return inflate(inflater, android.databinding.DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    public static ItemWeatherBinding inflate(@NonNull android.view.LayoutInflater inflater, @Nullable android.databinding.DataBindingComponent bindingComponent) {
        // Inflates with no parent and no attachment, so the caller must add the returned root to a
        // container itself.
        return bind(inflater.inflate(com.gallador.mobile.pandumudikpreview.R.layout.item_weather, null, false), bindingComponent);
    }
    @NonNull
    public static ItemWeatherBinding bind(@NonNull android.view.View view) {
        return bind(view, android.databinding.DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    public static ItemWeatherBinding bind(@NonNull android.view.View view, @Nullable android.databinding.DataBindingComponent bindingComponent) {
        // Only a view inflated from item_weather carries this root tag. Any other view, including
        // one with no tag, is rejected with a RuntimeException before the constructor reads its
        // children.
        if (!"layout/item_weather_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new ItemWeatherBinding(bindingComponent, view);
    }
}
