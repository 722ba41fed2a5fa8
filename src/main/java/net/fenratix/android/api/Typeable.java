/*
 * Declares objects that report their TargetType and extends Identifiable. TargetType maps JSON
 * values to constants through Gson's SerializedName. serverName and pluralName are separate
 * strings that only the two-argument constructor sets.
 */
package net.fenratix.android.api;

import androidx.annotation.NonNull;

import com.google.gson.annotations.SerializedName;

import net.fenratix.android.utils.ProguardKeep;

/**
 * Represents something that has a type, i.e. knows what type of object it is
 */
public interface Typeable extends Identifiable {
    @NonNull
    TargetType getType();

    @ProguardKeep
    enum TargetType {
        /**
         * LEARNING_SERIES, LEARNING_MODULE and UNKNOWN use the empty constructor, so their
         * serverName and pluralName stay null.
         */
        @SerializedName("learning_series")
        LEARNING_SERIES,
        @SerializedName("learning_module")
        LEARNING_MODULE,
        @SerializedName("case")
        CASE("case", "cases"),
        /**
         * The JSON value ad_card differs from the serverName ad_case, so the serialized form and
         * getServerName do not agree for this constant.
         */
        @SerializedName("ad_card")
        AD_CASE("ad_case", "ad_cases"),
        @SerializedName("ad_image")
        AD_IMAGE("ad_image", "ad_images"),
        @SerializedName("user")
        USER("user", "users"),
        @SerializedName("group")
        GROUP("group", "groups"),
        @SerializedName("institution")
        INSTITUTION("institution", "institutions"),
        @SerializedName("join_request")
        JOIN_REQUEST("join_request", "join_requests"),
        @SerializedName("pinned_message")
        PINNED_MESSAGE("pinned_message", "pinned_messages"),
        @SerializedName("sub_header")
        SUB_HEADER("sub_header", "sub_headers"),
        @SerializedName("unknown")
        UNKNOWN;

        private String serverName;

        private String pluralName;

        TargetType() {

        }

        TargetType(String serverName, String pluralName) {
            this.serverName = serverName;
            this.pluralName = pluralName;
        }

        public String getServerName() {
            return serverName;
        }

        public String getPluralName() {
            return pluralName;
        }

        @NonNull
        @Override
        public String toString() {
            // Constants without a serverName print as an empty string, so toString never returns
            // null.
            return serverName == null ? "" : serverName;
        }
    }
}
