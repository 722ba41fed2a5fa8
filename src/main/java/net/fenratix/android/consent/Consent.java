/*
 * Model that Gson writes as the consent JSON with id, patient and representative, while the
 * signature file travels with it in memory only. The id has no setter, so it holds a value only
 * when Gson reads a consent that carries one.
 */
package net.fenratix.android.consent;

import com.google.gson.annotations.SerializedName;

import java.io.File;

import net.fenratix.android.utils.ProguardKeep;

/**
 * A consent given on the device: who it is for, who signs it, and the signature image. The
 * signature file is sent as its own part of the upload, so it is left out of the JSON.
 */
@ProguardKeep
public class Consent {

    /**
     * The patient the case is about; only the name is kept.
     */
    @ProguardKeep
    public static class Patient {
        @SerializedName("name")
        private String name;

        public Patient(String name) {
            this.name = name;
        }

        public String getName() {
            return name;
        }
    }

    @SerializedName("id")
    private String id;

    @SerializedName("patient")
    private Patient patient;

    @SerializedName("representative")
    private Representative representative;

    /**
     * transient keeps Gson from writing or reading this field, so a consent rebuilt from JSON has
     * no file until setSignatureFile is called.
     */
    private transient File signatureFile;

    /**
     * The id stays null for a consent built on the device this way.
     */
    public Consent(Patient patient, Representative representative) {
        this.patient = patient;
        this.representative = representative;
    }

    public String getId() {
        return id;
    }

    public Patient getPatient() {
        return patient;
    }

    /**
     * Null when the patient signs for themselves.
     */
    public Representative getRepresentative() {
        return representative;
    }

    public File getSignatureFile() {
        return signatureFile;
    }

    public void setSignatureFile(File signatureFile) {
        this.signatureFile = signatureFile;
    }
}
