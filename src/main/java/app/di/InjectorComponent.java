package app.di;

import accreditation.AccreditationOthersGuidanceInjector;
import analytics.AnalyticsBridge;
import auth.AuthApi;
import app.casedetails.FeedEntryPresenter;
import casedetails.PresenterFactory;
import app.casedetails.PresenterMembersInjector;
import caselist.CreateCaseListInjector;
import createcase.list.CreateCaseListPresenter;
import common.CommonFragment;
import common.CommonFragmentMembersInjector;
import app.connections.ConnectionsFragment;
import app.connections.PostsPresenterInjector;
import createcase.loader.CreateCaseOptionsFragInjector;
import createcase.loader.CreateCasePostsPresenter;
import createcase.loader.CreatePostActivityInjector;
import feed.FeedRepository;
import groupdetails.GroupDetailsActivityInjector;
import groupsfeed.MyGroupsFeedInjector;
import http.HttpClient;
import app.network.interceptors.TokenRefreshInterceptor;
import app.network.follows.NetworkFragment;
import app.network.follows.NetworkFragmentMembersInjector;
import pollview.EditablePollViewInjector;
import start.StartActivityInjector;

import com.google.errorprone.annotations.CanIgnoreReturnValue;

import dagger.internal.DoubleCheck;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import net.fenratix.android.RootNavigationActivity;
import net.fenratix.android.RootNavigationActivityInjector;
import net.fenratix.android.api.FeedApiService;
import net.fenratix.android.cases.CaseRepository2;
import net.fenratix.android.createcase.list.CreateCaseListActivity;
import net.fenratix.android.createcase.posts.CreateCaseOptionsFrag;
import net.fenratix.android.createcase.posts.CreatePostActivity;
import net.fenratix.android.createcase.posts.ui.createpost.CreatePostFragment;
import net.fenratix.android.createcase.posts.ui.createpost.CreatePostFragment_MembersInjector;
import net.fenratix.android.createcase.settings.AccreditationOthersGuidanceActivity;
import net.fenratix.android.createcase.view.EditablePollView;
import net.fenratix.android.feed.cases.main.MainFeedFrag;
import net.fenratix.android.feed.cases.main.MainFeedFragmentInjector;
import net.fenratix.android.global.FeatureFlagsStore;
import net.fenratix.android.launch.verification.start.StartActivity;
import net.fenratix.android.options.OptionsActivity;
import net.fenratix.android.options.OptionsActivityMembersInjector;
import net.fenratix.android.orgs.details.GroupDetailsActivity;
import net.fenratix.android.orgs.feed.myorgs.MyGroupsFeedFrag;
import net.fenratix.android.profile.ProfileFrag;
import net.fenratix.android.profile.ProfileFrag_MembersInjector;
import net.fenratix.android.profile.update.ProfileChangeMembersInjector;
import net.fenratix.android.profile.update.ProfileUpdateFragment;
import net.fenratix.android.signup.CompleteYourProfileFrag;
import net.fenratix.android.signup.ServiceMembersInjector;
import net.fenratix.android.signup.SignupActivity;
import net.fenratix.android.signup.SignupActivityMembersInjector;
import net.fenratix.android.utils.ActivityPostState;
import net.fenratix.android.utils.PollEditorBinder;
import net.fenratix.android.utils.SpecialtyCache;

import yl.z_2;

public final class InjectorComponent implements AppComponent {
    private Provider<z_2.b_2> restBuilderProvider;
    private Provider<HttpClient.Builder> httpClientBuilderProvider;
    private Provider<HttpClient> httpClientProvider;
    private Provider<z_2> restClientProvider;
    private Provider<AuthApi> authApiProvider;
    private Provider<TokenRefreshInterceptor> tokenRefreshInterceptorProvider;
    private Provider<HttpClient> authorizedHttpClientProvider;
    private Provider<z_2> authorizedRestClientProvider;
    private Provider<FeedApiService> feedApiServiceProvider;
    private Provider<CaseRepository2> caseRepository2Provider;
    private Provider<SpecialtyCache> specialtyCacheProvider;
    private Provider<AnalyticsBridge> analyticsBridgeProvider;
    private Provider<PollEditorBinder> pollEditorBinderProvider;
    private Provider<FeatureFlagsStore> featureFlagsStoreProvider;
    private Provider<FeedRepository> feedRepositoryProvider;
    private final AppModule appModule;

    /**
     * Members are injected after construction, so the presenter's constructor cannot see these two
     * values yet.
     */
    @CanIgnoreReturnValue
    private FeedEntryPresenter injectFeedEntryPresenter(FeedEntryPresenter presenter) {
        PresenterMembersInjector.injectFeatureFlagsStore(presenter, featureFlagsStoreProvider.get());
        PresenterMembersInjector.injectFeedRepository(presenter, feedRepositoryProvider.get());
        return presenter;
    }

    @CanIgnoreReturnValue
    private CompleteYourProfileFrag injectCompleteYourProfileFrag(CompleteYourProfileFrag frag) {
        ServiceMembersInjector.injectPollEditorBinder(frag, pollEditorBinderProvider.get());
        ServiceMembersInjector.injectFeatureFlagsStore(frag, featureFlagsStoreProvider.get());
        return frag;
    }

    @CanIgnoreReturnValue
    private ConnectionsFragment injectConnectionsFragment(ConnectionsFragment fragment) {
        // The dependency comes straight from the module on each injection, not from a cached
        // provider, so two fragments can receive different instances.
        PostsPresenterInjector.injectConnectionsDependency(fragment,
                AppModule_ProvideConnectionsDependencyFactory.provideConnectionsDependency(appModule));
        return fragment;
    }

    @CanIgnoreReturnValue
    private CreateCaseListActivity injectCreateCaseListActivity(CreateCaseListActivity activity) {
        CreateCaseListInjector.injectFeatureFlagsStore(activity, featureFlagsStoreProvider.get());
        CreateCaseListInjector.injectSpecialtyCache(activity, specialtyCacheProvider.get());
        CreateCaseListInjector.injectPollEditorBinder(activity, pollEditorBinderProvider.get());
        CreateCaseListInjector.injectAnalyticsBridge(activity, analyticsBridgeProvider.get());
        return activity;
    }

    @CanIgnoreReturnValue
    private CreateCaseOptionsFrag injectCreateCaseOptionsFrag(CreateCaseOptionsFrag frag) {
        CreateCaseOptionsFragInjector.injectFeatureFlagsStore(frag, featureFlagsStoreProvider.get());
        CreateCaseOptionsFragInjector.injectSpecialtyCache(frag, specialtyCacheProvider.get());
        CreateCaseOptionsFragInjector.injectPollEditorBinder(frag, pollEditorBinderProvider.get());
        CreateCaseOptionsFragInjector.injectAnalyticsBridge(frag, analyticsBridgeProvider.get());
        return frag;
    }

    @CanIgnoreReturnValue
    private CommonFragment injectCommonFragment(CommonFragment fragment) {
        CommonFragmentMembersInjector.injectAnalyticsBridge(fragment, analyticsBridgeProvider.get());
        CommonFragmentMembersInjector.injectFeatureFlagsStore(fragment, featureFlagsStoreProvider.get());
        CommonFragmentMembersInjector.injectSpecialtyCache(fragment, specialtyCacheProvider.get());
        CommonFragmentMembersInjector.injectPollEditorBinder(fragment, pollEditorBinderProvider.get());
        return fragment;
    }

    @CanIgnoreReturnValue
    private CreatePostActivity injectCreatePostActivity(CreatePostActivity activity) {
        CreatePostActivityInjector.injectCaseRepository(activity, caseRepository2Provider.get());
        // This module call runs on every injection, unlike the scoped providers around it.
        CreatePostActivityInjector.injectCreatePostDependency(activity,
                AppModule_ProvideCreatePostDependencyFactory.provideCreatePostDependency(appModule));
        CreatePostActivityInjector.injectSpecialtyCache(activity, specialtyCacheProvider.get());
        return activity;
    }

    @CanIgnoreReturnValue
    private CreatePostFragment injectCreatePostFragment(CreatePostFragment fragment) {
        // Each injected fragment gets its own ActivityPostState, while the poll binder is the
        // shared scoped one.
        CreatePostFragment_MembersInjector.injectActivityPostState(fragment, activityPostState());
        CreatePostFragment_MembersInjector.injectPollEditorBinder(fragment, pollEditorBinderProvider.get());
        return fragment;
    }

    @CanIgnoreReturnValue
    private EditablePollView injectEditablePollView(EditablePollView view) {
        EditablePollViewInjector.injectPollEditorBinder(view, pollEditorBinderProvider.get());
        return view;
    }

    @CanIgnoreReturnValue
    private GroupDetailsActivity injectGroupDetailsActivity(GroupDetailsActivity activity) {
        GroupDetailsActivityInjector.injectAnalyticsBridge(activity, analyticsBridgeProvider.get());
        GroupDetailsActivityInjector.injectSpecialtyCache(activity, specialtyCacheProvider.get());
        GroupDetailsActivityInjector.injectPollEditorBinder(activity, pollEditorBinderProvider.get());
        return activity;
    }

    @CanIgnoreReturnValue
    private MainFeedFrag injectMainFeedFrag(MainFeedFrag frag) {
        MainFeedFragmentInjector.injectFeatureFlagsStore(frag, featureFlagsStoreProvider.get());
        MainFeedFragmentInjector.injectSpecialtyCache(frag, specialtyCacheProvider.get());
        MainFeedFragmentInjector.injectFeedRepository(frag, feedRepositoryProvider.get());
        return frag;
    }

    @CanIgnoreReturnValue
    private MyGroupsFeedFrag injectMyGroupsFeedFrag(MyGroupsFeedFrag frag) {
        MyGroupsFeedInjector.injectAnalyticsBridge(frag, analyticsBridgeProvider.get());
        MyGroupsFeedInjector.injectSpecialtyCache(frag, specialtyCacheProvider.get());
        MyGroupsFeedInjector.injectPollEditorBinder(frag, pollEditorBinderProvider.get());
        return frag;
    }

    @CanIgnoreReturnValue
    private NetworkFragment injectNetworkFragment(NetworkFragment fragment) {
        NetworkFragmentMembersInjector.injectFeatureFlagsStore(fragment, featureFlagsStoreProvider.get());
        return fragment;
    }

    @CanIgnoreReturnValue
    private OptionsActivity injectOptionsActivity(OptionsActivity activity) {
        OptionsActivityMembersInjector.injectFeatureFlagsStore(activity, featureFlagsStoreProvider.get());
        return activity;
    }

    @CanIgnoreReturnValue
    private ProfileFrag injectProfileFrag(ProfileFrag frag) {
        ProfileFrag_MembersInjector.injectFeatureFlagsStore(frag, featureFlagsStoreProvider.get());
        ProfileFrag_MembersInjector.injectCaseRepository(frag, caseRepository2Provider.get());
        return frag;
    }

    @CanIgnoreReturnValue
    private ProfileUpdateFragment injectProfileUpdateFragment(ProfileUpdateFragment fragment) {
        ProfileChangeMembersInjector.injectPollEditorBinder(fragment, pollEditorBinderProvider.get());
        return fragment;
    }

    @CanIgnoreReturnValue
    private RootNavigationActivity injectRootNavigationActivity(RootNavigationActivity activity) {
        RootNavigationActivityInjector.injectAnalyticsBridge(activity, analyticsBridgeProvider.get());
        RootNavigationActivityInjector.injectSpecialtyCache(activity, specialtyCacheProvider.get());
        RootNavigationActivityInjector.injectPollEditorBinder(activity, pollEditorBinderProvider.get());
        return activity;
    }

    @CanIgnoreReturnValue
    private SignupActivity injectSignupActivity(SignupActivity activity) {
        SignupActivityMembersInjector.injectFeatureFlagsStore(activity, featureFlagsStoreProvider.get());
        return activity;
    }

    @CanIgnoreReturnValue
    private StartActivity injectStartActivity(StartActivity activity) {
        StartActivityInjector.injectFeatureFlagsStore(activity, featureFlagsStoreProvider.get());
        return activity;
    }

    public static Builder builder() {
        return new Builder();
    }

    private ActivityPostState activityPostState() {
        // Not scoped: each call wraps the shared feature flags store in a new ActivityPostState.
        return new ActivityPostState(featureFlagsStoreProvider.get());
    }

    // Builds the provider graph: base clients first, then the authorized clients that depend on them.
    private void initialize(AppModule appModule) {
        // Every provider is wrapped in DoubleCheck, so each binding is created at most once per
        // component and every later get() returns that same instance. Order matters here: a
        // factory keeps the provider fields it is handed when create() runs. A field must
        // therefore be set before any line that passes it on, or the factory would hold null.
        restBuilderProvider = DoubleCheck.provider(AppModule_ProvideRestBuilderFactory.create(appModule));
        httpClientBuilderProvider = DoubleCheck.provider(AppModule_ProvideHttpClientBuilderFactory.create(appModule));
        httpClientProvider = DoubleCheck.provider(
                AppModule_ProvideHttpClientFactory.create(appModule, httpClientBuilderProvider));
        restClientProvider = DoubleCheck.provider(
                AppModule_ProvideRestClientFactory.create(appModule, restBuilderProvider, httpClientProvider));
        // The auth API is built on the plain rest client, not the authorized one, so it does not
        // depend on the token refresh interceptor that is built from it next.
        authApiProvider = DoubleCheck.provider(AppModule_ProvideAuthApiFactory.create(appModule, restClientProvider));
        tokenRefreshInterceptorProvider = DoubleCheck.provider(
                AppModule_ProvideTokenRefreshInterceptorFactory.create(appModule, authApiProvider));
        // The authorized client uses the same scoped HttpClient.Builder instance as the plain
        // client, with the refresh interceptor added.
        authorizedHttpClientProvider = DoubleCheck.provider(AppModule_ProvideAuthorizedHttpClientFactory.create(
                appModule, httpClientBuilderProvider, tokenRefreshInterceptorProvider));
        // This shares the scoped rest builder with the plain rest client; only the HTTP client
        // underneath differs.
        authorizedRestClientProvider = DoubleCheck.provider(AppModule_ProvideAuthorizedRestClientFactory.create(
                appModule, restBuilderProvider, authorizedHttpClientProvider));
        // Feed API calls go through the authorized client. Both repositories below receive this
        // one scoped service instance.
        feedApiServiceProvider = DoubleCheck.provider(
                AppModule_ProvideFeedApiServiceFactory.create(appModule, authorizedRestClientProvider));
        caseRepository2Provider = DoubleCheck.provider(
                AppModule_ProvideCaseRepositoryFactory.create(appModule, feedApiServiceProvider));
        // These four take only the module, so they can sit anywhere after it without breaking the
        // chain above.
        specialtyCacheProvider = DoubleCheck.provider(AppModule_ProvideSpecialtyCacheFactory.create(appModule));
        analyticsBridgeProvider = DoubleCheck.provider(AppModule_ProvideAnalyticsBridgeFactory.create(appModule));
        pollEditorBinderProvider = DoubleCheck.provider(AppModule_ProvidePollEditorBinderFactory.create(appModule));
        featureFlagsStoreProvider = DoubleCheck.provider(AppModule_ProvideFeatureFlagsStoreFactory.create(appModule));
        feedRepositoryProvider = DoubleCheck.provider(
                AppModule_ProvideFeedRepositoryFactory.create(appModule, feedApiServiceProvider));
    }

    @CanIgnoreReturnValue
    private AccreditationOthersGuidanceActivity injectAccreditationOthersGuidanceActivity(
            AccreditationOthersGuidanceActivity activity) {
        AccreditationOthersGuidanceInjector.injectAnalyticsBridge(activity, analyticsBridgeProvider.get());
        AccreditationOthersGuidanceInjector.injectSpecialtyCache(activity, specialtyCacheProvider.get());
        AccreditationOthersGuidanceInjector.injectPollEditorBinder(activity, pollEditorBinderProvider.get());
        return activity;
    }

    /**
     * Each overload only forwards to its private helper. Members arrive in the order the helper
     * lists them.
     */
    @Override
    public void inject(CompleteYourProfileFrag target) {
        injectCompleteYourProfileFrag(target);
    }

    @Override
    public void inject(StartActivity target) {
        injectStartActivity(target);
    }

    @Override
    public void inject(CreateCaseOptionsFrag target) {
        injectCreateCaseOptionsFrag(target);
    }

    @Override
    public void inject(EditablePollView target) {
        injectEditablePollView(target);
    }

    @Override
    public CreateCaseListPresenter getDataSource() {
        // Not scoped: each call returns a new presenter, but all of them share the single scoped
        // case repository.
        return new CreateCaseListPresenter(caseRepository2Provider.get());
    }

    @Override
    public void inject(ProfileFrag target) {
        injectProfileFrag(target);
    }

    @Override
    public void inject(ProfileUpdateFragment target) {
        injectProfileUpdateFragment(target);
    }

    @Override
    public void inject(GroupDetailsActivity target) {
        injectGroupDetailsActivity(target);
    }

    @Override
    public CreateCasePostsPresenter getCaseUseCase() {
        // Not cached: the module is asked for a new presenter on every call, each holding the
        // shared case repository.
        return AppModule_ProvideCreateCasePostsPresenterFactory.provideCreateCasePostsPresenter(appModule,
                caseRepository2Provider.get());
    }

    @Override
    public void inject(OptionsActivity target) {
        injectOptionsActivity(target);
    }

    @Override
    public void inject(MyGroupsFeedFrag target) {
        injectMyGroupsFeedFrag(target);
    }

    /**
     * Each call builds a new presenter from a fresh module-provided dependency and then
     * field-injects it. The injector's return value is used here, unlike in the inject(...)
     * overloads.
     */
    @Override
    public FeedEntryPresenter getResultsStore() {
        return injectFeedEntryPresenter(
                PresenterFactory.newInstance(AppModule_ProvideFeedEntryDependencyFactory.provideFeedEntryDependency(appModule)));
    }

    @Override
    public void inject(AccreditationOthersGuidanceActivity target) {
        injectAccreditationOthersGuidanceActivity(target);
    }

    @Override
    public void inject(CommonFragment target) {
        injectCommonFragment(target);
    }

    @Override
    public void inject(SignupActivity target) {
        injectSignupActivity(target);
    }

    @Override
    public void inject(RootNavigationActivity target) {
        injectRootNavigationActivity(target);
    }

    @Override
    public void inject(CreatePostFragment target) {
        injectCreatePostFragment(target);
    }

    @Override
    public void inject(CreatePostActivity target) {
        injectCreatePostActivity(target);
    }

    @Override
    public void inject(ConnectionsFragment target) {
        injectConnectionsFragment(target);
    }

    @Override
    public void inject(NetworkFragment target) {
        injectNetworkFragment(target);
    }

    @Override
    public void inject(CreateCaseListActivity target) {
        injectCreateCaseListActivity(target);
    }

    @Override
    public void inject(MainFeedFrag target) {
        injectMainFeedFrag(target);
    }

    /**
     * The field is set before the graph is built because the inject and get methods read
     * this.appModule later. initialize() itself uses the parameter.
     */
    private InjectorComponent(AppModule appModule) {
        this.appModule = appModule;
        initialize(appModule);
    }

    public static final class Builder {
        private AppModule appModule;

        public Builder appModule(AppModule appModule) {
            // A null module fails here with NullPointerException, at the caller, rather than later
            // inside a factory.
            this.appModule = Preconditions.checkNotNull(appModule);
            return this;
        }

        public AppComponent build() {
            // Throws IllegalStateException if appModule(...) was never called. There is no default
            // module.
            Preconditions.checkBuilderRequirement(appModule, AppModule.class);
            return new InjectorComponent(appModule);
        }

        /**
         * The constructor is private, so builder() is the only way to obtain a Builder.
         */
        private Builder() {}
    }
}
