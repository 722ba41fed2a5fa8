/*
 * Models a post's default settings: categories, a visibility level and a list of viewers, each of
 * which is a user or a group. Viewers convert into User or Group objects, and value equality runs
 * through the post, its list and each viewer. The enums map JSON strings to constants through
 * their serialized names.
 */
package net.fenratix.android.feed.models

import com.google.gson.annotations.SerializedName
import net.fenratix.android.api.Typeable
import net.fenratix.android.api.User
import net.fenratix.android.orgs.models.Group
import net.fenratix.android.utils.ProguardKeep

@ProguardKeep
class DefaultPost {

    var category: ArrayList<String>? = null
    var visibility: Visibility? = null
    var viewers: ArrayList<Viewer>? = null

    /**
     * One viewer entry, typed as group or user by type.
     */
    @ProguardKeep
    class Viewer {

        var type: ViewerType? = null
        var id: String? = null
        var title: String? = null
        @SerializedName("image_url")
        var imageUrl: String? = null

        /**
         * Builds a User from this viewer's title, id and image, with the type set to USER whatever
         * type holds.
         */
        fun toUser(): User {
            val user = User()
            user.title = title
            user.type = Typeable.TargetType.USER
            user.id = id
            user.imageUrl = imageUrl
            return user

        }

        /**
         * title.orEmpty() passes an empty string when title is null.
         */
        fun toGroup(): Group {
            val group = Group(title.orEmpty(), Typeable.TargetType.GROUP)
            group.id = id
            group.imageUrl = imageUrl
            return group
        }

        /**
         * All four fields must match, with null equal only to null.
         */
        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is DefaultPost.Viewer) return false
            if (type != other.type) return false
            if (id != other.id) return false
            if (title != other.title) return false
            if (imageUrl != other.imageUrl) return false
            return true
        }

        override fun hashCode(): Int {
            // Null fields hash to zero, as equals accepts nulls.
            var result = type?.hashCode() ?: 0
            result = 31 * result + (id?.hashCode() ?: 0)
            result = 31 * result + (title?.hashCode() ?: 0)
            result = 31 * result + (imageUrl?.hashCode() ?: 0)
            return result
        }

        override fun toString(): String {
            return "Viewer(type=$type, id=$id, title=$title, imageUrl=$imageUrl)"
        }

    }

    /**
     * Lists compare element by element in order, so viewers rely on Viewer.equals.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is DefaultPost) return false
        if (category != other.category) return false
        if (visibility != other.visibility) return false
        if (viewers != other.viewers) return false

        return true
    }

    override fun hashCode(): Int {
        // Null fields hash to zero, as equals accepts nulls; two default instances compare
        // equal and hash alike.
        var result = category?.hashCode() ?: 0
        result = 31 * result + (visibility?.hashCode() ?: 0)
        result = 31 * result + (viewers?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String {
        return "DefaultPost(category=$category, visibility=$visibility, viewers=$viewers)"
    }

    /**
     * value is a display label, while the serialized name is the JSON string; for example
     * "colleagues" reads as COLLEAGUES, labelled "My connections".
     */
    @ProguardKeep
    enum class Visibility(val value: String?) {

        @SerializedName("public")
        PUBLIC("All FenraTix members"),
        @SerializedName("private")
        PRIVATE("Only me"),
        @SerializedName("colleagues")
        COLLEAGUES("My connections"),
        @SerializedName("invite")
        INVITE("Invite");


    }

    /**
     * The private value repeats the JSON name of each constant.
     */
    @ProguardKeep
    enum class ViewerType(private val value: String?) {

        @SerializedName("group")
        GROUP("group"),
        @SerializedName("user")
        USER("user");

    }

    @ProguardKeep
    enum class VerificationStatus(private val value: String?) {

        @SerializedName("verified")
        VERIFIED("verified"),
        @SerializedName("unverified")
        UNVERIFIED("unverified"),
        @SerializedName("unconfirmed")
        UNCONFIRMED("unconfirmed");
    }
}
