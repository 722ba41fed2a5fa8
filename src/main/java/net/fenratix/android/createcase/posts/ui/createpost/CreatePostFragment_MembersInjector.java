package net.fenratix.android.createcase.posts.ui.createpost;

import dagger.MembersInjector;

import javax.inject.Provider;

import net.fenratix.android.utils.PollEditorBinder;
import net.fenratix.android.utils.SpecialtyCache;

public final class CreatePostFragment_MembersInjector implements MembersInjector<CreatePostFragment> {
  private final Provider<SpecialtyCache> presenterProvider;

  private final Provider<PollEditorBinder> settingsProvider;

  public CreatePostFragment_MembersInjector(Provider<SpecialtyCache> presenterProvider,
      Provider<PollEditorBinder> settingsProvider) {
    this.presenterProvider = presenterProvider;
    this.settingsProvider = settingsProvider;
  }

  public static MembersInjector<CreatePostFragment> create(Provider<SpecialtyCache> presenterProvider,
      Provider<PollEditorBinder> settingsProvider) {
    return new CreatePostFragment_MembersInjector(presenterProvider, settingsProvider);
  }

  @Override
  public void injectMembers(CreatePostFragment instance) {
    injectPresenter(instance, presenterProvider.get());
    injectSettings(instance, settingsProvider.get());
  }


  /**
   * Writes straight to the fragment field, so that field must not be private. The parameter name
   * does not match the field it fills.
   */
  public static void injectPresenter(CreatePostFragment instance, SpecialtyCache presenter) {
    instance.appResources = presenter;
  }

  /**
   * Same pattern as injectPresenter; the injected PollEditorBinder ends up in the fragment's
   * helper field.
   */
  public static void injectSettings(CreatePostFragment instance, PollEditorBinder settings) {
    instance.helper = settings;
  }
}
