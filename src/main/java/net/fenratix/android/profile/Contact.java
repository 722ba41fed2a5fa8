/*
 * Holds a profile's contact details as six nullable strings with plain getters and setters. It
 * writes them into an Android Parcel so a Contact can travel in intents or saved state. The Parcel
 * constructor and CREATOR rebuild it by reading the strings back in write order.
 */
package net.fenratix.android.profile;

import android.os.Parcel;
import android.os.Parcelable;

import net.fenratix.android.utils.ProguardKeep;

@ProguardKeep
public class Contact implements Parcelable {
    private String email;
    private String telephone;
    private String website;
    private String phone;
    private String mobile;
    private String fax;

    /**
     * Leaves every field null until it is set.
     */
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
        // Zero because no field holds a file descriptor.
        return 0;
    }

    public void setTelephone(String telephone) {
        this.telephone = telephone;
    }

    public void setWebsite(String website) {
        this.website = website;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getFax() {
        return fax;
    }

    public void setFax(String fax) {
        this.fax = fax;
    }

    /**
     * The write order must match the read order in Contact(Parcel): email, telephone, website,
     * phone, mobile, fax.
     * Null strings round-trip as null.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.email);
        dest.writeString(this.telephone);
        dest.writeString(this.website);
        dest.writeString(this.phone);
        dest.writeString(this.mobile);
        dest.writeString(this.fax);
    }

    /**
     * Reads must match writeToParcel one to one, so a new field has to be added at the same
     * position in both.
     */
    protected Contact(Parcel in) {
        this.email = in.readString();
        this.telephone = in.readString();
        this.website = in.readString();
        this.phone = in.readString();
        this.mobile = in.readString();
        this.fax = in.readString();
    }

    /**
     * Android looks up this static CREATOR field to recreate Contacts from a Parcel, and uses
     * newArray for arrays.
     */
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
