/*
 * Update feed item for group feeds: the verb text comes from each verb's group-specific string
 * resource, and two parallel checks on update type, target type and verb choose the extras array
 * and the title. Actor updates are tested first. Anything those cases miss gets target-only extras
 * and the target title for TARGET updates, and the actor's extras and display name otherwise.
 */
package net.fenratix.android.orgs.models;

import net.fenratix.android.R;
import net.fenratix.android.api.BasicUser;
import net.fenratix.android.api.Typeable;
import net.fenratix.android.api.UserRepository;
import net.fenratix.android.feed.models.UpdateItem;
import net.fenratix.android.feed.models.UpdateType;
import net.fenratix.android.feed.models.UpdateVerb;
import net.fenratix.android.feed.models.UpdatesResourceEntry;
import net.fenratix.android.utils.App;

public class GroupUpdateItem extends UpdateItem {

    public GroupUpdateItem(UpdatesResourceEntry r, BasicUser actor) {
        super(r, actor);
    }

    @Override
    protected String getVerbText(UpdateVerb verb) {
        return App.getAppContext().getString(verb.getGroupUpdateString());
    }

    @Override
    public int getExtrasArrayRes() {

        //detect Joined this group
        boolean isJoinedThisGroup = (
                getVerb() == UpdateVerb.CONNECTION_JOINED_THIS_GROUP
                        || getVerb() == UpdateVerb.OTHER_JOINED_THIS_GROUP);

        // Actor cases: a CASE whose getFollowsTarget is false, an INSTITUTION whose verb is not a
        // join of this group, or a USER. A GROUP target never matches here and falls through to
        // the later checks.
        if (getUpdateType() == UpdateType.ACTOR) {
            if (getType() == Typeable.TargetType.CASE && !getResource().getResource().getTarget().getFollowsTarget())
                return R.array.updates_extras_for_case;
            else if (getType() == Typeable.TargetType.INSTITUTION && !isJoinedThisGroup)
                return R.array.updates_extras_for_joined_institution;
            else if (getType() == Typeable.TargetType.USER)
                return R.array.updates_extras_for_resource_user;
        }

        if (getUpdateType() == UpdateType.TARGET)
            return R.array.updates_extras_for_target_only;
        else {

            // Looks up the cached user on each call; verified users get the full actor extras,
            // others get the unverified set.
            if (UserRepository.getCachedUser2(App.getAppContext()).isVerified()) {
                return R.array.updates_extras_for_actor;
            } else {
                return R.array.updates_extras_for_actor_unverified;
            }
        }
    }

    @Override
    public String getTargetTitle() {


        //detect Joined this group
        boolean isJoinedThisGroup = (
                getVerb() == UpdateVerb.CONNECTION_JOINED_THIS_GROUP
                        || getVerb() == UpdateVerb.OTHER_JOINED_THIS_GROUP);

        // Unlike getExtrasArrayRes, this also lets GROUP targets show their title. E.g. an ACTOR
        // update on a GROUP with verb OTHER_JOINED_THIS_GROUP matches nothing here and returns the
        // actor's display name.
        if (getUpdateType() == UpdateType.ACTOR) {
            if (getType() == Typeable.TargetType.CASE && !getResource().getResource().getTarget().getFollowsTarget())
                return getResource().getResource().getTarget().getTitle();
            else if (getType() == Typeable.TargetType.GROUP && !isJoinedThisGroup)
                return getResource().getResource().getTarget().getTitle();
            else if (getType() == Typeable.TargetType.INSTITUTION && !isJoinedThisGroup)
                return getResource().getResource().getTarget().getTitle();
            else if (getType() == Typeable.TargetType.USER)
                return getResource().getResource().getTarget().getName();
        }

        if (getUpdateType() == UpdateType.TARGET)
            return getResource().getResource().getTarget().getTitle();
        else
            return getActor().getDisplayName();
    }
}
