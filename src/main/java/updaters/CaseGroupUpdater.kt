package updaters

/**
 * Pairs a case's list of category (specialty) ids with the list its ids are taken from.
 */
object CaseGroupUpdater {

    /**
     * The list to fill, which must be mutable to take part, and the list to fill it from.
     */
    fun update(target: List<String>?, source: List<String>?): CategoryUpdate =
        CategoryUpdate(target as? MutableList<String>, source)

    /**
     * Same pairing as [update], for merging updated ids into existing ones.
     */
    fun merge(target: List<String>?, source: List<String>?): CategoryUpdate = update(target, source)
}

/**
 * A pending update of [target] from [source]; it runs only when both lists are there.
 */
class CategoryUpdate(val target: MutableList<String>?, val source: List<String>?)
