/*
 * Holds a pinned message's body, its last editor and edit time on top of BaseTarget.
 */
package net.fenratix.android.orgs;

import java.util.Date;

import net.fenratix.android.api.models.BaseTarget;

public class PinnedMessage extends BaseTarget {

    private String body;
    private String updatedBy;
    private Date updatedAt;
}
