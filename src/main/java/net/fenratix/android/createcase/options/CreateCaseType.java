/*
 * Names three states a case in creation can be in: unsaved, draft or published.
 */
package net.fenratix.android.createcase.options;

public enum CreateCaseType {
    UNSAVED, DRAFT, PUBLISHED
}
