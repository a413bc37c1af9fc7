package util

/** Language code helpers. */
object Languages {
    /**
     * Exact, case-sensitive match on the whole code; no region or case folding.
     */
    fun contains(list: Array<String>, lang: String): Boolean = list.contains(lang)
}
