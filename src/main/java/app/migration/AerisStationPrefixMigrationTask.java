package app.migration;

import core.Logger;

import rs.lib.mp.task.Task;

import yo.lib.mp.model.YoModel;
import yo.lib.mp.model.location.geo.GeoLocationInfo;
import yo.lib.mp.model.options.GeneralSettings;

/**
 * Rule: a "current" station id with a personal-station prefix in another form ("PWS_KNYC1", "pws:KNYC1",
 * any case, "_" or ":") is rewritten to "pws_KNYC1"; every other id is left. Only the geo location info
 * holds provider ids, so only it is checked.
 */
public class AerisStationPrefixMigrationTask extends Task {

    public AerisStationPrefixMigrationTask() {
    }

    @Override
    protected void doStart() {
        GeoLocationInfo geoLocationInfo = YoModel.INSTANCE.getLocationManager().getGeoLocationInfo();
        String stationId = geoLocationInfo.getProviderId("current");
        if (stationId != null && !stationId.startsWith("pws_") && stationId.matches("(?i)pws[_:].*")) {
            String fixed = "pws_" + stationId.substring(4);
            Logger.log("Migration, geoLocationInfo, station " + stationId + " replaced with " + fixed);
            geoLocationInfo.setProviderId("current", fixed);
            geoLocationInfo.apply();
        }
        GeneralSettings.setFixAerisStationPrefixesMigrated(true);
        this.finish();
    }
}
