/*
 * Gson type token for the specialty list that updateTagsView copies through JSON.
 */
package net.fenratix.android.createcase.full;

import com.google.gson.reflect.TypeToken;

import java.util.List;

import net.fenratix.android.specialties.Specialty;

public final class SpecialtySignupListToken extends TypeToken<List<? extends Specialty>> {
    SpecialtySignupListToken() {
    }
}
