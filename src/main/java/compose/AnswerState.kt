/*
 * Combines two yes/no facts, answered and expired, into one of four poll states.
 */
package compose

/**
 * State of one poll answer: whether the user answered the poll and whether the poll has expired.
 * VIRGIN is neither.
 */
enum class AnswerState {
    VIRGIN,
    ANSWERED,
    NOT_ANSWERED_AND_EXPIRED,
    ANSWERED_AND_EXPIRED
}
