/*
 * Reads the showcase file on Threads.background, then posts the parsed groups through
 * Threads.getController(), marks the model loaded and fires onReadShowcaseFinished. The first read
 * copies the bundled asset into filesDir, so later reads and writeAsync use that copy.
 * deleteShowcaseRecords removes the file and empties the model on the calling thread.
 */
package yo.lib.mp.model.landscape.showcase

import core.Threads
import main.MainApp
import org.json.JSONArray
import org.json.JSONObject
import rs.lib.mp.event.EventDispatcher
import java.io.File

/** The showcase groups, stored in filesDir/showcase.json (seeded from assets/showcase.json). */
class ShowcaseRepo {
    private var model = ShowcaseModel()
    private var modelContext: Any? = null

    /** Starts over (unloaded) whenever the app context changes, so nothing outlives its app instance. */
    val showcaseModel: ShowcaseModel
        get() {
            val c = MainApp.getContext()
            if (c !== modelContext) {
                modelContext = c
                model = ShowcaseModel()
            }
            return model
        }
    val onReadShowcaseFinished = EventDispatcher<Any?>()

    private fun file() = File(MainApp.getContext().filesDir, "showcase.json")

    fun readShowcaseDatabase() {
        Threads.background.post {
            val f = file()
            val text = if (f.exists()) f.readText()
            else MainApp.getContext().assets.open("showcase.json").use { it.readBytes().decodeToString() }.also { f.writeText(it) }
            val groups = parse(text)
            Threads.getController().post {
                // showcaseModel is read again here rather than captured, so the groups land on
                // whichever model is current when the post runs.
                showcaseModel.groups = groups
                showcaseModel.isLoaded = true
                onReadShowcaseFinished.fire(null)
            }
        }
    }

    fun writeAsync() {
        // The JSON is built on the caller's thread from the groups as they are now, so later
        // changes do not reach this write.
        val text = toJson(showcaseModel.groups)
        Threads.background.post { file().writeText(text) }
    }

    fun deleteShowcaseRecords() {
        file().delete()
        showcaseModel.groups = emptyList()
        showcaseModel.isLoaded = false
    }

    private fun parse(text: String): List<GroupModel> {
        val a = JSONObject(text).getJSONArray("groups")
        // A missing isNew or isNotified defaults to false, while a missing id, name or landscapes
        // throws JSONException.
        return (0 until a.length()).map { i ->
            val g = a.getJSONObject(i)
            val ls = g.getJSONArray("landscapes")
            GroupModel(
                g.getString("id"),
                GroupModel.LocalModel(g.optBoolean("isNew"), g.optBoolean("isNotified")),
                GroupModel.ServerModel(g.getString("name"), (0 until ls.length()).map { ShowcaseLandscapeModel(ls.getString(it)) })
            )
        }
    }

    private fun toJson(groups: List<GroupModel>): String {
        val a = JSONArray()
        for (g in groups) {
            a.put(JSONObject().put("id", g.groupId).put("name", g.serverModel.name)
                .put("isNew", g.localModel.isNew).put("isNotified", g.localModel.isNotified)
                .put("landscapes", JSONArray(g.serverModel.landscapes.map { it.id })))
        }
        return JSONObject().put("groups", a).toString()
    }
}
