/*
 * A network member of group or institution type with a description and a raw access string mapped
 * to an AccessLevel.
 */
package net.fenratix.android.groups;

import net.fenratix.android.api.Typeable;
import net.fenratix.android.network.NetworkMember;

public class Group extends NetworkMember {

    private String description;
    private String access;

    /**
     * Any type other than GROUP or INSTITUTION, including null, makes this constructor throw.
     */
    public Group(String title, Typeable.TargetType type) {
        super(title, type);
        if (type != Typeable.TargetType.GROUP && type != Typeable.TargetType.INSTITUTION) {
            throw new IllegalStateException("Invalid target type");
        }
    }

    /**
     * Unlike the title constructor, this one performs no type check.
     */
    public Group(NetworkMember base) {
        super(base);
    }

    public String getDescription() {
        return description;
    }

    /**
     * Matching is exact and case-sensitive: "open" and "approved" map to their levels, while null,
     * "", "Open" or any unknown value gives CLOSED.
     */
    public AccessLevel getAccessLevel() {
        if (access == null) {
            access = "";
        }
        switch (access) {
            case "open":
                return AccessLevel.OPEN;
            case  "approved":
                return AccessLevel.APPROVED;
            default:
                return AccessLevel.CLOSED;
        }
    }

    public enum AccessLevel {
        OPEN,
        APPROVED,
        CLOSED
    }
}
