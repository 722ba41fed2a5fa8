/*
 * Keeps one category reply (seniorities, specialty tree, seniority groups, poll settings) in a
 * static in-memory cache backed by a JSON file in app storage, downloading it when the cache lacks
 * any required section. Every read goes through getCategoryReply, which fills the memory cache
 * from the file on first use; storeCategoryReply refreshes both after a download. Specialties form
 * a tree of fields, specialties and sub-specialties; helpers search it, filter it by selected ids,
 * tag each level with its tier and render it as HTML. Two job-title searches flatten chosen
 * specialties into a comma-separated id string for the request.
 */
package net.fenratix.android.signup;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import net.fenratix.android.api.BaseRepository;
import net.fenratix.android.api.JobSearchRequest;
import net.fenratix.android.api.responses.CategoryReply;
import net.fenratix.android.api.responses.CategoryResponse;
import net.fenratix.android.api.responses.PlainCategory;
import net.fenratix.android.api.responses.PollDurationPreset;
import net.fenratix.android.api.responses.ResponseReply;
import net.fenratix.android.api.responses.ResultPaginatedReply;
import net.fenratix.android.api.responses.SeniorityGroup;
import net.fenratix.android.specialties.Specialty;
import net.fenratix.android.utils.Logger;

public class CategoryRepository extends BaseRepository {

    /**
     * Set by storeCategoryReply after a successful download or by getCategoryReply when the file
     * is parsed. Nothing shown clears it, so once set it is served for the life of the process.
     */
    private static CategoryReply<PlainCategory> cachedReply;

    public static Observable<CategoryReply<PlainCategory>> getCategoriesOrDownload(Context pContext) {
        // Each check goes through getCategoryReply, so the first check may read and parse the
        // file, and the later checks reuse the in-memory result. Accreditation being non-null
        // stands for the seniority groups being present.
        boolean isCached = hasCategoryMap(pContext)
                && hasSpecialties(pContext) && hasSeniorityGroups(pContext);

        // The cached branch evaluates getCategoryReply on the calling thread when this method
        // runs, not at subscription time.
        return isCached
                ? Observable.just(getCategoryReply(pContext))
                : downloadCategories(pContext);
    }

    public static Observable<CategoryReply<PlainCategory>> downloadCategories(Context pContext) {

        // No schedulers are set here, so the caller decides threading; fetchCategories is the
        // variant that subscribes on the AsyncTask pool and observes on the Android main thread.
        return getOAuthService().getCategoriesList()
                .doOnNext(categoriesResponse -> storeCategoryReply(pContext, categoriesResponse))
                .doOnError(t -> {
                    // doOnError only records the failure; the error still reaches the subscriber.
                    FirebaseCrashlytics.getInstance().log("There was an error with Categories download: " + t.getMessage());
                    Logger.error("There was an error with Categories download", t);
                });
    }

    public static Observable<CategoryReply<PlainCategory>> fetchCategories(Context pContext) {
        // Same chain as downloadCategories, with the work subscribed on the AsyncTask thread pool
        // and results observed on the main thread.
        return getOAuthService().getCategoriesList()
                .doOnNext(categoriesResponse -> storeCategoryReply(pContext, categoriesResponse))
                .doOnError(t -> {
                    FirebaseCrashlytics.getInstance().log("There was an error with Categories download: " + t.getMessage());
                    Logger.error("There was an error with Categories download", t);
                })
                .subscribeOn(Schedulers.from(AsyncTask.THREAD_POOL_EXECUTOR))
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Caches a successful reply in memory and on disk, then tags every specialty of the current reply with its tier.
     */
    private static void storeCategoryReply(Context pContext, CategoryReply<PlainCategory> pReply) {
        // Cache only successful replies
        if (pReply.isSuccess()) {
            // Memory is updated before the disk write, so a write failure still leaves this reply
            // available until the process ends.
            cachedReply = pReply;

            Gson customGson = BaseRepository.getGson2();
            // Serialized with the same getGson2 instance that getCategoryReply parses with, so the
            // file round-trips through one format.
            String toJson = customGson.toJson(pReply);

            try {
                Logger.writeFile(getCacheFile(pContext), toJson);
            } catch (IOException e) {
                // The write failure is only logged; the download still counts as a success and the
                // reply lives only in memory.
                Logger.warn("Unable to cache seniority and specialties response file: " + e.toString());
            }
        } else {
            // A failed reply is neither cached nor written, so earlier data stays in use.
            Logger.warn("Error downloading seniority and specialties information. Information was loaded from cache if available: " + pReply.getError());
        }

        // Re-reads through the cache getter instead of using pReply, so a failed download still
        // tags the reply loaded from memory or disk. If neither exists this returns null and there
        // is nothing to tag.
        CategoryReply<PlainCategory> temp = getCategoryReply(pContext);
        if (temp == null) return;
        tagTiers(temp);
    }

    private static File getCacheFile(Context context) {
        return new File(context.getFilesDir(), "seniorityAndSpecialties.json");
    }

    /**
     * Tags exactly three levels in place: field, specialty and sub-specialty; anything deeper is
     * left untouched. The first two levels must have non-null child lists. Running it again sets
     * the same values, so repeated calls are harmless.
     */
    static void tagTiers(CategoryReply<PlainCategory> pReply) {
        CategoryResponse response = pReply.getResponse();
        if (response == null || response.getSpecialties() == null) return;
        for (Specialty field : response.getSpecialties()) {
            field.setTier(Specialty.Tier.FIELD);
            for (Specialty specialty : field.getChildren()) {
                specialty.setTier(Specialty.Tier.SPECIALTY);
                for (Specialty sub : specialty.getChildren()) {
                    sub.setTier(Specialty.Tier.SUB_SPECIALTY);
                }
            }
        }
    }

    /**
     * @param pSpecialties The fields to display, each with its child specialties
     * @return A properly formatted html for displaying specialties, with the fields emboldened
     */
    public static StringBuilder buildSpecialtyHtml(List<Specialty> pSpecialties) {
        // For fields A with children x and y, B with no children and C with child z, the result is
        // "<b>A</b><b>:</b> x, y; <b>B</b><b>;</b> <b>C</b><b>:</b> z". Only fields and their
        // direct children are shown.
        StringBuilder htmlSpecialty = new StringBuilder();
        for (Specialty field : pSpecialties) {
            htmlSpecialty.append(String.format("<b>%s</b>", field.getLabel()));
            for (Specialty specialty : field.getChildren()) {
                // Position comes from lastIndexOf, so if an equal child appears again later in the
                // list, the first one gets ", " instead of the bold colon.
                if (field.getChildren().lastIndexOf(specialty) == 0)    //for first child
                    htmlSpecialty.append("<b>:</b> ");           //add a ":" after the field
                else
                    htmlSpecialty.append(", ");                  //or else a comma to separate specialty
                htmlSpecialty.append(specialty.getLabel());          //and then append the specialty
            }
            //check for end of list. Last item should not get any punctuation after
            if (pSpecialties.lastIndexOf(field) != pSpecialties.size() - 1)
                if (field.getChildren().size() == 0)               //if field has no children,
                    htmlSpecialty.append("<b>;</b> ");          //end field with ";"
                else                                             //else
                    htmlSpecialty.append("; ");                  //end specialties with "; "
        }
        return htmlSpecialty;
    }

    /**
     * The specialties with the given ids, as buildSpecialtyHtml formats them; pKeepBranch is passed
     * on to filterSpecialties.
     */
    public static StringBuilder formatTags(Context pContext, List<String> pTagIds, boolean pKeepBranch) {
        return buildSpecialtyHtml(filterSpecialties(pContext, pTagIds, pKeepBranch));
    }

    /**
     * The text without leading and trailing whitespace; null gives an empty string.
     */
    public static CharSequence trimText(CharSequence pText) {
        return pText == null ? "" : pText.toString().trim();
    }

    /**
     * Returns the first node with that id in a depth-first walk of the cached tree, or null if no
     * node has it.
     */
    public static Specialty findSpecialtyById(Context pContext, String pSpecialtyId) {
        return findSpecialtyInTree(getSpecialties(pContext), pSpecialtyId);
    }

    public static Specialty findParentSpecialty(Context pContext, Specialty pChild) {
        return findParentInTree(pChild, getSpecialties(pContext));
    }

    /**
     * At each node, its direct children are checked before descending into them, so the nearest
     * parent found is returned. Matching uses contains, and so equals. A top-level field has no
     * parent, and an unknown child gives null.
     */
    public static Specialty findParentInTree(Specialty pChild, List<Specialty> specialties) {
        for (Specialty field : specialties) {       // LOOP: FIELD
            if (field.getChildren() != null && field.getChildren().contains(pChild)) {
                return field;
            }
            if (field.getChildren() != null && field.getChildren().size() > 0) {
                Specialty specialty = findParentInTree(pChild, field.getChildren());
                if (specialty != null)
                    return specialty;
            }
        }
        return null;
    }

    public static Specialty findSpecialtyInTree(List<Specialty> specialties, String pSpecialtyId) {
        // Pre-order walk: a node is compared before its children, so an id on an upper level wins
        // over the same id deeper down. Every node must have a non-null id.
        for (Specialty field : specialties) {       // LOOP: FIELD
            if (field.getId().equals(pSpecialtyId))
                return field;
            if (field.getChildren() != null && field.getChildren().size() > 0) {
                Specialty specialty = findSpecialtyInTree(field.getChildren(), pSpecialtyId);
                if (specialty != null)
                    return specialty;
            }
        }
        return null;
    }

    public static List<Specialty> getSpecialties(Context pContext) {
        ResponseReply<CategoryResponse> reply = getCategoryReply(pContext);
        // Null is returned when no reply could be loaded or the reply has no response, and callers
        // such as hasSpecialties rely on that.
        CategoryResponse response = reply != null
                ? reply.getResponse()
                : null;

        return null != response
                ? response.getSpecialties()
                : null;
    }

    public static List<Specialty> getSpecialtiesByIds(Context pContext, List<String> specialitySelections) {
        return filterSpecialties(pContext, specialitySelections, false);
    }

    /**
     * Matching starts at the children of each top-level field, so a top-level field's own id never
     * matches. With pKeepBranch false and ids {s2}, a specialty S with child s2 yields a new S
     * holding only [s2]. With pKeepBranch true the output is flat: a childless copy of S if S
     * matches, then each matching child.
     */
    public static List<Specialty> filterSpecialties(Context pContext, List<String> pSelectedIds, boolean pKeepBranch) {
        if (null == pSelectedIds) {
            // A null selection is treated as empty, which yields an empty result.
            pSelectedIds = new ArrayList<>();
        }

        List<Specialty> allFields = getSpecialties(pContext);
        List<Specialty> result = new ArrayList<>();

        if (allFields != null) {
            for (Specialty branch : allFields) {
                List<Specialty> targets = branch.getChildren();

                for (Specialty target : targets) {
                    copyMatchingSpecialty(pSelectedIds, target, result, pKeepBranch);
                }
            }
        }

        return result;
    }


    /**
     * The copy carries only id, label and a fresh child list, so the cached tree is never changed;
     * the copy's tier is not set. Matching children are added as the original objects, not copies.
     */
    private static void copyMatchingSpecialty(List<String> pIdsToKeep, Specialty pOriginBranch, List<Specialty> pDestinationBranch, boolean pCopyParent) {
        Specialty branch = new Specialty();
        branch.setId(pOriginBranch.getId());
        branch.setLabel(pOriginBranch.getLabel());
        branch.setChildren(new ArrayList<>());

        boolean foundMatch = false;
        if (pIdsToKeep.contains(pOriginBranch.getId())) {
            foundMatch = true;
            if (pCopyParent)
                pDestinationBranch.add(branch);
        }

        for (Specialty child : pOriginBranch.getChildren()) {
            if (pIdsToKeep.contains(child.getId())) {
                if (pCopyParent) {
                    pDestinationBranch.add(child);
                } else {
                    branch.getChildren().add(child);
                    // Only the nested mode sets foundMatch here. If the origin matched but none of
                    // its children did, an empty-children copy is still added.
                    foundMatch = true;
                }
            }
        }


        if (!pCopyParent && foundMatch) {
            pDestinationBranch.add(branch);
        }
    }

    public static SeniorityGroup findSeniorityGroup(Context pContext, String pId) {
        // Linear search by id that expects a loaded reply; an unknown id gives null.
        for (SeniorityGroup group : getCategoryReply(pContext).getResponse().getSeniorityGroups()) {
            if (group.getId().equals(pId)) {
                return group;
            }
        }
        return null;
    }

    private static boolean hasSeniorityGroups(Context pContext) {
        return getCategoryReply(pContext) != null && getCategoryReply(pContext).getResponse().getAccreditation() != null;
    }

    public static List<SeniorityGroup> getSeniorityGroups(Context pContext) {
        return getCategoryReply(pContext).getResponse().getSeniorityGroups();
    }

    /**
     * This will provide a list of all possible seniorities of a given seniority accreditation.
     * <br/>The key is the accreditation
     *
     * @param pContext      Activity's context
     * @param pAccreditation The key of the accreditation group
     * @return All the possible seniorities of a given seniority accreditation, or an empty list if the key is unknown
     */
    public static List<PlainCategory> getCategoriesByKey(Context pContext, String pAccreditation) {
        // Scans entries for an equal key; a missing key, or a key mapped to null, gives a new
        // empty list. A found list is returned as held by the reply.
        Map<String, List<PlainCategory>> seniorities = getCategoryReply(pContext).getResponse().getSeniorities();
        List<PlainCategory> result = null;

        for (Map.Entry<String, List<PlainCategory>> seniorityGroup : seniorities.entrySet()) {
            if (seniorityGroup.getKey().equals(pAccreditation)) {
                result = seniorityGroup.getValue();
                break;
            }
        }

        if (result != null)
            return result;
        else
            return new ArrayList<>();
    }

    public static PlainCategory findCategoryById(Context pContext, String pSeniorityId) {
        // Searches every group; if an id occurs in several groups, the one returned depends on the
        // map's iteration order.
        Map<String, List<PlainCategory>> seniorities = getCategoryReply(pContext).getResponse().getSeniorities();

        for (Map.Entry<String, List<PlainCategory>> seniorityGroup : seniorities.entrySet()) {
            for (PlainCategory plainCategory : seniorityGroup.getValue()) {
                if (plainCategory.getId().equals(pSeniorityId)) {
                    return plainCategory;
                }
            }
        }

        return null;
    }

    private static boolean hasCategoryMap(Context pContext) {
        return null != getCategoryReply(pContext)
                && null != getCategoryReply(pContext).getResponse().getSeniorities();
    }

    public static boolean hasSpecialties(Context pContext) {
        return null != getSpecialties(pContext);
    }

    public static List<PollDurationPreset> getDurationPresets(Context pContext) {
        // Expects a loaded reply that includes its polls section; getDefaultDuration below has the
        // same requirement.
        return getCategoryReply(pContext).getResponse().getPolls().getDurationPresets();
    }

    public static String getDefaultDuration(Context pContext) {
        return getCategoryReply(pContext).getResponse().getPolls().getDefaultDuration();
    }

    /**
     * @return the number of top-level seniority objects. Return 0 if the seniority group list is null
     */
    public static int getSeniorityCount(Context pContext) {
        // Only a null group list gives 0; the reply itself must already be loaded.
        List<SeniorityGroup> seniorityGroups = getCategoryReply(pContext).getResponse().getSeniorityGroups();

        return seniorityGroups != null ? seniorityGroups.size() : 0;
    }


    public static CategoryReply<PlainCategory> getCategoryReply(Context pContext) {
        // The memory cache wins, so the file is read at most until one load succeeds.
        if (null != cachedReply) return cachedReply;

        try {
            String responseStr = Logger.readFile(getCacheFile(pContext));

            // A missing read result or empty content leaves cachedReply null, and null is
            // returned.
            if (!TextUtils.isEmpty(responseStr)) {
                Gson customGson = BaseRepository.getGson2();
                // The anonymous TypeToken subclass keeps the generic argument PlainCategory, which
                // a plain Class object would lose.
                Type categoryReplyType = new TypeToken<CategoryReply<PlainCategory>>() {
                }.getType();

                cachedReply = customGson.fromJson(responseStr, categoryReplyType);
                // Tiers are applied right after parsing, so a reply read from disk is tagged the
                // same way as a freshly stored one.
                if (cachedReply != null) tagTiers(cachedReply);
            }
        } catch (IOException e) {
            Logger.warn("Unable to load cached seniorities and specialties file: " + e.toString());
        }

        return cachedReply;
    }

    public static Observable<ResultPaginatedReply<String>> searchJobs(UserType pUserType, String pSeniority, List<Specialty> pSpecialties) {

        StringBuilder allSpecialtiesStr = new StringBuilder();

        // Each field contributes its children's ids and then its own id, each followed by a comma.
        // A field F with children a and b gives "a,b,F,", and the trailing comma is kept.
        for (Specialty field : pSpecialties) {
            for (Specialty spec : field.getChildren()) {
                allSpecialtiesStr.append(spec.getId()).append(",");
            }
            allSpecialtiesStr.append(field.getId()).append(",");
        }
        // No query and page 0 for the first search.
        JobSearchRequest request = new JobSearchRequest(pUserType.getApiValue(), pSeniority, allSpecialtiesStr.toString(), null, 0);

        return getUserStatusService().suggestJobTitles(request)
                .retry(1L)
                .subscribeOn(Schedulers.from(AsyncTask.THREAD_POOL_EXECUTOR))
                .observeOn(AndroidSchedulers.mainThread());
    }

    static Observable<ResultPaginatedReply<String>> searchJobsDelayed(UserType pUserType, String pSeniority, List<Specialty> pSpecialties, String pQuery, int pPage) {

        StringBuilder allSpecialtiesStr = new StringBuilder();

        for (Specialty field : pSpecialties) {
            for (Specialty spec : field.getChildren()) {
                allSpecialtiesStr.append(spec.getId()).append(",");
            }
            allSpecialtiesStr.append(field.getId()).append(",");
        }

        JobSearchRequest request = new JobSearchRequest(pUserType.getApiValue(), pSeniority, allSpecialtiesStr.toString(), pQuery, pPage);

        // Uses searchJobTitles with the caller's query and page, without the retry of searchJobs.
        return getUserStatusService().searchJobTitles(request)
                .delay(350L, TimeUnit.MILLISECONDS)
                .subscribeOn(Schedulers.from(AsyncTask.THREAD_POOL_EXECUTOR))
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Checks memory only and never reads the file, so it can be false while a cached file exists.
     */
    static boolean isCategoriesLoaded() {
        return null != cachedReply;
    }

}
