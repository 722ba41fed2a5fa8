/*
 * Builds new Case objects from the current user's type and specialties, defaulting fields from the
 * saved default post in ActivityPostState. createCase is the base path, and the invite and poll
 * variants call it and then override fields. Specialties come from one of two sources: the
 * resolved list from resolveSpecialties, or the user's own specialties. The chosen list then goes
 * through addSpecialty, which lets the default post's categories take precedence. Analytics are
 * sent through AnalyticsBridge only on the paths and flags noted below.
 */
package net.fenratix.android.cases

import analytics.AnalyticsBridge
import java.util.ArrayList
import java.util.Locale
import net.fenratix.android.cases.models.BaseCase
import net.fenratix.android.cases.models.Case
import net.fenratix.android.cases.models.CaseVisibility
import net.fenratix.android.cases.models.Poll
import net.fenratix.android.consent.ConsentStatus
import net.fenratix.android.feed.models.DefaultPost
import net.fenratix.android.network.NetworkMember
import net.fenratix.android.orgs.models.Group
import net.fenratix.android.signup.UserType
import net.fenratix.android.specialties.Specialty
import net.fenratix.android.utils.ActivityPostState
import net.fenratix.android.utils.AppResources

class CaseFactory(
    private val analyticsHelper: AnalyticsBridge,
    private val accreditionsFactory: AccreditationsFactory,
    private val savedData: ActivityPostState,
    private val appResources: AppResources
) {

    companion object {
        /**
         * A Case is copied; any other kind of case becomes a new Case with the fields they share.
         */
        @JvmStatic
        fun fromBaseCase(baseCase: BaseCase): Case =
            if (baseCase is Case) Case(baseCase) else baseCase.toCase()

        /**
         * A case that has not been saved on the server yet, known by its local id.
         */
        @JvmStatic
        fun isNewCase(case: Case): Boolean = case.isLocalCase()
    }

    fun createCase(
        isQuickPost: Boolean,
        hasMember: Boolean,
        currentUserType: UserType,
        currentUserSpecialties: List<Specialty>,
        shouldTrackAnalytics: Boolean = true
    ): Case {
        val caseSpecialties = resolveSpecialties(currentUserType, currentUserSpecialties)
        val newCase = Case()
        newCase.accreditations = accreditionsFactory.getAccreditations()
        val eventType = if (isQuickPost) "quick-post" else "case"
        newCase.createdAs = eventType

        // The creation event is tracked only when there is no member and tracking is on.
        // createPollCase passes hasMember = true, so it skips this and tracks its own "poll" event
        // instead.
        if (!hasMember && shouldTrackAnalytics) {
            analyticsHelper.trackCreated(eventType, false)
        }

        // Quick posts never need consent. Full cases start with NONE so the consent step stays
        // open.
        newCase.consentStatus = if (isQuickPost) ConsentStatus.NOT_NEEDED else ConsentStatus.NONE
        addSpecialties(
            isQuickPost,
            hasMember,
            currentUserType,
            currentUserSpecialties,
            newCase,
            caseSpecialties
        )
        // Visibility and viewers come from the saved default post when one exists. collectViewers
        // gets null here, so without post viewers the list is empty.
        newCase.visibility = defaultVisibility()
        newCase.viewers = collectViewers(null)
        return newCase
    }

    fun createInviteCase(
        isQuickPost: Boolean,
        hasMember: Boolean,
        currentUserType: UserType,
        currentUserSpecialties: List<Specialty>,
        group: Group
    ): Case {
        // Analytics are turned off here, so creating an invite case sends no creation event.
        val newCase = createCase(isQuickPost, hasMember, currentUserType, currentUserSpecialties, false)
        newCase.visibility = CaseVisibility.INVITE.shortName
        newCase.viewers = mutableListOf(group)
        return newCase
    }

    fun createPollCase(
        defaultPollDuration: String,
        currentUserType: UserType,
        specialty: List<Specialty>,
        shouldTrackAnalytics: Boolean = true
    ): Case {
        // Passing hasMember = true makes addSpecialties use the given specialties directly, or the
        // default specialty when the list is empty.
        val newCase = createCase(false, true, currentUserType, specialty, shouldTrackAnalytics)
        newCase.createdAs = "poll"
        if (shouldTrackAnalytics) {
            analyticsHelper.trackCreated("poll", true)
        }
        val poll = Poll()
        poll.duration = defaultPollDuration
        newCase.poll = poll
        return newCase
    }

    fun addSpecialty(aCase: Case, specialty: Specialty) {
        // applyPostSpecialties adds every category of the default post to the case on each call.
        // The given specialty is added only when the post has no categories (null or empty).
        val postCategory = applyPostSpecialties(aCase)
        if (postCategory == null || postCategory.isEmpty()) {
            aCase.addSpecialty(specialty)
        }
    }

    /**
     * Returns the default post's categories mapped through AppResources when that mapping is
     * non-empty. Otherwise the result depends on the user. Dentists and medical students get an
     * empty list. Other users get a list only when they have exactly one specialty. For example,
     * one specialty with three children is returned alone with its children cleared, while two
     * specialties give an empty list.
     */
    fun resolveSpecialties(
        currentUserType: UserType,
        currentUserSpecialties: List<Specialty>
    ): List<Specialty> {
        val caseSpecialties: ArrayList<Specialty>
        if (currentUserType == UserType.DENTIST || currentUserType == UserType.MEDICAL_STUDENT) {
            caseSpecialties = ArrayList()
        } else {
            caseSpecialties = ArrayList()
            if (currentUserSpecialties.size == 1) {
                val singleCaseSpecialty = currentUserSpecialties[0]
                if (singleCaseSpecialty.children.size > 1) {
                    // This mutates the caller's Specialty object. A single child is kept, but two
                    // or more are dropped.
                    singleCaseSpecialty.children = ArrayList()
                }
                caseSpecialties.clear()
                caseSpecialties.add(singleCaseSpecialty)
            }
        }
        val post = savedData.defaultPost
        val categories = post?.category
        val filteredSpecialties = appResources.getSpecialties(categories)
        if (filteredSpecialties == null || filteredSpecialties.isEmpty()) {
            return caseSpecialties
        }
        return filteredSpecialties.toMutableList()
    }

    private fun addSpecialties(
        isQuickPost: Boolean,
        hasMember: Boolean,
        currentUserType: UserType,
        currentUserSpecialties: List<Specialty>,
        newCase: Case,
        caseSpecialties: List<Specialty>
    ) {
        // Quick posts and member cases use the user's own specialties unfiltered, while other
        // cases use the list from resolveSpecialties.
        if (isQuickPost || hasMember) {
            if (currentUserSpecialties.isEmpty()) {
                addSpecialty(newCase, defaultSpecialty())
            } else {
                for (specialty in currentUserSpecialties) {
                    markSelected(specialty)
                    addSpecialty(newCase, specialty)
                }
            }
        } else {
            for (specialty in caseSpecialties) {
                markSelected(specialty)
                addSpecialty(newCase, specialty)
            }
        }
    }

    /**
     * Only the specialty and its direct children are marked active. Deeper descendants are left as
     * they are.
     */
    private fun markSelected(specialty: Specialty) {
        specialty.isActive = true
        for (child in specialty.children) {
            child.isActive = true
        }
    }

    private fun defaultSpecialty(): Specialty {
        val specialty = Specialty()
        specialty.id = "medicine.general_internal_medicine"
        specialty.label = "Medicine"
        markSelected(specialty)
        return specialty
    }

    /**
     * Viewers from the default post win over the group argument. GROUP entries become groups and
     * every other type becomes a user.
     */
    private fun collectViewers(group: Group?): ArrayList<NetworkMember> {
        val postViewers = savedData.defaultPost?.viewers
        if (postViewers != null) {
            val converted = ArrayList<NetworkMember>()
            for (viewer in postViewers) {
                converted.add(
                    if (viewer.type == DefaultPost.ViewerType.GROUP) {
                        viewer.toGroup()
                    } else {
                        viewer.toUser()
                    }
                )
            }
            return ArrayList<NetworkMember>(converted)
        }
        if (group != null) {
            return ArrayList(listOf<NetworkMember>(group))
        }
        return ArrayList()
    }

    private fun defaultVisibility(): String {
        // Locale.US keeps the lowercasing independent of the device language, so a post visibility
        // of PRIVATE, or none, yields "private".
        return savedData.defaultPost?.visibility?.name?.lowercase(Locale.US)
            ?: "PRIVATE".lowercase(Locale.US)
    }

    private fun applyPostSpecialties(case: Case): ArrayList<String>? {
        val postCategory = savedData.defaultPost?.category
        postCategory?.forEach { categoryId ->
            val specialty = Specialty().apply {
                this.id = categoryId
                this.isActive = true
            }
            case.addSpecialty(specialty)
        }
        return postCategory
    }
}
