/*
 * Classifies a server verb by its lowercase prefix and turns the verb into a display string.
 * localize reuses resolveType, so content verbs get a "%1$s" placeholder for the caller to fill,
 * for example with String.format.
 */
package net.fenratix.android.utils;

import android.content.Context;

import java.util.Locale;

import net.fenratix.android.orgs.models.UpdateItem;

/**
 * Reads the verb of a group update: which kind of row it makes and the text under the row's title.
 * Verbs are snake_case words from the server, e.g. "posted_case", "joined_group", "pinned_message".
 */
public class UpdateTextResolver {
    private final Context context;

    public UpdateTextResolver(Context context) {
        this.context = context;
    }

    /**
     * Pinned-message verbs make a pinned message row, verbs about content (posting, publishing,
     * sharing, creating) a row for the content, any other verb a row for the acting user.
     */
    public UpdateItem.UpdateType resolveType(String verb) {
        // Locale.US keeps the lowercasing the same on every device. A null verb becomes empty and
        // falls through to USER.
        String v = verb == null ? "" : verb.toLowerCase(Locale.US);
        if (v.startsWith("pin")) {
            return UpdateItem.UpdateType.PINNED_MESSAGE;
        }
        // These are prefixes, not whole words: "created_group" and "shared_file" both give TARGET.
        if (v.startsWith("post") || v.startsWith("publish") || v.startsWith("share") || v.startsWith("creat")) {
            return UpdateItem.UpdateType.TARGET;
        }
        return UpdateItem.UpdateType.USER;
    }

    /**
     * The verb as words: "joined_group" gives "Joined group". Rows for content name the acting user
     * through the "%1$s" placeholder: "posted_case" gives "Posted case by %1$s".
     */
    public String localize(String verb) {
        if (verb == null || verb.isEmpty()) {
            return "";
        }
        String words = verb.replace('_', ' ').trim();
        // Only the first letter is changed, so "POSTED_CASE" gives "POSTED CASE by %1$s".
        words = Character.toUpperCase(words.charAt(0)) + words.substring(1);
        if (resolveType(verb) == UpdateItem.UpdateType.TARGET) {
            return words + " by %1$s";
        }
        return words;
    }
}
