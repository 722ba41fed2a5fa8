/*
 * Lists eleven constants, NO_ERROR first with ordinal 0; entries is built from values(), so it
 * follows declaration order and reordering changes ordinals.
 */
package app.casevalidation;

public enum ValidationError {
	NO_ERROR,
	MISSING_TITLE,
	MISSING_CONSENT,
	MISSING_DESCRIPTION,
	MISSING_POLL_ANSWERS,
	POLL_HAS_IDENTICAL_ANSWERS,
	MISSING_POLL_QUESTION,
	POLL_IS_MISSING_POLL,
	MISSING_TAGS,
	SHOULD_NOT_HAVE_POLL,
	MISSING_DESCRIPTION_OR_IMAGE;
	private static final kotlin.enums.EnumEntries entries = kotlin.enums.EnumEntriesKt.enumEntries(values());
}
