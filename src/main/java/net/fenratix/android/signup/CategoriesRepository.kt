package net.fenratix.android.signup

import android.content.Context
import android.text.TextUtils
import com.google.gson.reflect.TypeToken
import net.fenratix.android.api.BaseRepository
import net.fenratix.android.api.responses.CategoryReply
import net.fenratix.android.api.responses.PlainCategory
import net.fenratix.android.utils.Logger
import java.io.File
import java.io.IOException

/**
 * Process-wide singleton; the reply is held in memory and mirrored to a file in filesDir so later
 * launches can still read it offline.
 */
object CategoriesRepository: BaseRepository() {

    private var cachedResponse: CategoryReply<PlainCategory>? = null


    /**
     * Only successful replies replace the memory and file cache; a failed reply leaves the
     * previous cache in place.
     */
    private fun cacheResponse(context: Context, response: CategoryReply<PlainCategory>){
        if(response.isSuccess){
            cachedResponse = response
            //serialize response to file
            val json = helper.getGson().toJson(response)
            try{
                // A write failure is logged only, so the memory cache still serves this process.
                Logger.writeFile(getCacheFile(context), json)
            }
            catch (e: IOException){
                Logger.log("Unable to cache seniority and specialties response file: " + e)
            }

        }
        else{
            Logger.log("Error downloading seniority and specialties information. Information was loaded from cache if available: " + response.error)
        }

        // Runs on success and failure alike, so tiers are set on the cached or freshly loaded
        // reply. Nothing is set if a request fails and no cache file exists or it is empty.
        val response = loadCategories(context) ?: return
        CategoryRepository.tagTiers(response)
    }

    @JvmStatic
    suspend fun getCategoriesConcatSuspend(context: Context): CategoryReply<PlainCategory>{
        return helper.getUserStatusService().getCategoriesSuspend().also {
            cacheResponse(context, it)
        }
    }

    //get the file containing last retrieved response for categories
    private fun getCacheFile(context: Context) =
        File(context.filesDir, "seniorityAndSpecialties.json")


    fun loadCategories(context: Context): CategoryReply<PlainCategory>? {
        // Once set, the memory copy is returned without reading the file again.
        if(cachedResponse != null)
            return cachedResponse
        else{
            try{
                val jsonStr = Logger.readFile(getCacheFile(context))
                if(!TextUtils.isEmpty(jsonStr)){

                    //use gson to deserialize
                    val type = object: TypeToken<CategoryReply<PlainCategory>>(){
                    }.type
                    // The TypeToken keeps the generic PlainCategory type, which Gson would
                    // otherwise lose to erasure.
                    cachedResponse = helper.getGson().fromJson(jsonStr, type)
                    cachedResponse?.let { CategoryRepository.tagTiers(it) }
                }
            }
            catch (e: IOException){
                Logger.log("Unable to load cached seniorities and specialties file: " + e)
            }
        }
        return cachedResponse
    }
}
