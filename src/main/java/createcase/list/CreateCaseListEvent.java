/*
 * Enumerates the values taken by the event field of CreateCaseListState.
 */
package createcase.list;

/**
 * What last happened on the create case list: a page of cases arrived, or a row was tapped to open
 * its consent flow or the case itself.
 */
public enum CreateCaseListEvent {
    CASES_RECEIVED,
    CONSENT_CLICKED,
    CASE_CLICKED
}
