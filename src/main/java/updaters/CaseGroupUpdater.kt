package updaters

import io.reactivex.Observable
import net.fenratix.android.cases.models.Case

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

    /**
     * Emits the case together with the group id to add to it, once; emits nothing when either is
     * missing.
     */
    fun createUpdate(case: Case?, id: String?): Observable<Pair<Case, String>> =
        if (case != null && id != null) Observable.just(Pair(case, id)) else Observable.empty()
}

/**
 * A pending update of [target] from [source]; it runs only when both lists are there.
 */
class CategoryUpdate(val target: MutableList<String>?, val source: List<String>?)
