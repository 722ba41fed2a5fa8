/*
 * Reads the total from each of two case-entry replies and returns them as a Pair, with the first
 * reply's total first. The presenter uses it to merge its two count requests.
 */
package createcase.loader

import net.fenratix.android.api.responses.CaseEntriesResponse
import net.fenratix.android.api.responses.ResponseReply

import io.reactivex.functions.BiFunction

class CaseCountsZipper<T1 : Any, T2 : Any, R : Any> : BiFunction<T1, T2, R> {

    override fun apply(t1: T1, t2: T2): R {
        var casesCountsReply = t1 as ResponseReply<CaseEntriesResponse>
        var postCases = t2 as ResponseReply<CaseEntriesResponse>
        var totalCases = casesCountsReply.response.total
        var totalPosts = postCases.response.total
        return Pair(totalCases, totalPosts) as R
    }

}
