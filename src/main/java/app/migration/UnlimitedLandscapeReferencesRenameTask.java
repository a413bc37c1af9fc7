/*
 * Rewrites local landscape ids in saved locations and in the geo location by replacing one path
 * segment with another, then saves both. doStart() does the work synchronously and finishes.
 * doFinish() then sets the flag MigrationController checks, so the task is queued only until it
 * has finished once.
 */
package app.migration;

import java.util.Map;

import core.Logger;

import main.MainApp;

import rs.lib.mp.task.Task;
import rs.lib.mp.task.TaskEvent;

import util.StringUtil;

import yo.lib.mp.model.landscape.LandscapeInfo;
import yo.lib.mp.model.location.LocationInfo;
import yo.lib.mp.model.location.LocationInfoCollection;
import yo.lib.mp.model.location.LocationManager;
import yo.lib.mp.model.location.geo.GeoLocationInfo;
import yo.lib.mp.model.options.GeneralSettings;

public class UnlimitedLandscapeReferencesRenameTask extends Task {

    public UnlimitedLandscapeReferencesRenameTask() {
    }

    @Override
    protected void doStart() {
        Logger.log("UnlimitedLandscapeReferencesRenameTask.doStart()");

        Map<String,LocationInfo> map = LocationInfoCollection.getMap();
        for (Map.Entry<String,LocationInfo> entry : map.entrySet()) {
            LocationInfo info = entry.getValue();
            String landscapeId = info.getLandscapeId();
            // Only local landscapes are rewritten; ids the rewrite leaves unchanged are skipped
            // without logging or applying.
            if (landscapeId == null || !LandscapeInfo.isLocal(landscapeId)) {
                continue;
            }
            String rewrittenLandscapeId = rewriteLandscapeId(landscapeId);
            if (StringUtil.areEqual(landscapeId, rewrittenLandscapeId)) {
                continue;
            }

            Logger.log("Migration, location, id=" + info.getId() + ", " + landscapeId + " replaced with " + rewrittenLandscapeId);

            info.setLandscapeId(rewrittenLandscapeId);
            // Each changed location is applied, and the collection as a whole is applied again
            // after the loop.
            info.apply();
        }

        MainApp app = MainApp.getInstance();
        LocationManager locationManager = app.getModel().getLocationManager();
        GeoLocationInfo geoLocationInfo = locationManager.getGeoLocationInfo();
        if (geoLocationInfo != null) {
            // Unlike the loop, the geo location's landscape is rewritten without the isLocal
            // check.
            String landscapeId = geoLocationInfo.getLandscape();
            if (landscapeId != null) {
                String rewrittenLandscapeId = rewriteLandscapeId(landscapeId);
                if (!StringUtil.areEqual(landscapeId, rewrittenLandscapeId)) {
                    Logger.log("Migration, geoLocationInfo, " + landscapeId + " replaced with " + rewrittenLandscapeId);
                    geoLocationInfo.setLandscape(rewrittenLandscapeId);
                    geoLocationInfo.apply();
                }
            }
        }

        LocationInfoCollection.apply();
        locationManager.apply();
        this.finish();
    }

    /**
     * String.replace is literal and replaces every occurrence; with no match it returns an equal
     * string, which the areEqual checks rely on to skip the id.
     */
    private String rewriteLandscapeId(String p) {
        return p.replace("/YoWindow/", "/YoWindowWeather/");
    }

    @Override
    protected void doFinish(TaskEvent e) {
        GeneralSettings.setBoolean("unlimited_landscape_references_migrated", true);
    }

}
