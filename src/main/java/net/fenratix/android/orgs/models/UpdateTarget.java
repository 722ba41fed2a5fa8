package net.fenratix.android.orgs.models;

public class UpdateTarget extends GroupCase {
    private GroupAccessType access;
    private String url;
    private String slug;
    private boolean hasImage;
    private String verificationStatus;
    private String body;

    /**
     * Copy constructor; copies every field of the given target one by one, including the inherited
     * GroupCase fields.
     */
    public UpdateTarget(UpdateTarget item) {
        access = item.getAccess();
        url = item.getUrl();
        slug = item.getSlug();
        hasImage = item.hasImage();
        verificationStatus = item.getVerificationStatus();
        recommendedFor = item.getRecommendedFor();
        fileCount = item.getFileCount();
        createdBy = item.getCreatedBy();
        visibility = item.getVisibility();
        description = item.getDescription();
        createdAt = item.getCreatedAt();
        status = item.getStatus();
        type = item.getType();
        imageUrl = item.getImageUrl();
        title = item.getTitle();
        category = item.getCategory();
        id = item.getId();
        body = item.getBody();
    }

    @Override
    public String getDescription() {
        return description;
    }

    public String getUrl() {
        return url;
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
