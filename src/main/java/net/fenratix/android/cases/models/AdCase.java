/*
 * Ad case built on AdImage. Its status starts as UNSAVED, and only cta and createdBy get Lombok
 * getters.
 */
package net.fenratix.android.cases.models;

import lombok.Getter;

import net.fenratix.android.feed.models.FeedTarget;

public final class AdCase extends AdImage {

    private boolean hasImage;
    private FeedTarget.PublishingStatus status = FeedTarget.PublishingStatus.UNSAVED;
    @Getter
    private String cta;
    @Getter
    private String createdBy;

}
