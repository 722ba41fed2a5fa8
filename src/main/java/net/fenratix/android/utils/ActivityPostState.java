/*
 * Abstract pairing of a post's ActivityFlags with its DefaultPost, exposed as two getter and
 * setter pairs whose storage each subclass chooses.
 */
package net.fenratix.android.utils;

import net.fenratix.android.api.ActivityFlags;
import net.fenratix.android.feed.models.DefaultPost;

public abstract class ActivityPostState {
    public abstract ActivityFlags getActivityFlags();

    public abstract void setActivityFlags(ActivityFlags flags);

    public abstract DefaultPost getDefaultPost();

    public abstract void setDefaultPost(DefaultPost post);
}
