/*
 * Fills a CreatePostFragment's two dependency fields from two providers: injectMembers asks each
 * provider for a value and hands it to the matching static setter, which assigns the fragment
 * field directly. The static create factory only wraps the constructor, and the static setters can
 * also be called on their own with ready instances.
 */
package net.fenratix.android.createcase.posts.ui.createpost;

import dagger.MembersInjector;

import javax.inject.Provider;

import net.fenratix.android.utils.PollEditorBinder;
import net.fenratix.android.utils.SpecialtyCache;

public final class CreatePostFragment_MembersInjector implements MembersInjector<CreatePostFragment> {
  private final Provider<SpecialtyCache> appResourcesProvider;

  private final Provider<PollEditorBinder> helperProvider;

  public CreatePostFragment_MembersInjector(Provider<SpecialtyCache> appResourcesProvider,
      Provider<PollEditorBinder> helperProvider) {
    this.appResourcesProvider = appResourcesProvider;
    this.helperProvider = helperProvider;
  }

  public static MembersInjector<CreatePostFragment> create(Provider<SpecialtyCache> appResourcesProvider,
      Provider<PollEditorBinder> helperProvider) {
    return new CreatePostFragment_MembersInjector(appResourcesProvider, helperProvider);
  }

  @Override
  public void injectMembers(CreatePostFragment instance) {
    // Each injectMembers call asks both providers for a value again, in a fixed order: app
    // resources first, then the helper.
    injectAppResources(instance, appResourcesProvider.get());
    injectHelper(instance, helperProvider.get());
  }


  /**
   * Writes straight to the fragment field, so that field must not be private.
   */
  public static void injectAppResources(CreatePostFragment instance, SpecialtyCache appResources) {
    instance.appResources = appResources;
  }

  /**
   * Same pattern as injectAppResources; the injected PollEditorBinder ends up in the fragment's
   * helper field.
   */
  public static void injectHelper(CreatePostFragment instance, PollEditorBinder helper) {
    instance.helper = helper;
  }
}
