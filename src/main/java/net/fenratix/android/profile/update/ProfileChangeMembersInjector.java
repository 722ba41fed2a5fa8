/*
 * Fills the formatter field of a ProfileUpdateFragment with a new SpecialtyCache built from
 * App.getApplication(). injectMembers creates a fresh cache on each call and hands it to the
 * static method, which only assigns the field.
 */
package net.fenratix.android.profile.update;

import dagger.MembersInjector;

import net.fenratix.android.utils.App;
import net.fenratix.android.utils.SpecialtyCache;

/**
 * Members injector for {@link ProfileUpdateFragment}.
 */
public final class ProfileChangeMembersInjector implements MembersInjector<ProfileUpdateFragment> {
  @Override
  public void injectMembers(ProfileUpdateFragment instance) {
    injectProfessionalIdFormatter(instance, new SpecialtyCache(App.getApplication()));
  }

  public static void injectProfessionalIdFormatter(
      ProfileUpdateFragment instance, SpecialtyCache professionalIdFormatter) {
    instance.formatter = professionalIdFormatter;
  }
}
