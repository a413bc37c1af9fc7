/*
 * Ids starting with "com." or containing "://" pass through, while others become "landscape:" plus
 * the id.
 */
package yo.lib.mp.model.landscape

object LandscapeServer {
    fun resolvePhotoLandscapeUrl(id: String): String =
        if (id.startsWith("com.") || id.contains("://")) id else "landscape:$id"
}
