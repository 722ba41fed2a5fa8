/*
 * Gson type token for the specialty list in the tag picker's JSON result.
 */
package net.fenratix.android.createcase.full;

import com.google.gson.reflect.TypeToken;

import java.util.List;

import net.fenratix.android.specialties.Specialty;

public final class SpecialtyTagListToken extends TypeToken<List<? extends Specialty>> {
    SpecialtyTagListToken() {
    }
}
