/*
 * Extends GroupCase with an access type, slug, image flag, verification status and body, and
 * offers a copy constructor. The copy constructor sets its own private fields from the source's
 * getters and the inherited fields through GroupCase setters. UpdateItem uses it to copy an
 * update's target.
 */
package net.fenratix.android.orgs.models;

public class UpdateTarget extends GroupCase {
    private GroupAccessType access;
    private String slug;
    private boolean hasImage;
    private String verificationStatus;
    private String body;

    /**
     * A null item throws NullPointerException on the first getter call.
     */
    public UpdateTarget(UpdateTarget item) {
        access = item.getAccess();
        setUrl(item.getUrl());
        slug = item.getSlug();
        hasImage = item.hasImage();
        verificationStatus = item.getVerificationStatus();
        setRecommendedFor(item.getRecommendedFor());
        setFileCount(item.getFileCount());
        setCreatedBy(item.getCreatedBy());
        setVisibility(item.getVisibility());
        setDescription(item.getDescription());
        setCreatedAt(item.getCreatedAt());
        setStatus(item.getStatus());
        setType(item.getType());
        setImageUrl(item.getImageUrl());
        setTitle(item.getTitle());
        setCategory(item.getCategory());
        setId(item.getId());
        body = item.getBody();
    }

    public GroupAccessType getAccess() {
        return access;
    }

    public String getVerificationStatus() {
        return verificationStatus;
    }

    public boolean hasImage() {
        return hasImage;
    }

    public String getSlug() {
        return slug;
    }

    public String getBody() {
        return body;
    }
}
