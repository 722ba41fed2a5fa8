/*
 * Hooks ApiTargetTypeAdapter into Gson: the factory answers only when the requested raw class is
 * exactly ApiTargetType and returns null otherwise, so Gson moves on to its other factories.
 */
package net.fenratix.android.api.converters

import com.google.gson.Gson
import com.google.gson.TypeAdapter
import com.google.gson.TypeAdapterFactory
import com.google.gson.reflect.TypeToken
import net.fenratix.android.feed.models.ApiTargetType
import net.fenratix.android.feed.models.ApiTargetTypeAdapter

class ApiTargetTypeAdapterFactory : TypeAdapterFactory {
    override fun <T> create(gson: Gson, type: TypeToken<T>): TypeAdapter<T>? {
        return if (type.rawType != ApiTargetType::class.java) null else (ApiTargetTypeAdapter() as TypeAdapter<T>?)
    }
}
