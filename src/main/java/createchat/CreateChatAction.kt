/*
 * Names the one-shot requests carried in the action field of CreateChatViewState.
 */
package createchat

/**
 * A one-shot request from the new-chat presenter to its screen; the screen sets it back to NONE
 * once handled.
 */
enum class CreateChatAction {
    NONE,
    CREATE_CHAT,
    SHOW_CONVERSATION,
    DISPLAY_SEARCH_RESULTS,
}
