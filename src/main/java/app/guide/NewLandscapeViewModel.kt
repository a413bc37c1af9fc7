/*
 * Builds the guide's list of new landscape groups and publishes it through itemsChanged. Marking
 * them as notified waits until the guide finishes without being cancelled. composeItemList adds
 * each new, not yet notified group as a whole entry. New landscapes from the other groups go into
 * one combined "newww" group placed first. Both kinds are recorded in PendingUpdates, and
 * onGuideFinish writes those flags and clears the pending-notification setting.
 */
package app.guide

import androidx.lifecycle.ViewModel

import rs.lib.mp.event.Callback

import catalog.Item as GroupItem
import catalog.Selection as LandscapeItem

import i18n.Strings

import core.Logger
import main.MainApp

import rs.lib.mp.event.ObservableValue

import showcase.ShowcaseLandscapeItem

import yo.lib.mp.model.YoModel
import yo.lib.mp.model.landscape.LandscapeInfoCollection
import yo.lib.mp.model.landscape.LandscapeServer
import yo.lib.mp.model.landscape.showcase.GroupModel
import yo.lib.mp.model.landscape.showcase.ShowcaseLandscapeModel
import yo.lib.mp.model.options.GeneralSettings

class NewLandscapeViewModel: ViewModel() {
    /**
     * Holds what the last non-empty compose listed until onGuideFinish applies it. A compose that
     * finds nothing leaves the previous set in place.
     */
    private var pendingUpdates: PendingUpdates? = null
    @JvmField val itemsChanged = ObservableValue<List<GroupItem>?>(null)
    @JvmField val itemSelected = ObservableValue<LandscapeItem?>(null)


    /**
     * Composes the list of group items from the showcase model
     * and returns it immediately.
     * Stores pending updates to be applied later.
     */
    fun composeItemList(): List<GroupItem> {
        var time = System.currentTimeMillis()
        val itemList = mutableListOf<GroupItem>()
        // getSelectedLandscapeId recognises this combined group by the "newww" id.
        val newlyAddedGroupItem = GroupItem("newww", Strings.get("Landscapes"))
        newlyAddedGroupItem.items = mutableListOf()
        val model = YoModel.showcaseRepo.showcaseModel
        val pendingUpdates = PendingUpdates()
        Logger.log("NewLandscapeViewModel", "composeItemList: processing %d groups", model.groups.size)
        for (groupModel in model.groups) {
            val id = groupModel.groupId.toString()
            // A whole group is listed only if it is new, not notified and has landscapes. Every
            // other group, including notified ones, is checked landscape by landscape.
            if (groupModel.localModel.isNew && !groupModel.localModel.isNotified && groupModel.serverModel.landscapes.isNotEmpty()) {
                val groupTitle = Strings.get(groupModel.serverModel.name)
                val newGroupItem = GroupItem(id, groupTitle)
                newGroupItem.items.clear()
                val landscapeItems = createItems(id, groupModel.serverModel.landscapes)
                newGroupItem.items.addAll(landscapeItems)
                itemList.add(newGroupItem)
                pendingUpdates.groups.add(groupModel)
            } else {
                val newlyAddedItems = mutableListOf<LandscapeItem>()
                // addIfAbsent drops landscapes already recorded in this pass, so a landscape found
                // in several groups appears once in the combined group.
                notifyNewLandscapes(groupModel, callback = { landscapeItem ->
                    addIfAbsent(pendingUpdates, newlyAddedItems, landscapeItem)
                })
                if (newlyAddedItems.isNotEmpty()) {
                    newlyAddedGroupItem.items.addAll(newlyAddedItems)
                }
            }
        }
        if (newlyAddedGroupItem.items.isNotEmpty()) {
            // The combined group goes first. For example, two new groups plus three new landscapes
            // elsewhere give three entries, with the combined one at index 0.
            itemList.add(0, newlyAddedGroupItem)
        }
        time = System.currentTimeMillis() - time
        Logger.log("NewLandscapeViewModel", "composeItemList: finished in %d ms, landscapes=%d, categories %d",
            time, newlyAddedGroupItem.items.size, itemList.size)
        if (!pendingUpdates.isEmpty()) {
            this.pendingUpdates = pendingUpdates
        }
        return itemList
    }

    /**
     * Marks the pending landscapes and groups as notified
     */
    private fun applyPendingUpdates() {
        // Returns early when nothing is pending. The field is cleared afterwards so the same flags
        // are not applied twice.
        val pendingUpdates = this.pendingUpdates ?: return
        markLandscapesNotified(pendingUpdates.landscapeItems)
        markGroupsNotified(pendingUpdates.groups)
        this.pendingUpdates = null
    }

    /**
     * If item was not already added to the list, add it to the list of items to be updated later
     */
    private fun addIfAbsent(itemsToUpdate: PendingUpdates, newItems: MutableList<LandscapeItem>, landscapeItem: LandscapeItem) {
        // Deduplication relies on the equality of the selection items.
        if (itemsToUpdate.landscapeItems.contains(landscapeItem)) {
            return
        }
        newItems.add(landscapeItem)
        itemsToUpdate.landscapeItems.add(landscapeItem)
    }

    /**
     * Calls [callback] for each landscape of the group that is new and not notified yet
     */
    private fun notifyNewLandscapes(model: GroupModel, callback: Callback<LandscapeItem>) {
        val n = model.serverModel.landscapes.size
        for (i in 0 until n) {
            val landscape = model.serverModel.landscapes[i]
            val landscapeId = landscape.id.toString()
            // Info is looked up under the resolved photo landscape URL, not the raw id. Landscapes
            // with no info are skipped.
            val manifest = LandscapeInfoCollection.get(LandscapeServer.resolvePhotoLandscapeUrl(landscapeId))
            if (manifest?.isNew == true && !manifest.isNotified) {
                callback.call(ShowcaseLandscapeItem.create("newww", landscape))
            }
        }
    }

    private fun markLandscapesNotified(list: MutableList<LandscapeItem>) {
        if (list.isEmpty()) return
        var time = System.currentTimeMillis()
        for (i in list.indices) {
            val landscapeItem = list[i]
            // Items whose info can no longer be found are skipped.
            val landscapeInfo = LandscapeInfoCollection.get(landscapeItem.landscapeId) ?: continue
            landscapeInfo.isNotified = true
            landscapeInfo.apply()
        }
        time = System.currentTimeMillis() - time
        Logger.log("NewLandscapeViewModel", "updateLandscapeInfos: items %d in %d ms", list.size, time)
    }

    private fun markGroupsNotified(groups: MutableList<GroupModel>) {
        if (groups.isEmpty()) return
        var time = System.currentTimeMillis()
        val showcaseRepo = YoModel.showcaseRepo
        val model = showcaseRepo.showcaseModel
        for (i in groups.indices) {
            val group = groups[i]
            // Only groups still present in the current showcase model are flagged. The repository
            // is written once after the loop.
            val check = model.groups.indexOfFirst { it.groupId == group.groupId }
            if (check != -1) {
                group.localModel.isNotified = true
            }
        }
        time = System.currentTimeMillis() - time
        Logger.log("NewLandscapeViewModel", "updateGroups: items %d in %d ms", groups.size, time)
        showcaseRepo.writeAsync()
    }

    fun getSelectedLandscapeId(): String? {
        val list = itemsChanged.value
        if (list == null || list.isEmpty()) return null
        val first = list[0]
        // The combined group is skipped when another group follows. For [newww, A], this picks A's
        // first landscape; for [newww] alone, it picks the combined group's first landscape.
        // Listed groups are never empty, because each is created with at least one landscape.
        val item =
            if (first.id == "newww" && list.size != 1) list[1].items[0] else first.items[0]
        return item.landscapeId
    }

    private class PendingUpdates {
        val landscapeItems = mutableListOf<LandscapeItem>()
        val groups = mutableListOf<GroupModel>()
        fun isEmpty(): Boolean {
            return landscapeItems.isEmpty() && groups.isEmpty()
        }
    }

    fun loadItems() {
        val showcaseRepo = YoModel.showcaseRepo
        if (showcaseRepo.showcaseModel.isLoaded) {
            itemsChanged.set(composeItemList())
            return
        }
        // The handler runs once, when the read finishes.
        showcaseRepo.readShowcaseDatabase()
        showcaseRepo.onReadShowcaseFinished.once { itemsChanged.set(composeItemList()) }
    }


    fun selectItem(item: LandscapeItem) {
        itemSelected.set(item)
    }

    companion object {
        private fun createItems(groupId: String, landscapes: List<ShowcaseLandscapeModel>): List<LandscapeItem> {
            val items = mutableListOf<LandscapeItem>()
            for (landscape in landscapes) {
                items.add(ShowcaseLandscapeItem.create(groupId, landscape))
            }
            return items
        }
    }
    /**
     * The app is notified in every case. A cancelled guide leaves the pending flags unapplied, so
     * the same landscapes can be offered again.
     */
    fun onGuideFinish(cancelled: Boolean) {
        Logger.log("NewLandscapeViewModel", "onGuideFinish: cancelled=%b", cancelled)
        MainApp.getInstance().notifyGuideFinished()
        if (cancelled) return

        GeneralSettings.setNewLandscapesNotificationPending(false);
        applyPendingUpdates();
    }

}
