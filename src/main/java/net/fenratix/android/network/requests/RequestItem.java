package net.fenratix.android.network.requests;

import net.fenratix.android.network.NetworkMember;

/**
 * Wraps a network member with swipe-accept state; the member id is the adapter's item key.
 */
public class RequestItem {
    NetworkMember member;

    // true while an accept is scheduled for this item
    boolean pending;

    /**
     * Items start with no accept scheduled.
     */
    public RequestItem(NetworkMember member) {
        this.member = member;
        this.pending = false;
    }
}
