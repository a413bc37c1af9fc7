/*
 * Builds a catalog selection from a showcase landscape's id and its group id.
 */
package showcase

import catalog.Selection
import yo.lib.mp.model.landscape.showcase.ShowcaseLandscapeModel

object ShowcaseLandscapeItem {
    fun create(groupId: String, model: ShowcaseLandscapeModel): Selection = Selection(model.id, groupId)
}
