/*
 * Gson model of a popover sent with a server reply. Fields are filled from the JSON by the
 * SerializedName keys and are only read afterwards, since there are no setters. Missing strings
 * and objects stay null, and a missing show_invite_tools reads as false.
 */
package net.fenratix.android.signup;

import com.google.gson.annotations.SerializedName;
import com.google.gson.internal.LinkedTreeMap;

import net.fenratix.android.api.models.BaseTarget;
import net.fenratix.android.utils.ProguardKeep;

/**
 * A popover the server attaches to a reply: the invite screen's page and share texts, the label of
 * its dismiss button, and the analytics properties to send when it opens or is shared.
 */
@ProguardKeep
public class PopoverInfo {
    // The target the invite is about (its type and id go into the shared links), or null.
    private BaseTarget resource;
    @SerializedName("page_html")
    private String pageHtml;
    @SerializedName("terms_url")
    private String termsUrl;
    @SerializedName("dismiss_label")
    private String dismissLabel;
    @SerializedName("show_invite_tools")
    private boolean showInviteTools;
    @SerializedName("email_invite_subject")
    private String emailInviteSubject;
    @SerializedName("email_invite_text")
    private String emailInviteText;
    @SerializedName("sms_invite_text")
    private String smsInviteText;
    @SerializedName("other_invite_text")
    private String otherInviteText;
    /**
     * Gson's own map type for JSON objects. Numbers inside arrive as Double and strings as String.
     */
    @SerializedName("track_properties")
    private LinkedTreeMap<String, Object> trackProperties;

    public BaseTarget getResource() {
        return resource;
    }

    public String getPageHtml() {
        return pageHtml;
    }

    public String getTermsUrl() {
        return termsUrl;
    }

    public String getDismissLabel() {
        return dismissLabel;
    }

    public boolean isShowInviteTools() {
        return showInviteTools;
    }

    public String getEmailInviteSubject() {
        return emailInviteSubject;
    }

    public String getEmailInviteText() {
        return emailInviteText;
    }

    public String getSmsInviteText() {
        return smsInviteText;
    }

    public String getOtherInviteText() {
        return otherInviteText;
    }

    /**
     * The analytics properties, or null when the server sent none.
     */
    public LinkedTreeMap<String, Object> getTrackProperties() {
        return trackProperties;
    }

    /**
     * Same map as getTrackProperties under a second name.
     */
    public LinkedTreeMap<String, Object> getProperties() {
        return trackProperties;
    }
}
