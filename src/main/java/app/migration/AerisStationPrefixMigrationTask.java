package app.migration;

import core.Logger;

import rs.lib.mp.task.Task;

import yo.lib.mp.model.options.GeneralSettings;
import yo.lib.mp.model.weather.WeatherManager;

/**
 * Rule: a "current" station id with a personal-station prefix in another form ("PWS_KNYC1", "pws:KNYC1",
 * any case, "_" or ":") is rewritten to "pws_KNYC1"; every other id is left. It runs after
 * ProviderIdMigrationTask, so the ids are read where that task keeps them, in WeatherManager.
 */
public class AerisStationPrefixMigrationTask extends Task {

    public AerisStationPrefixMigrationTask() {
    }

    @Override
    protected void doStart() {
        String stationId = WeatherManager.getProviderId("current");
        // Ids that already start with "pws_" are skipped. (?i) lets "PWS_", "Pws:" and "pws:"
        // match.
        if (stationId != null && !stationId.startsWith("pws_") && stationId.matches("(?i)pws[_:].*")) {
            // The prefix is four characters, so "PWS:KNYC1" becomes "pws_KNYC1".
            String fixed = "pws_" + stationId.substring(4);
            Logger.log("Migration, station " + stationId + " replaced with " + fixed);
            WeatherManager.setProviderId("current", fixed);
        }
        // Set whether or not an id was rewritten.
        GeneralSettings.setFixAerisStationPrefixesMigrated(true);
        this.finish();
    }
}
