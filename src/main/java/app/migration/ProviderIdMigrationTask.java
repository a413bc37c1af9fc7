/*
 * Moves the stored "current" and "forecast" weather provider ids from the geo location info to
 * WeatherManager, clearing them on the geo info, and finishes synchronously.
 */
package app.migration;

import main.MainApp;

import rs.lib.mp.task.Task;

import yo.lib.mp.model.location.geo.GeoLocationInfo;
import yo.lib.mp.model.weather.WeatherManager;

public class ProviderIdMigrationTask extends Task {

    public ProviderIdMigrationTask() {
    }

    @Override
    protected void doStart() {
        GeoLocationInfo geoLocationInfo = MainApp.getInstance().getModel().getLocationManager().getGeoLocationInfo();
        String providerId = geoLocationInfo.getProviderId("current");
        // Only non-null ids move, so once both are cleared a later run changes nothing.
        if (providerId != null) {
            WeatherManager.setProviderId("current", providerId);
            geoLocationInfo.setProviderId("current", null);
        }
        providerId = geoLocationInfo.getProviderId("forecast");
        if (providerId != null) {
            WeatherManager.setProviderId("forecast", providerId);
            geoLocationInfo.setProviderId("forecast", null);
        }
        this.finish();
    }
}
