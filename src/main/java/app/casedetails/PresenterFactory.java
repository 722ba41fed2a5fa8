/*
 * Dagger factory that builds FeedEntryPresenter instances from an Application supplied by a
 * provider. get reads the provider and delegates to the static create, so the direct path and the
 * injected path construct presenters the same way.
 */
package app.casedetails;

import android.app.Application;

import javax.inject.Provider;

import dagger.internal.Factory;

public final class PresenterFactory implements Factory<FeedEntryPresenter> {
    private final Provider<Application> applicationContextProvider;

    public PresenterFactory(Provider<Application> applicationContextProvider) {
        this.applicationContextProvider = applicationContextProvider;
    }

    public static FeedEntryPresenter create(Application application) {
        return new FeedEntryPresenter(application);
    }

    @Override // javax.inject.Provider
    public FeedEntryPresenter get() {
        // The provider is read on every call and a new presenter is returned each time; no fields
        // are injected here.
        return create(this.applicationContextProvider.get());
    }
}
