/*
 * Converts the ApiTargetType variants to and from JSON with Gson. write() turns the runtime
 * variant into a JSON tree and streams that tree out. read() loads the whole object first,
 * requires "type" and "id", and uses "type" to pick the concrete class that Gson binds the object
 * to. Both directions go through one bare Gson instance held by the adapter.
 */
package net.fenratix.android.feed.models

import com.google.gson.Gson
import com.google.gson.JsonObject
import com.google.gson.JsonParseException
import com.google.gson.TypeAdapter
import com.google.gson.stream.JsonReader
import com.google.gson.stream.JsonWriter

class ApiTargetTypeAdapter : TypeAdapter<ApiTargetType>() {
    /**
     * A bare Gson with nothing registered on it; it serialises and binds the concrete variant
     * classes directly.
     */
    private val gson = Gson()

    override fun write(out: JsonWriter, target: ApiTargetType?) {
        // A null target is written as JSON null.
        if (target == null) {
            out.nullValue()
            return
        }

        // There is no else branch, so adding a new variant stops this from compiling until the
        // variant gets a branch here.
        val jsonObject = when (target) {
            is ApiTargetType.PostItem -> gson.toJsonTree(target).asJsonObject
            is ApiTargetType.AdImage -> gson.toJsonTree(target).asJsonObject
            is ApiTargetType.AdCard -> gson.toJsonTree(target).asJsonObject
            is ApiTargetType.AdCase -> gson.toJsonTree(target).asJsonObject
            is ApiTargetType.Group -> gson.toJsonTree(target).asJsonObject
            is ApiTargetType.LearningSeries -> gson.toJsonTree(target).asJsonObject
            is ApiTargetType.LearningModule -> gson.toJsonTree(target).asJsonObject
        }

        gson.getAdapter(JsonObject::class.java).write(out, jsonObject)
    }

    override fun read(reader: JsonReader?): ApiTargetType {
        // The whole object is read into memory first so that "type" can be inspected before a
        // target class is chosen.
        val jsonObject = gson.getAdapter(JsonObject::class.java).read(reader)

        val typeStr = jsonObject.get("type")?.asString ?: throw JsonParseException("Missing 'type' field in Target object")

        // The id is only required to be present; its value is not used here.
        jsonObject.get("id")?.asString ?: throw JsonParseException("Missing 'id' field in Target object")

        // Each type that write() produces is read back by its "type" field; an AdCase, whose type
        // is "ad_card" as well, comes back as an AdCard. Any other type throws.
        return when (typeStr) {
            "case" -> gson.fromJson(jsonObject, ApiTargetType.PostItem::class.java)
            "ad_card" -> gson.fromJson(jsonObject, ApiTargetType.AdCard::class.java)
            "ad_image" -> gson.fromJson(jsonObject, ApiTargetType.AdImage::class.java)
            "group", "institution" -> gson.fromJson(jsonObject, ApiTargetType.Group::class.java)
            "learning_series" -> gson.fromJson(jsonObject, ApiTargetType.LearningSeries::class.java)
            "learning_module" -> gson.fromJson(jsonObject, ApiTargetType.LearningModule::class.java)
            else -> throw IllegalArgumentException("Target type not recognised")
        }
    }
}
