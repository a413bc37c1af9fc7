/*
 * Keeps every location as one JSON object, mapping id to its fields, in a single string pref.
 * getMap parses that string on each call into new LocationInfo objects, and get looks one id up in
 * that freshly built map. put reads the object, sets the entry under the info's id and writes the
 * whole string back. Nothing parsed is cached, so edits to a returned LocationInfo reach storage
 * only through another put.
 */
package yo.lib.mp.model.location;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import yo.lib.mp.model.Prefs;

/** All known locations, stored as one JSON object (id to location) under "locations", read on every access. */
public class LocationInfoCollection {
    private static final String KEY = "locations";

    public static LocationInfo get(String id) {
        // A null id returns null without reading prefs; an id that is not stored also yields null
        // from the map.
        return id == null ? null : getMap().get(id);
    }

    public static Map<String, LocationInfo> getMap() {
        // LinkedHashMap keeps entries in the order the JSON object's key iterator returns them.
        Map<String, LocationInfo> map = new LinkedHashMap<>();
        try {
            JSONObject all = read();
            for (Iterator<String> it = all.keys(); it.hasNext(); ) {
                String id = it.next();
                JSONObject j = all.getJSONObject(id);
                // landscapeId is optional and becomes null when absent; a missing name, timeZone,
                // latitude or longitude throws JSONException, which is rethrown unchecked.
                map.put(id, new LocationInfo(id, j.getString("name"), j.getString("timeZone"),
                        j.getDouble("latitude"), j.getDouble("longitude"), j.has("landscapeId") ? j.getString("landscapeId") : null));
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return map;
    }

    public static void put(LocationInfo info) {
        try {
            JSONObject j = new JSONObject().put("name", info.getName()).put("timeZone", info.timeZone)
                    .put("latitude", info.getLatitude()).put("longitude", info.getLongitude());
            if (info.getLandscapeId() != null) j.put("landscapeId", info.getLandscapeId());
            // This is a read-modify-write of the whole collection: an existing id is replaced and
            // a new id is added. apply() writes asynchronously.
            Prefs.get().edit().putString(KEY, read().put(info.getId(), j).toString()).apply();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    public static void apply() {
        Prefs.get().edit().commit();
    }

    private static JSONObject read() throws JSONException {
        // Before anything is stored, "{}" parses to an empty object, so getMap returns an empty
        // map and get returns null.
        return new JSONObject(Prefs.get().getString(KEY, "{}"));
    }
}
