/*
 * Describes where a notification leads: a screen name and a target, plus an optional search query,
 * reason and pointer. The main constructor parses resourceJson with Gson into another
 * NotificationResource and copies its target, query and pointer. An explicit reason argument wins
 * over the parsed one, and unknown screen names are logged but still kept. The class is
 * Parcelable, writing and reading its six fields in the same order, and exposes the target's id
 * and type through Typeable.
 */
package net.fenratix.android.notifications.models;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;

import java.util.Arrays;
import java.util.List;

import net.fenratix.android.api.BaseRepository;
import net.fenratix.android.api.BasicUser;
import net.fenratix.android.api.Typeable;
import net.fenratix.android.api.models.BaseTarget;
import net.fenratix.android.utils.Logger;
import net.fenratix.android.utils.ProguardKeep;

import popover.PopoverItem;

@ProguardKeep
public class NotificationResource implements PopoverItem, Typeable, Parcelable {
    /**
     * Screen names that the constructor checks against SCREENS.
     */
    public final static String SCREEN_USER = "user";
    public final static String SCREEN_RESOURCE = "resource";
    public final static String SCREEN_REPORT_PROBLEM = "report_problem";
    public final static String SCREEN_EDIT_CASE = "edit_case";
    public final static String SCREEN_CREATE_CASE = "create_case";
    public final static String SCREEN_QUICK_CREATE_CASE = "quick_create_case";
    public final static String SCREEN_GROUP = "group";
    public final static String SCREEN_INSTITUTION = "institution";
    public final static String SCREEN_MY_CASES = "my_cases";
    public final static String SCREEN_SEARCH_CASES = "search_cases";
    public final static String SCREEN_CASES_DRAFTS = "cases_my_drafts";
    public final static String SCREEN_CASES_FOLLOW = "cases_follow";
    public final static String SCREEN_NETWORK_FOLLOWING = "network_following";
    public final static String SCREEN_NETWORK_FOLLOWERS = "network_followers";
    public final static String SCREEN_NETWORK_MEMBERS = "network_members_in_your_field";
    public final static String SCREEN_NETWORK_REQUESTS = "network_requests";
    public final static String SCREEN_NETWORK_COLLEAGUES = "network_colleagues";
    public final static String SCREEN_GROUPS = "groups";
    public final static String SCREEN_INSTITUTIONS = "institutions";
    public final static String SCREEN_GROUPS_SEARCH = "search_groups";
    public final static String SCREEN_INSTITUTIONS_SEARCH = "search_institutions";
    public final static String SCREEN_SEARCH_NETWORK = "search_network";
    public final static String SCREEN_DISCUSSION = "discussion";
    public final static String SCREEN_INVITE = "invite";
    public final static String SCREEN_VERIFICATION_DIALOG = "verification_dialog";
    public final static String SCREEN_SETTINGS = "settings";
    public final static String SCREEN_NOTIFICATION_SETTINGS = "settings_notification";
    public final static String SCREEN_CHAT = "chat";
    public final static String SCREEN_WEB_PAGE = "web_page";
    /**
     * Rebuilds instances through the Parcel constructor.
     */
    public static final Parcelable.Creator<NotificationResource> CREATOR = new Parcelable.Creator<NotificationResource>() {
        @Override
        public NotificationResource createFromParcel(Parcel source) {
            return new NotificationResource(source);
        }

        @Override
        public NotificationResource[] newArray(int size) {
            return new NotificationResource[size];
        }
    };
    /**
     * Only names in this list pass the constructor's check without an error being logged.
     * SCREEN_WEB_PAGE is not among them. The repeated SCREEN_INVITE does not change the result of
     * contains.
     */
    private static final List<String> SCREENS = Arrays.asList(
            SCREEN_USER,
            SCREEN_RESOURCE,
            SCREEN_REPORT_PROBLEM,
            SCREEN_EDIT_CASE,
            SCREEN_INVITE,
            SCREEN_INVITE,
            SCREEN_CREATE_CASE,
            SCREEN_QUICK_CREATE_CASE,
            SCREEN_INSTITUTION,
            SCREEN_GROUP,
            SCREEN_MY_CASES,
            SCREEN_GROUPS,
            SCREEN_INSTITUTIONS,
            SCREEN_SEARCH_CASES,
            SCREEN_SEARCH_NETWORK,
            SCREEN_DISCUSSION,
            SCREEN_CASES_DRAFTS,
            SCREEN_CASES_FOLLOW,
            SCREEN_NETWORK_FOLLOWING,
            SCREEN_NETWORK_MEMBERS,
            SCREEN_NETWORK_REQUESTS,
            SCREEN_NETWORK_COLLEAGUES,
            SCREEN_NETWORK_FOLLOWERS,
            SCREEN_INSTITUTIONS_SEARCH,
            SCREEN_GROUPS_SEARCH,
            SCREEN_VERIFICATION_DIALOG,
            SCREEN_SETTINGS,
            SCREEN_NOTIFICATION_SETTINGS,
            SCREEN_CHAT
    );
    /**
     * The main constructor always sets this. After the no-argument constructor it stays null until
     * setTarget is called, and getId, getType, getTargetLabel and getTargetJson depend on it.
     */
    private BaseTarget target;
    private String screen;
    /**
     * The raw JSON is kept, and getBasicUser parses it again as a BasicUser.
     */
    private String resourceJson;
    private String searchQuery;
    private String reason;
    /**
     * The part of the target's screen to open, such as "about" or "cases"; null opens its start.
     */
    private String pointer;

    public NotificationResource(String screen, String resourceJson, String reason) {
        this.screen = screen;

        // A null or empty screen skips the check. An unknown screen is logged but still stored,
        // not rejected.
        if (!TextUtils.isEmpty(screen) && !SCREENS.contains(screen)) {
            final String message = "Unhandled screen type: " + screen;
            Logger.logError(message, new Exception(message));
        }

        this.resourceJson = resourceJson;
        // With no JSON, the target is an empty BaseTarget and the query, pointer and reason stay
        // null. The reason argument is not stored in this branch.
        if (TextUtils.isEmpty(resourceJson)) {
            target = new BaseTarget();
        } else {
            // Malformed JSON throws JsonSyntaxException out of the constructor. For example, JSON
            // with "pointer":"about" and a reason argument of "x" yields pointer "about" and
            // reason "x".
            final NotificationResource notificationResource = BaseRepository.getGson2().<NotificationResource>fromJson(resourceJson, new TypeToken<NotificationResource>() {
            }.getType());
            target = notificationResource.getTarget();
            searchQuery = notificationResource.getSearchQuery();
            pointer = notificationResource.getPointer();
            if (reason != null) {
                this.reason = reason;
            } else {
                this.reason = notificationResource.getReason();
            }
        }
    }

    /**
     * Fields are read in the same order that writeToParcel writes them, and the two must change
     * together.
     */
    protected NotificationResource(Parcel in) {
        this.target = in.readParcelable(BaseTarget.class.getClassLoader());
        this.screen = in.readString();
        this.resourceJson = in.readString();
        this.searchQuery = in.readString();
        this.reason = in.readString();
        this.pointer = in.readString();
    }

    public NotificationResource() {
    }

    /**
     * Returns null when resourceJson is malformed, and Gson also returns null for a null string.
     */
    public BasicUser getBasicUser() {
        try {
            return BaseRepository.getGson2().fromJson(resourceJson, BasicUser.class);
        } catch (JsonSyntaxException e) {
            return null;
        }
    }

    public String getTargetLabel() {
        return target.getTitle();
    }

    public String getScreen() {
        return screen;
    }

    public String getReason() {
        return reason;
    }

    @Override
    public int describeContents() {
        return 0;
    }


    public String getSearchQuery() {
        return searchQuery;
    }

    public String getPointer() {
        return pointer;
    }

    /**
     * The target as JSON, for screens that are handed it as an extra.
     */
    public String getTargetJson() {
        // Serializes the current target, including any object set through setTarget.
        return BaseRepository.getGson2().toJson(target);
    }

    public BaseTarget getTarget() {
        return target;
    }

    public void setReason(String reason) {
        this.reason = reason;
    }


    @Override
    public String getId() {
        return target.getId();
    }

    @Override
    public TargetType getType() {
        return target.getType();
    }

    public void setSearchQuery(String searchQuery) {
        this.searchQuery = searchQuery;
    }

    public void setTarget(BaseTarget target) {
        this.target = target;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This order must match the Parcel constructor's reads.
        dest.writeParcelable(this.target, flags);
        dest.writeString(this.screen);
        dest.writeString(this.resourceJson);
        dest.writeString(this.searchQuery);
        dest.writeString(this.reason);
        dest.writeString(this.pointer);
    }
}
