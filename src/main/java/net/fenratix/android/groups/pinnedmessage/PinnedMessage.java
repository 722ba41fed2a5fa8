/*
 * Holds one pinned group message: its body, the id of the user who last set it, a formatted
 * timestamp and a type name kept as a string. The two-argument constructor fills every field from
 * the current user and clock, while the no-argument constructor leaves them null. getType converts
 * the stored string to a TargetType on each call.
 */
package net.fenratix.android.groups.pinnedmessage;

import java.util.Date;

import net.fenratix.android.api.BasicUser;
import net.fenratix.android.api.BaseIdentifiable;
import net.fenratix.android.api.TargetTypeKt;
import net.fenratix.android.api.Typeable;
import net.fenratix.android.utils.DateFormatter;

public class PinnedMessage extends BaseIdentifiable implements Typeable {

    private String updatedAt;
    private String updatedBy;
    private String body;

    protected String type;

    public PinnedMessage() {
        super();
    }

    public PinnedMessage(String body, BasicUser currentUser) {
        this.body = body;
        this.updatedBy = currentUser.getId();
        updatedAt = DateFormatter.format(new Date());
        type = TargetType.PINNED_MESSAGE.toString();
    }

    public String getUpdatedBy() {
        return updatedBy;
    }

    public String getUpdatedAt() {
        return updatedAt;
    }

    public String getBody() {
        return body;
    }

    public void setBody(String body) {
        this.body = body;
    }

    @Override
    public TargetType getType() {
        // A null type, as left by the no-argument constructor, returns null instead of going
        // through the conversion.
        return type == null ? null : TargetTypeKt.toTargetType(type);
    }

    public String getTypeName() {
        return type;
    }
}
