package net.fenratix.android.profile;

import android.os.Parcel;
import android.os.Parcelable;

import net.fenratix.android.utils.ProguardKeep;

/**
 * Kept by name through shrinking, since its fields are filled by name when parsed.
 */
@ProguardKeep
public class Contact implements Parcelable {
    private String email;
    private String telephone;
    private String website;

    public Contact(){}

    public String getEmail() {
        return email;
    }

    public String getTelephone() {
        return telephone;
    }

    public String getWebsite() {
        return website;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public void setTelephone(String telephone) {
        this.telephone = telephone;
    }

    public void setWebsite(String website) {
        this.website = website;
    }

    /**
     * The write order must match the read order in Contact(Parcel): email, telephone, website.
     * Null strings round-trip as null.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.email);
        dest.writeString(this.telephone);
        dest.writeString(this.website);
    }

    /**
     * Reads fields in the same order writeToParcel writes them.
     */
    protected Contact(Parcel in) {
        this.email = in.readString();
        this.telephone = in.readString();
        this.website = in.readString();
    }

    public static final Creator<Contact> CREATOR = new Creator<Contact>() {
        @Override
        public Contact createFromParcel(Parcel source) {
            return new Contact(source);
        }

        @Override
        public Contact[] newArray(int size) {
            return new Contact[size];
        }
    };
}
