/*
 * Keeps one process-wide case that the creation screens read and write. It loads the user's case
 * list by reading the first page of case entries, then all further entries only when more pages
 * exist, and converts each entry's target into a Case before handing the list to an ApiCallback.
 */
package net.fenratix.android.cases;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.Observable;

import net.fenratix.android.api.ApiCallback;
import net.fenratix.android.api.BaseRepository;
import net.fenratix.android.cases.models.Case;
import net.fenratix.android.cases.models.FeedCase;
import net.fenratix.android.cases.models.FeedCaseEntry;

/**
 * Holds the case being created or edited, shared by the steps of case creation, and loads the
 * signed-in user's own cases.
 */
public final class CaseManager {

    /**
     * Null when no case is being edited; every creation step finishes without one.
     */
    private static Case currentCase;

    private CaseManager() {
    }

    public static Case getCurrentCase() {
        return currentCase;
    }

    /**
     * Replaces the shared case for every screen at once; the intro screen sets a fresh one here
     * before opening the editor.
     */
    public static void setCurrentCase(Case aCase) {
        currentCase = aCase;
    }

    /**
     * A new empty case with a local id; it is not stored anywhere until it is saved.
     */
    public static Case newCase() {
        return new Case();
    }

    /**
     * Loads every page of the user's case entries and hands their cases to the callback on the
     * main thread. A failure reaches onError with no Retrofit 1 error and the failure's message.
     */
    public static void fetchCases(final ApiCallback<List<Case>> callback) {
        CaseRepository.fetchCaseEntriesPage(1)
                .flatMap(firstPage -> {
                    // A new list is made for each first page, so later entries are appended only
                    // to this load's entries.
                    final List<FeedCaseEntry> entries = new ArrayList<>();
                    // A first page without a response counts as an empty last page.
                    if (firstPage.getResponse() != null) {
                        entries.addAll(firstPage.getResponse().getEntries());
                    }
                    // Further pages are asked for only when the first page is not the last one.
                    if (firstPage.getResponse() == null || firstPage.getResponse().getPages() <= 1) {
                        return Observable.just(entries);
                    }
                    // The entries from loadAllCaseEntries are added after those of the first page;
                    // for example, a response reporting 3 pages makes this call.
                    return CaseRepository.loadAllCaseEntries()
                            .map(rest -> {
                                entries.addAll(rest);
                                return entries;
                            })
                            .toObservable();
                })
                .map(CaseManager::toCases)
                .subscribe(callback::onSuccess, error -> callback.onError(null, error.getMessage()));
    }

    /**
     * The case of each entry, read from the same server fields its feed form was read from.
     */
    private static List<Case> toCases(List<FeedCaseEntry> entries) {
        List<Case> cases = new ArrayList<>();
        for (FeedCaseEntry entry : entries) {
            FeedCase target = entry.getTarget();
            // An entry without a target adds no case, so the result can be shorter than the
            // entries.
            if (target != null) {
                // Writes the target to a JSON tree and reads it back as a Case: fields that Case
                // lacks are dropped, and Case fields absent from the tree stay at their defaults.
                cases.add(BaseRepository.getGson().fromJson(BaseRepository.getGson().toJsonTree(target), Case.class));
            }
        }
        return cases;
    }
}
