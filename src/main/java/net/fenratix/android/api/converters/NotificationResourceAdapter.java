/*
 * Turns a notification JSON object into a NotificationResource. Its BaseTarget comes from a nested
 * "target" object when that object has an id, and otherwise from the top-level type, id and title.
 * The search_for and screen_reason values fill the query and the reason.
 */
package net.fenratix.android.api.converters;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;

import net.fenratix.android.api.TargetTypeKt;
import net.fenratix.android.api.models.BaseTarget;
import net.fenratix.android.notifications.models.NotificationResource;

class NotificationResourceAdapter
    implements JsonSerializer<NotificationResource>, JsonDeserializer<NotificationResource> {

  @Override
  public NotificationResource deserialize(JsonElement json, Type typeOfT,
      JsonDeserializationContext context) throws JsonParseException {
    JsonObject jsonObject = json.getAsJsonObject();
    NotificationResource result = new NotificationResource();

    // getAsJsonObject throws if "target" exists and is not null but is not an object.
    final JsonElement targetElement = jsonObject.get("target");
    final JsonObject targetJSON = targetElement != null && !targetElement.isJsonNull()
        ? targetElement.getAsJsonObject() : null;
    // The target is always attached, even when neither branch below sets a field, so callers get
    // an empty BaseTarget rather than null.
    final BaseTarget target = new BaseTarget();
    // A nested target needs an id to be used. For example, {"type":"case","id":"7"} with no target
    // takes the else branch, which sets the type from "case" and the id to "7".
    if (targetJSON != null && targetJSON.get("id") != null) {
      target.setType(TargetTypeKt.toTargetType(targetJSON.get("type").getAsString()));
      target.setId(targetJSON.get("id").getAsString());
      // Title is optional in both shapes and stays unset when it is absent.
      if (targetJSON.get("title") != null) {
        target.setTitle(targetJSON.get("title").getAsString());
      }
    } else if (jsonObject.get("type") != null && jsonObject.get("id") != null) {
      target.setType(TargetTypeKt.toTargetType(jsonObject.get("type").getAsString()));
      target.setId(jsonObject.get("id").getAsString());
      if (jsonObject.get("title") != null) {
        target.setTitle(jsonObject.get("title").getAsString());
      }
    }
    // getAsJsonPrimitive returns null for a missing key, which skips the setter, but it casts the
    // value, so a non-primitive value or a JSON null under this key throws a ClassCastException.
    final JsonPrimitive searchForVal = jsonObject.getAsJsonPrimitive("search_for");
    if (searchForVal != null) {
      result.setSearchQuery(searchForVal.getAsString());
    }
    final JsonPrimitive screenReasonVal = jsonObject.getAsJsonPrimitive("screen_reason");
    if (screenReasonVal != null) {
      result.setReason(screenReasonVal.getAsString());
    }
    result.setTarget(target);
    return result;
  }

  @Override
  public JsonElement serialize(NotificationResource src, Type typeOfSrc,
      JsonSerializationContext context) {
    return null;
  }
}
