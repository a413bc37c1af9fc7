/*
 * Plain models for the showcase: groups that pair local new and notified flags with server names
 * and landscape ids, plus a loaded flag.
 */
package yo.lib.mp.model.landscape.showcase

class ShowcaseLandscapeModel(val id: String)

class GroupModel(val groupId: String, val localModel: LocalModel, val serverModel: ServerModel) {
    class LocalModel(var isNew: Boolean, var isNotified: Boolean)
    class ServerModel(val name: String, val landscapes: List<ShowcaseLandscapeModel>)
}

class ShowcaseModel {
    var groups: List<GroupModel> = emptyList()
    var isLoaded = false
}
