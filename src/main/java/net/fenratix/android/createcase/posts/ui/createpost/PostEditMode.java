/*
 * Ties each post edit mode to one PostEditStrategy instance, created once when the enum class
 * loads, so every use of a given constant shares that same strategy object. Callers reach it
 * through getStrategy and can then ask it for a PostEditState.
 */
package net.fenratix.android.createcase.posts.ui.createpost;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

/**
 * This enum contains the various post edit modes, and associated strategies for those modes.
 */
public enum PostEditMode {
    /**
     * The constants cover unpublished, published and draft variants of cases, polls and quick
     * posts, plus upload, publish and delete outcome states. Declaration order fixes each
     * constant's ordinal and the order returned by values().
     */
    UNPUBLISHED_CASE_EDIT(new UnpublishedCaseEditStrategy()),
    UNPUBLISHED_CASE_WITH_POLL_EDIT(new UnpublishedCaseWithPollEditStrategy()),
    PUBLISHED_CASE_EDIT(new PublishedCaseEditStrategy()),
    PUBLISHED_CASE_WITH_POLL_EDIT(new PublishedCaseWithPollEditStrategy()),
    UNPUBLISHED_POLL_EDIT(new UnpublishedPollEditStrategy()),
    PUBLISHED_POLL_EDIT(new PublishedPollEditStrategy()),
    UNPUBLISHED_QUICK_POST_EDIT(new UnpublishedQuickPostEditStrategy()),
    PUBLISHED_QUICK_POST_EDIT(new PublishedQuickPostEditStrategy()),
    CURRENTLY_UPLOADING(new CurrentlyUploadingStrategy()),
    PUBLISHED_SUCCESSFULLY(new PublishedSuccessfullyStrategy()),
    PUBLISHING_ERROR(new PublishingErrorStrategy()),
    PUBLISHED_CASE_WITH_NEW_POLL_EDIT(new PublishedCaseWithNewPollEditStrategy()),
    PUBLISHED_QUICK_POST_WITH_POLL_EDIT(new PublishedQuickPostWithPollEditStrategy()),
    DRAFT_CASE_EDIT(new DraftCaseEditStrategy()),
    DRAFT_QUICK_POST_EDIT(new DraftQuickPostEditStrategy()),
    DRAFT_CASE_WITH_POLL_EDIT(new DraftCaseWithPollEditStrategy()),
    DRAFT_CASE_WITH_POLL_EDIT_PREVIOUSLY_PUBLISHED(new DraftCaseWithPollEditPreviouslyPublishedStrategy()),
    DRAFT_POLL_EDIT(new DraftPollEditStrategy()),
    DRAFT_POLL_EDIT_PREVIOUSLY_PUBLISHED(new DraftPollEditPreviouslyPublishedStrategy()),
    DRAFT_QUICK_POST_WITH_POLL_EDIT(new DraftQuickPostWithPollEditStrategy()),
    DRAFT_QUICK_POST_WITH_POLL_EDIT_PREVIOUSLY_PUBLISHED(new DraftQuickPostWithPollEditPreviouslyPublishedStrategy()),
    DELETE_SUCCESS(new DeleteSuccessStrategy()),
    DELETE_ERROR(new DeleteErrorStrategy());

    /**
     * Wraps the values() array as a Kotlin EnumEntries list in declaration order.
     */
    private static final EnumEntries lookup = EnumEntriesKt.enumEntries(values());
    /**
     * Final and set once in the constructor, so a mode's strategy never changes.
     */
    private final PostEditStrategy strategy;

    PostEditMode(PostEditStrategy strategy) {
        this.strategy = strategy;
    }

    public final PostEditStrategy getStrategy() {
        return this.strategy;
    }
}
