/*
 * Reply that wraps a typed payload in response, plus the activity and feature_flags blocks that
 * Gson fills from the JSON keys named in SerializedName.
 */
package net.fenratix.android.api.responses;

import com.google.gson.annotations.SerializedName;

import net.fenratix.android.api.ActivityType;
import net.fenratix.android.api.FeatureFlags;

public class ResponseReply<T> extends Reply {
    @SerializedName("activity")
    public ActivityType activity;
    @SerializedName("feature_flags")
    public FeatureFlags featureFlags;
    private T response;

    public ResponseReply() {
    }

    public T getResponse() {
        return response;
    }

    public void setResponse(T response) {
        this.response = response;
    }

    /**
     * Builds a reply around an existing payload, leaving every status field at its default.
     */
    public ResponseReply(T response) {
        this.response = response;
    }
}
