/*
 * Holds the contact form's fields, which the form fills through the setters and which are sent
 * whole to the server. isValid tells the form whether the message can be sent.
 */
package net.fenratix.android.signup;

import android.text.TextUtils;
import android.util.Patterns;

import net.fenratix.android.utils.ProguardKeep;

/**
 * The "contact us" form of a user who is none of the listed professions; sent as it is to the
 * server.
 */
@ProguardKeep
public class ContactMessage {
    private String name;
    private String email;
    private String telephone;
    private String jobTitle;
    private String field;
    private String message;

    /**
     * Every text is filled in and the email looks like an email address; the field is checked by
     * the form itself.
     */
    public boolean isValid() {
        return !TextUtils.isEmpty(name)
                && !TextUtils.isEmpty(email) && Patterns.EMAIL_ADDRESS.matcher(email).matches()
                && !TextUtils.isEmpty(telephone)
                && !TextUtils.isEmpty(jobTitle)
                && !TextUtils.isEmpty(message);
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getTelephone() {
        return telephone;
    }

    public void setTelephone(String telephone) {
        this.telephone = telephone;
    }

    /**
     * Same field as getTelephone and setTelephone under a second name, so writing through either
     * changes both.
     */
    public String getPhone() {
        return telephone;
    }

    public void setPhone(String phone) {
        this.telephone = phone;
    }

    public String getJobTitle() {
        return jobTitle;
    }

    public void setJobTitle(String jobTitle) {
        this.jobTitle = jobTitle;
    }

    public String getField() {
        return field;
    }

    public void setField(String field) {
        this.field = field;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
