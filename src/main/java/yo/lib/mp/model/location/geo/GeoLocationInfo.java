/*
 * Stores the geo location's landscape id and one provider id per kind under prefs keys starting
 * with "geo.". Each setter writes at once with apply(), and values that were never set read as
 * null.
 */
package yo.lib.mp.model.location.geo;

import yo.lib.mp.model.Prefs;

/** The "current position" location: its landscape and weather provider ids, stored in prefs. */
public class GeoLocationInfo {
    public String getLandscape() {
        return Prefs.get().getString("geo.landscape", null);
    }

    public void setLandscape(String value) {
        Prefs.get().edit().putString("geo.landscape", value).apply();
    }

    public String getProviderId(String kind) {
        // The kind is appended to the key, so the kind "forecast" reads "geo.provider.forecast".
        return Prefs.get().getString("geo.provider." + kind, null);
    }

    public void setProviderId(String kind, String id) {
        Prefs.get().edit().putString("geo.provider." + kind, id).apply();
    }

    public void apply() {
        Prefs.get().edit().commit();
    }
}
