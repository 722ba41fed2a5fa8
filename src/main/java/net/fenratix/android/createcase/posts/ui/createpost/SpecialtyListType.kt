/*
 * Keeps the full List of Specialty type at runtime so Gson can deserialize the list despite
 * erasure.
 */
package net.fenratix.android.createcase.posts.ui.createpost

import com.google.gson.reflect.TypeToken

internal class SpecialtyListType : TypeToken<List<net.fenratix.android.specialties.Specialty>>()
