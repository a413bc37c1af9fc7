package yo.lib.mp.model.weather;

import yo.lib.mp.model.Prefs;

/** The weather providers chosen for each kind of weather (current, forecast). */
public class WeatherManager {
    /**
     * One key per kind, "weather.provider.<kind>"; null means no provider was chosen.
     */
    public static String getProviderId(String kind) {
        return Prefs.get().getString("weather.provider." + kind, null);
    }

    public static void setProviderId(String kind, String providerId) {
        Prefs.get().edit().putString("weather.provider." + kind, providerId).apply();
    }
}
