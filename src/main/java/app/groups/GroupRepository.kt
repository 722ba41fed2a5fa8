package app.groups

import android.os.AsyncTask
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import net.fenratix.android.api.BaseRepository
import net.fenratix.android.api.responses.ResponseReply
import net.fenratix.android.orgs.models.GroupEntriesResponse

/**
 * Source of the group and institution feeds, by kind ("groups" or "institutions"). By default a
 * page comes from the server, requested on the AsyncTask thread pool and delivered on the main
 * thread.
 */
interface GroupRepository {

    /**
     * A page of the user's own groups or institutions.
     */
    fun observeEntries(type: String, page: Int): Observable<ResponseReply<GroupEntriesResponse>>? =
        BaseRepository.getUserStatusService().getTargetGroups(type, page)
            .subscribeOn(Schedulers.from(AsyncTask.THREAD_POOL_EXECUTOR))
            .observeOn(AndroidSchedulers.mainThread())

    /**
     * A page of the suggested groups or institutions.
     */
    fun observeCachedEntries(type: String, page: Int): Observable<ResponseReply<GroupEntriesResponse>>? =
        BaseRepository.getUserStatusService().getSuggestedGroups(type, page)
            .subscribeOn(Schedulers.from(AsyncTask.THREAD_POOL_EXECUTOR))
            .observeOn(AndroidSchedulers.mainThread())
}
