/*
 * Builds a LandscapeInfo on demand by merging a bundled JSON entry with a stored JSON record kept
 * under the key "landscape." plus the id. The bundled array is parsed once and kept in a static
 * field, while the stored record is read afresh on every get. put writes one record, and getAll
 * unions bundled and stored ids. No LandscapeInfo is kept between calls.
 */
package yo.lib.mp.model.landscape;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import yo.lib.mp.model.Prefs;

/** Bundled landscapes (assets/landscapes.json) overlaid with their stored state, read on every access. */
public class LandscapeInfoCollection {
    private static final String PREFIX = "landscape.";
    /**
     * Loaded lazily by getSeed and never reloaded, and only getSeed assigns it.
     */
    private static JSONArray seed;

    public static LandscapeInfo get(String id) {
        JSONObject s = findSeed(id);
        String stored = Prefs.get().getString(PREFIX + id, null);
        if (s == null && stored == null) return null;
        LandscapeInfo info = new LandscapeInfo(id);
        try {
            if (s != null) {
                Context c = Prefs.context();
                // The drawable is looked up by resource name in the yo.app package, and an empty
                // or unknown name gives 0.
                int drawableId = c.getResources().getIdentifier(s.optString("drawable", ""), "drawable", "yo.app");
                info.setManifest(new LandscapeManifest(s.optString("name", null), drawableId));
                info.setNew(s.optBoolean("isNew", false));
            }
            // Stored state is applied after the bundled data, so a stored isNew overrides the
            // bundled one.
            if (stored != null) {
                JSONObject j = new JSONObject(stored);
                info.setLocalPath(j.has("localPath") ? j.getString("localPath") : null);
                // Every stored field except localPath is read with a required getter. A record
                // missing one throws JSONException, which is rethrown as IllegalStateException.
                info.setNew(j.getBoolean("isNew"));
                info.setNotified(j.getBoolean("isNotified"));
                info.setTrialDaysCounter(j.getInt("trialDaysCounter"));
                info.setTrialTimestamp(j.getLong("trialTimestamp"));
                info.setRewardedTrial(j.getBoolean("rewardedTrial"));
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return info;
    }

    public static void put(LandscapeInfo info) {
        try {
            JSONObject j = new JSONObject()
                    .put("isNew", info.isNew())
                    .put("isNotified", info.isNotified())
                    .put("trialDaysCounter", info.getTrialDaysCounter())
                    .put("trialTimestamp", info.getTrialTimestamp())
                    .put("rewardedTrial", info.isRewardedTrial());
            // localPath is omitted when null, and get's has check reads that back as null.
            if (info.getLocalPath() != null) j.put("localPath", info.getLocalPath());
            // apply writes to disk asynchronously, but the in-memory preferences update at once,
            // so a following get sees the record.
            Prefs.get().edit().putString(PREFIX + info.getId(), j.toString()).apply();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    public static void apply() {
        Prefs.get().edit().commit();
    }

    /** Every known landscape: bundled ones first, then those known only from stored state. */
    public static List<LandscapeInfo> getAll() {
        Set<String> ids = new LinkedHashSet<>();
        JSONArray a = getSeed();
        // The LinkedHashSet keeps bundled order first and drops a stored id that is also bundled,
        // so each landscape appears once.
        for (int i = 0; i < a.length(); i++) ids.add(a.optJSONObject(i).optString("id"));
        SharedPreferences p = Prefs.get();
        for (String key : p.getAll().keySet()) {
            if (key.startsWith(PREFIX)) ids.add(key.substring(PREFIX.length()));
        }
        List<LandscapeInfo> list = new ArrayList<>();
        for (String id : ids) list.add(get(id));
        return list;
    }

    private static JSONObject findSeed(String id) {
        JSONArray a = getSeed();
        for (int i = 0; i < a.length(); i++) {
            JSONObject o = a.optJSONObject(i);
            if (id.equals(o.optString("id"))) return o;
        }
        return null;
    }

    /**
     * Synchronized so that concurrent first calls parse the asset only once.
     */
    private static synchronized JSONArray getSeed() {
        if (seed == null) {
            try (InputStream in = Prefs.context().getAssets().open("landscapes.json")) {
                seed = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getJSONArray("landscapes");
            } catch (Exception e) {
                throw new IllegalStateException("landscapes.json", e);
            }
        }
        return seed;
    }
}
