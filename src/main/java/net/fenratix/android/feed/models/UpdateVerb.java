/*
 * Maps the reason string of a feed update in JSON to a constant that fixes how the update is laid
 * out and which text resource it shows, in two contexts: the plain one and the group one. Gson
 * picks the constant from its @SerializedName value, and a constant without one matches its own
 * declared name. Each constant holds four values that are set once in the constructor. The getters
 * only return them, so choosing the layout and text is a direct lookup on the parsed verb.
 */
package net.fenratix.android.feed.models;

import com.google.gson.annotations.SerializedName;

import net.fenratix.android.R;
import net.fenratix.android.utils.ProguardKeep;

/**
 * The verb that indicates why this update showed up on our feed
 */
@ProguardKeep
public enum UpdateVerb {

    UNKNOWN(UpdateType.MESSAGE, UpdateType.MESSAGE, R.string.updates_empty, R.string.updates_empty),
    /**
     * Shares the empty-updates string and MESSAGE layout with UNKNOWN in both contexts.
     */
    @SerializedName("pinned_message") PINNED_MESSAGE(UpdateType.MESSAGE, UpdateType.MESSAGE, R.string.updates_empty, R.string.updates_empty),

    @SerializedName("connection_invite") CONNECTION_INVITE(UpdateType.ACTOR, UpdateType.ACTOR, R.string.updates_connection_invite, R.string.updates_connection_invite),
    @SerializedName("connection_invite_accepted") CONNECTION_INVITE_ACCEPTED(UpdateType.ACTOR, UpdateType.ACTOR, R.string.updates_connection_invite_accepted, R.string.updates_connection_invite_accepted),

    /**
     * This constant is one of only four, with the three that follow, whose group text differs from
     * the plain text. The group context picks the group_updates_ resource, while both layouts stay
     * TARGET.
     */
    @SerializedName("group_invite") GROUP_INVITE(UpdateType.TARGET, UpdateType.TARGET, R.string.updates_group_invite, R.string.group_updates_group_invite),
    @SerializedName("group_invite_accepted") GROUP_INVITE_ACCEPTED(UpdateType.TARGET, UpdateType.TARGET, R.string.updates_group_invite_accepted, R.string.group_updates_group_invite_accepted),

    @SerializedName("institution_invite") INSTITUTION_INVITE(UpdateType.TARGET, UpdateType.TARGET, R.string.updates_institution_invite, R.string.group_updates_institution_invite),
    @SerializedName("institution_invite_accepted") INSTITUTION_INVITE_ACCEPTED(UpdateType.TARGET, UpdateType.TARGET, R.string.updates_institution_invite_accepted, R.string.group_updates_institution_invite_accepted),

    @SerializedName("connection_accepted") CONNECTION_ACCEPTED(UpdateType.ACTOR, UpdateType.ACTOR, R.string.updates_connection_accepted, R.string.updates_connection_accepted),

    @SerializedName("connection_published_case") CONNECTION_PUBLISHED_CASE(UpdateType.TARGET, UpdateType.TARGET, R.string.updates_connection_published_case, R.string.updates_connection_published_case),
    @SerializedName("connection_published_case_public") CONNECTION_PUBLISHED_CASE_PUBLIC(UpdateType.TARGET, UpdateType.TARGET, R.string.updates_connection_published_case_public, R.string.updates_connection_published_case_public),
    @SerializedName("connection_published_case_private") CONNECTION_PUBLISHED_CASE_PRIVATE(UpdateType.TARGET, UpdateType.TARGET, R.string.updates_connection_published_case_private, R.string.updates_connection_published_case_private),
    @SerializedName("connection_published_case_invite") CONNECTION_PUBLISHED_CASE_INVITE(UpdateType.TARGET, UpdateType.TARGET, R.string.updates_connection_published_case_invite, R.string.updates_connection_published_case_invite),
    @SerializedName("connection_published_case_colleagues") CONNECTION_PUBLISHED_CASE_COLLEAGUES(UpdateType.TARGET, UpdateType.TARGET, R.string.updates_connection_published_case_colleagues, R.string.updates_connection_published_case_colleagues),

    /**
     * The plain layout is TARGET but the group layout is ACTOR. Constants like this one render
     * differently depending on which getter pair the caller uses.
     */
    @SerializedName("connection_joined_group") CONNECTION_JOINED_GROUP(UpdateType.TARGET, UpdateType.ACTOR, R.string.updates_connection_joined_group, R.string.updates_connection_joined_group),
    @SerializedName("connection_joined_this_group") CONNECTION_JOINED_THIS_GROUP(UpdateType.ACTOR, UpdateType.ACTOR, R.string.updates_connection_joined_this_group, R.string.updates_connection_joined_this_group),
    @SerializedName("other_joined_group") OTHER_JOINED_GROUP(UpdateType.ACTOR, UpdateType.ACTOR, R.string.updates_other_joined_group, R.string.updates_other_joined_group),
    @SerializedName("other_joined_this_group") OTHER_JOINED_THIS_GROUP(UpdateType.ACTOR, UpdateType.ACTOR, R.string.updates_other_joined_this_group, R.string.updates_other_joined_this_group),
    /**
     * This constant also has a TARGET plain layout and an ACTOR group layout, with the same text
     * in both contexts.
     */
    @SerializedName("connection_made_connection") CONNECTION_MADE_CONNECTION(UpdateType.TARGET, UpdateType.ACTOR, R.string.updates_connection_made_connection, R.string.updates_connection_made_connection),

    @SerializedName("group_invite_admin") GROUP_INVITE_ADMIN(UpdateType.TARGET, UpdateType.ACTOR, R.string.updates_group_invite_admin, R.string.updates_group_invite_admin),
    @SerializedName("group_invite_admin_accepted") GROUP_INVITE_ADMIN_ACCEPTED(UpdateType.TARGET, UpdateType.ACTOR, R.string.updates_group_invite_admin_accepted, R.string.updates_group_invite_admin_accepted),
    /**
     * ACTOR_TARGET appears only on this constant and the next, in both contexts.
     */
    @SerializedName("group_admin_join_request") GROUP_ADMIN_JOIN_REQUEST(UpdateType.ACTOR_TARGET, UpdateType.ACTOR_TARGET, R.string.updates_group_admin_join_request, R.string.updates_group_admin_join_request),
    @SerializedName("institution_admin_join_request") INSTITUTION_ADMIN_JOIN_REQUEST(UpdateType.ACTOR_TARGET, UpdateType.ACTOR_TARGET, R.string.updates_institution_admin_join_request, R.string.updates_institution_admin_join_request),

    @SerializedName("group_published_case") GROUP_PUBLISHED_CASE(UpdateType.TARGET, UpdateType.TARGET, R.string.updates_group_published_case, R.string.updates_group_published_case),
    @SerializedName("group_commented_case") GROUP_COMMENTED_CASE(UpdateType.TARGET, UpdateType.TARGET, R.string.updates_group_commented_case, R.string.updates_group_commented_case),
    //Feed updates group types
    @SerializedName("group_new_in_specialty") GROUP_NEW_IN_SPECIALTY(UpdateType.TARGET, UpdateType.ACTOR, R.string.updates_group_new_in_specialty, R.string.updates_group_new_in_specialty),
    /**
     * The group-new family keeps a TARGET plain layout and an ACTOR group layout.
     */
    @SerializedName("group_new_in_subspecialty") GROUP_NEW_IN_SUBSPECIALTY(UpdateType.TARGET, UpdateType.ACTOR, R.string.updates_group_new_in_subspecialty, R.string.updates_group_new_in_subspecialty),
    /**
     * This constant reuses the plain group-new string, so it shows the same text as GROUP_NEW.
     */
    @SerializedName("group_new_for_exam") GROUP_NEW_FOR_EXAM(UpdateType.TARGET, UpdateType.ACTOR, R.string.updates_group_new, R.string.updates_group_new),
    @SerializedName("group_new") GROUP_NEW(UpdateType.TARGET, UpdateType.ACTOR, R.string.updates_group_new, R.string.updates_group_new),

    /**
     * TARGET_ONLY is used by no other constant, and only in the plain context. The group context
     * falls back to ACTOR.
     */
    @SerializedName("group_request_accepted") GROUP_REQUEST_ACCEPTED(UpdateType.TARGET_ONLY, UpdateType.ACTOR, R.string.updates_group_request_accepted, R.string.updates_group_request_accepted),
    GROUP_REQUEST_ACCEPTED_FOR_ADMIN(UpdateType.ACTOR, UpdateType.ACTOR, R.string.updates_group_request_accepted_for_admins, R.string.updates_group_request_accepted_for_admins),

    @SerializedName("group_request_rejected") GROUP_REQUEST_REJECTED(UpdateType.TARGET, UpdateType.ACTOR, R.string.updates_group_request_rejected, R.string.updates_group_request_rejected),
    /**
     * Like the accepted admin variant, this constant has no JSON alias and uses ACTOR in both
     * contexts.
     */
    GROUP_REQUEST_REJECTED_FOR_ADMIN(UpdateType.ACTOR, UpdateType.ACTOR, R.string.updates_group_request_rejected_for_admins, R.string.updates_group_request_rejected_for_admins),

    /**
     * This constant reuses the group request-accepted string, whereas the rejected institution
     * constant below has its own institution string.
     */
    @SerializedName("institution_request_accepted") INSTITUTION_REQUEST_ACCEPTED(UpdateType.TARGET, UpdateType.ACTOR, R.string.updates_group_request_accepted, R.string.updates_group_request_accepted),
    @SerializedName("institution_request_rejected") INSTITUTION_REQUEST_REJECTED(UpdateType.TARGET, UpdateType.ACTOR, R.string.updates_institution_request_rejected, R.string.updates_institution_request_rejected),

    @SerializedName("member_new_from_institution") MEMBER_NEW_FROM_INSTITUTION(UpdateType.ACTOR, UpdateType.ACTOR, R.string.updates_member_new_from_institution, R.string.updates_member_new_from_institution),
    @SerializedName("member_new_from_subspecialty") MEMBER_NEW_FROM_SUBSPECIALTY(UpdateType.ACTOR, UpdateType.ACTOR, R.string.updates_member_new_from_subspecialty, R.string.updates_member_new_from_subspecialty),
    @SerializedName("member_new_student") MEMBER_NEW_STUDENT(UpdateType.ACTOR, UpdateType.ACTOR, R.string.updates_member_new_student, R.string.updates_member_new_student),
    @SerializedName("member_new_dentist") MEMBER_NEW_DENTIST(UpdateType.ACTOR, UpdateType.ACTOR, R.string.updates_member_new_dentist, R.string.updates_member_new_dentist),
    @SerializedName("member_new_nurse") MEMBER_NEW_NURSE(UpdateType.ACTOR, UpdateType.ACTOR, R.string.updates_member_new_nurse, R.string.updates_member_new_nurse),
    @SerializedName("member_new") MEMBER_NEW(UpdateType.ACTOR, UpdateType.ACTOR, R.string.updates_member_new, R.string.updates_member_new),

    @SerializedName("member_comment_for_you") MEMBER_COMMENT_FOR_YOU(UpdateType.TARGET, UpdateType.ACTOR, R.string.updates_member_comment_for_you, R.string.updates_member_comment_for_you),
    @SerializedName("member_case_youre_following") MEMBER_CASE_YOURE_FOLLOWING(UpdateType.TARGET, UpdateType.ACTOR, R.string.updates_member_case_youre_following, R.string.updates_member_case_youre_following),

    /**
     * The semicolon closes the constant list. Any new constant goes before it and must pass all
     * four constructor arguments.
     */
    @SerializedName("welcome") WELCOME(UpdateType.ACTOR, UpdateType.ACTOR, R.string.updates_welcome, R.string.updates_welcome);

    /**
     * The layout for the plain context. It is never null for the declared constants, because each
     * one passes an UpdateType.
     */
    private final UpdateType updateType;
    /**
     * The layout for the group context. It differs from updateType on fourteen constants, such as
     * CONNECTION_JOINED_GROUP.
     */
    private final UpdateType groupUpdateType;
    /**
     * An Android string resource id, not text. Callers resolve it through a Context or Resources.
     */
    private final int updateString;
    /**
     * The string resource id for the group context. It equals updateString on every constant
     * except the four invite constants.
     */
    private final int groupUpdateString;

    /**
     * The argument order is plain type, group type, plain string, group string. Swapping two
     * arguments of the same type still compiles, so a mix-up shows only as wrong layout or text.
     */
    UpdateVerb(UpdateType updateType, UpdateType groupUpdateType, int updateString, int groupUpdateString) {
        this.updateType = updateType;
        this.groupUpdateType = groupUpdateType;
        this.updateString = updateString;
        this.groupUpdateString = groupUpdateString;
    }

    /**
     * Returns the stored group resource id. Callers showing the group context use this getter
     * together with getGroupUpdateType.
     */
    public final int getGroupUpdateString() {
        return groupUpdateString;
    }

    public final UpdateType getGroupUpdateType() {
        return groupUpdateType;
    }

    /**
     * Returns the plain-context resource id, which pairs with getUpdateType.
     */
    public final int getUpdateString() {
        return updateString;
    }

    public final UpdateType getUpdateType() {
        return updateType;
    }
}
