/*
 * Seeds the StateStore with a fresh CreateCaseListState, so the list starts with no rows and an
 * unknown page count.
 */
package createcase.list;

import viewstate.StateStore;

/**
 * Keeps the create case list state across configuration changes.
 */
public final class CreateCaseListViewModel extends StateStore<CreateCaseListState> {
    public CreateCaseListViewModel() {
        super(new CreateCaseListState());
    }
}
