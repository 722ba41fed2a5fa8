/*
 * Plain enum of three sections, with no data or behaviour of its own.
 */
package evvonia

/**
 * The section a group of profile cases belongs to.
 */
enum class EvvoNiaCategory {
    PUBLISHED_CASES,
    PRIVATE_AND_DRAFT_CASES,
    FOLLOWING_CASES
}
