/*
 * Gson writes the single field under the JSON key user_id; the field is final and only the
 * constructor sets it.
 */
package net.fenratix.android.feed.activities.updates;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import net.fenratix.android.utils.ProguardKeep;

/**
 * Request body for accepting or ignoring a request to join a group: the user who asked.
 */
@ProguardKeep
public class GrantGroupJoinRequestPayload {

    @Expose
    @SerializedName("user_id")
    private final String userId;

    public GrantGroupJoinRequestPayload(String userId) {
        this.userId = userId;
    }
}
