package android.databinding;

/**
 * What the data-binding compiler would have written for this app: the component that instance
 * binding adapters would hang off. The app's binding adapters (ItemWeatherViewModel.setIcon,
 * WeatherViewModel.setWeathers) are all static, so it has no members.
 */
public interface DataBindingComponent {
}
