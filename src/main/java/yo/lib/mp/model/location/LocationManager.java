/*
 * Stores the location choices in prefs: a fixed home id, a selected id that defaults to the
 * "#home" marker, and a geo-location flag. getMainInfo turns the selected id into a LocationInfo,
 * mapping "#home" to the fixed home id and looking it up in LocationInfoCollection. Each setter
 * writes at once with apply(). onChange fires only from apply(), so code that changes settings
 * calls apply() afterwards to notify listeners.
 */
package yo.lib.mp.model.location;

import rs.lib.mp.event.Event;
import rs.lib.mp.event.EventDispatcher;
import yo.lib.mp.model.Prefs;
import yo.lib.mp.model.location.geo.GeoLocationInfo;

/** Home, selected and geo location settings, stored in prefs. */
public class LocationManager {
    /**
     * Receives a "change" event each time apply() runs.
     */
    public final EventDispatcher<Event> onChange = new EventDispatcher<>();
    private final GeoLocationInfo geoLocationInfo = new GeoLocationInfo();

    public String getFixedHomeId() {
        return Prefs.get().getString("location.fixedHomeId", null);
    }

    public void setFixedHomeId(String id) {
        Prefs.get().edit().putString("location.fixedHomeId", id).apply();
    }

    public String getSelectedId() {
        // The "#home" default means the home location is shown until some other id is selected.
        return Prefs.get().getString("location.selectedId", "#home");
    }

    public void setSelectedId(String id) {
        Prefs.get().edit().putString("location.selectedId", id).apply();
    }

    public String resolveHomeId() {
        String id = getFixedHomeId();
        // Unlike getFixedHomeId, this throws instead of returning null when no home is set.
        if (id == null) throw new IllegalStateException("home location is not set");
        return id;
    }

    public boolean isGeoLocationEnabled() {
        return Prefs.get().getBoolean("location.geoLocationEnabled", false);
    }

    public void setGeoLocationEnabled(boolean value) {
        Prefs.get().edit().putBoolean("location.geoLocationEnabled", value).apply();
    }

    public GeoLocationInfo getGeoLocationInfo() {
        return geoLocationInfo;
    }

    public LocationInfo getMainInfo() {
        String id = getSelectedId();
        // Example: selected id "#home" with fixed home "2643743" returns the London entry that
        // AppRun.setHome stores. With no home set, get(null) returns null.
        return LocationInfoCollection.get("#home".equals(id) ? getFixedHomeId() : id);
    }

    /**
     * All three of these accessors return this same manager.
     */
    public LocationManager getLocationInfo() { return this; }
    public LocationManager getManager() { return this; }
    public LocationManager getCurrent() { return this; }

    public void apply() {
        Prefs.get().edit().commit();
        // The event fires after the commit call, so listeners read back the stored settings.
        onChange.fire(new Event("change"));
    }
}
