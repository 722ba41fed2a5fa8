/*
 * Holds the short user model that Gson fills from API JSON and that Android's Parcel carries
 * between components, on top of the fields NetworkMember reads and writes itself. The connection
 * status stays as the server's text and becomes a ConnectionStatus only when read. As a result, a
 * value the enum does not know still survives parcelling and the string getter. The Parcel
 * constructor and writeToParcel must list the same fields in the same order, base class first;
 * adding a field to one without the other shifts every later read.
 */
package net.fenratix.android.api;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import net.fenratix.android.network.NetworkMember;
import net.fenratix.android.utils.ProguardKeep;

/**
 * The short form of a user that lists, comments, likes and updates carry: name, picture, job title
 * and how the current user is connected to them. {@link User} adds the full profile.
 */
@ProguardKeep
public class BasicUser extends NetworkMember {

    @SerializedName("job_title")
    private String jobTitle;

    @SerializedName("is_member")
    private boolean member;

    private String degree;

    /**
     * Kept as the server string; getConnectionStatus parses it on each call.
     */
    @SerializedName("connection_status")
    private String connectionStatus;

    @SerializedName("temp_avatar")
    private String tempAvatar;

    @SerializedName("site_role")
    private String siteRole;

    @SerializedName("password_set")
    private boolean passwordSet;

    @SerializedName("following")
    private boolean followed;

    /**
     * A new user is typed USER; Gson overwrites the type when the JSON carries one.
     */
    public BasicUser() {
        super();
        setType(Typeable.TargetType.USER);
    }

    /**
     * Reads the member data first, then the fields in the order writeToParcel writes them.
     */
    protected BasicUser(Parcel parcel) {
        super(parcel);
        jobTitle = parcel.readString();
        // Booleans travel as one byte, written as 1 or 0; any nonzero byte reads back as true.
        member = parcel.readByte() != 0;
        degree = parcel.readString();
        connectionStatus = parcel.readString();
        tempAvatar = parcel.readString();
        siteRole = parcel.readString();
        passwordSet = parcel.readByte() != 0;
        followed = parcel.readByte() != 0;
    }

    public String getJobTitle() {
        return jobTitle;
    }

    public void setJobTitle(String jobTitle) {
        this.jobTitle = jobTitle;
    }

    public boolean isMember() {
        return member;
    }

    public void setMember(boolean member) {
        this.member = member;
    }

    public String getDegree() {
        return degree;
    }

    public void setDegree(String degree) {
        this.degree = degree;
    }

    /**
     * Never null: a missing or unknown status reads as NOT_CONNECTED.
     */
    public ConnectionStatus getConnectionStatus() {
        return ConnectionStatus.fromName(connectionStatus);
    }

    public void setConnectionStatus(ConnectionStatus connectionStatus) {
        // The enum is stored through its toString, and getConnectionStatus parses that text back
        // with fromName, so the two must agree; passing null clears the stored text.
        this.connectionStatus = connectionStatus == null ? null : connectionStatus.toString();
    }

    public String getConnectionStatusString() {
        return connectionStatus;
    }

    /**
     * Stored as given, unchecked: an unknown text comes back unchanged from
     * getConnectionStatusString while getConnectionStatus reads it as NOT_CONNECTED.
     */
    public void setConnectionStatusString(String connectionStatus) {
        this.connectionStatus = connectionStatus;
    }

    public String getTempAvatar() {
        return tempAvatar;
    }

    public void setTempAvatar(String tempAvatar) {
        this.tempAvatar = tempAvatar;
    }

    public String getSiteRole() {
        return siteRole;
    }

    public void setSiteRole(String siteRole) {
        this.siteRole = siteRole;
    }

    public boolean isPasswordSet() {
        return passwordSet;
    }

    public void setPasswordSet(boolean passwordSet) {
        this.passwordSet = passwordSet;
    }

    /**
     * Returns the same flag as isPasswordSet.
     */
    public boolean hasPassword() {
        return passwordSet;
    }

    public boolean isFollowed() {
        return followed;
    }

    public void setFollowed(boolean followed) {
        this.followed = followed;
    }

    /**
     * True when the user uploaded a picture of their own, as opposed to a generated avatar.
     */
    public boolean hasImage() {
        return getHasImage();
    }

    /**
     * Gives the same answer as hasImage.
     */
    public boolean hasUploadedImage() {
        return getHasImage();
    }

    /**
     * The picture URL (uploaded image, else avatar) with the size filled in.
     */
    public String getAvatarUrl(ImageUrlSizer sizer) {
        return ImageUrlSizer.applySizeToUrl(getImageOrAvatarUrl(), sizer);
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        // The base fields go first because the Parcel constructor calls super(parcel) before
        // reading any field of its own.
        super.writeToParcel(parcel, flags);
        parcel.writeString(jobTitle);
        parcel.writeByte((byte) (member ? 1 : 0));
        parcel.writeString(degree);
        parcel.writeString(connectionStatus);
        parcel.writeString(tempAvatar);
        parcel.writeString(siteRole);
        parcel.writeByte((byte) (passwordSet ? 1 : 0));
        parcel.writeByte((byte) (followed ? 1 : 0));
    }

    /**
     * Android looks up a Parcelable's creator through a public static field with exactly this
     * name, so it must not be renamed.
     */
    public static final Parcelable.Creator<BasicUser> CREATOR = new Parcelable.Creator<BasicUser>() {
        @Override
        public BasicUser createFromParcel(Parcel source) {
            return new BasicUser(source);
        }

        @Override
        public BasicUser[] newArray(int size) {
            return new BasicUser[size];
        }
    };
}
