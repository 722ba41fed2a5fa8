/*
 * Extends FeedTarget with a share flag, a file count read from file_count, an optional poll, a
 * recommendedFor list and a createdAs tag that starts as "case"; only the file count and
 * recommendedFor have accessors here.
 */
package net.fenratix.android.orgs.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

import net.fenratix.android.cases.models.Poll;
import net.fenratix.android.feed.models.FeedTarget;

public class GroupCase extends FeedTarget {
    @SerializedName("can_share")
    private Boolean canShare;

    /**
     * Expose only takes effect when Gson is set to exclude fields that lack the annotation.
     */
    @Expose
    @SerializedName("file_count")
    private int fileCount;

    private Poll poll;

    @Expose
    private List<String> recommendedFor;

    private String createdAs = "case";

    public final int getFileCount() {
        return fileCount;
    }

    public final void setFileCount(int fileCount) {
        this.fileCount = fileCount;
    }

    public final List<String> getRecommendedFor() {
        return recommendedFor;
    }

    public final void setRecommendedFor(List<String> recommendedFor) {
        this.recommendedFor = recommendedFor;
    }
}
