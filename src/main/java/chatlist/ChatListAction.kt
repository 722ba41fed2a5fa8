/*
 * Names the one-shot request the presenter puts into the view state; NONE means nothing is
 * pending.
 */
package chatlist

/**
 * A one-shot request from the chat list presenter to its screen; the screen sets it back to NONE
 * once handled.
 */
enum class ChatListAction {
    NONE,
    UPDATE_CHANNEL_LIST,
    SHOW_CONVERSATION,
    DISPLAY_START_CHAT,
    DISPLAY_SEARCH_RESULTS,
}
