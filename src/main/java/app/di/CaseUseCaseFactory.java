/*
 * Produces CreateCasePostsPresenter through AppModule.provideCreateCasePostsPresenter from the
 * CaseRepository2 that CaseRepositoryFactory builds, completing the chain from Retrofit to
 * FeedApiService to repository to presenter.
 */
package app.di;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import createcase.loader.CreateCasePostsPresenter;

import net.fenratix.android.cases.CaseRepository2;

public final class CaseUseCaseFactory implements Factory<CreateCasePostsPresenter> {
  private final AppModule module;

  private final Provider<CaseRepository2> caseRepoProvider;

  public CaseUseCaseFactory(AppModule module, Provider<CaseRepository2> caseRepoProvider) {
    this.module = module;
    this.caseRepoProvider = caseRepoProvider;
  }

  @Override
  public CreateCasePostsPresenter get() {
    // Each get() pulls the repository and then calls the module, so with an unscoped binding every
    // request, such as each AppComponent.getCreateCasePostsPresenter call, gets a new presenter.
    return Preconditions.checkNotNull(module.provideCreateCasePostsPresenter(caseRepoProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
  }

  /** Proxies {@link AppModule#provideCreateCasePostsPresenter(CaseRepository2)}.  */
  public static CreateCasePostsPresenter provideCreateCasePostsPresenter(
      AppModule instance, CaseRepository2 caseRepo) {
    return Preconditions.checkNotNull(instance.provideCreateCasePostsPresenter(caseRepo), "Cannot return null from a non-@Nullable @Provides method");
  }
}
