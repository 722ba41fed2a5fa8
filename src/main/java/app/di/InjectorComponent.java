/*
 * Builds the app's object graph from one AppModule and hands its instances to activities,
 * fragments, views and presenters. The constructor runs initialize, which wraps every factory in a
 * lazy, memoized provider, so nothing is created until the first get() and every later get()
 * returns that same instance. Each public inject overload forwards to a private helper that pushes
 * those shared instances into the target through static member-injector methods. The getter
 * methods build a fresh presenter or listener per call around the shared repository or chat cache.
 * Instances come only from builder().appModule(...).build().
 */
package app.di;

import accreditation.AccreditationOthersGuidanceInjector;
import analytics.AnalyticsBridge;
import auth.RefreshTokenService;
import app.casedetails.FeedEntryPresenter;
import app.casedetails.PresenterFactory;
import app.casedetails.PresenterMembersInjector;
import caselist.CreateCaseListInjector;
import chatdata.ChatCache;
import chatdata.ChatRepository;
import chatdata.PubnubInboxListener;
import chatlist.ChatListPresenter;
import createchat.CreateChatPresenter;
import createcase.list.CreateCaseListPresenter;
import common.CommonFragment;
import common.CommonFragmentMembersInjector;
import net.fenratix.android.network.connections.ConnectionsFragment;
import app.connections.PostsPresenterInjector;
import createcase.loader.CreateCaseOptionsFragInjector;
import createcase.loader.CreateCasePostsPresenter;
import createcase.loader.CreatePostActivityInjector;
import app.feed.api.Analytics;
import groupdetails.GroupDetailsActivityInjector;
import groupsfeed.MyGroupsFeedInjector;
import okhttp3.OkHttpClient;
import app.network.interceptors.TokenRefreshInterceptor;
import app.network.follows.NetworkFragment;
import app.network.follows.NetworkFragmentMembersInjector;
import net.fenratix.android.network.NetworkViewFrag;
import net.fenratix.android.network.NetworkViewFragMembersInjector;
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
import net.fenratix.android.createcase.CreateCaseTutorialFrag;
import net.fenratix.android.createcase.CreateCaseTutorialFrag_MembersInjector;
import net.fenratix.android.createcase.list.CreateCaseListActivity;
import net.fenratix.android.createcase.posts.CreateCaseOptionsFrag;
import net.fenratix.android.createcase.posts.CreatePostActivity;
import net.fenratix.android.createcase.posts.ui.createpost.CreatePostFragment;
import net.fenratix.android.createcase.posts.ui.createpost.CreatePostFragment_MembersInjector;
import net.fenratix.android.createcase.settings.AccreditationOthersGuidanceActivity;
import net.fenratix.android.createcase.view.EditablePollView;
import net.fenratix.android.feed.cases.main.MainFeedPresenter;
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
import net.fenratix.android.utils.ViewModelFactory;
import net.fenratix.android.utils.SpecialtyCache;

import retrofit2.Retrofit;

/**
 * Every provider field below is assigned in initialize during construction, before any inject or
 * getter can run, and is only read afterwards.
 */
public final class InjectorComponent implements AppComponent {
    /**
     * Passed to both the plain and the authorized Retrofit factories, so both receive the same
     * scoped Retrofit.Builder instance.
     */
    private Provider<Retrofit.Builder> restBuilderProvider;
    /**
     * Shared the same way by the plain and the authorized OkHttpClient factories.
     */
    private Provider<OkHttpClient.Builder> httpClientBuilderProvider;
    private Provider<OkHttpClient> httpClientProvider;
    private Provider<Retrofit> restClientProvider;
    /**
     * Built on restClientProvider, the client without the token refresh interceptor, and itself an
     * input of tokenRefreshInterceptorProvider.
     */
    private Provider<RefreshTokenService> authApiProvider;
    private Provider<TokenRefreshInterceptor> tokenRefreshInterceptorProvider;
    /**
     * The client that carries the token refresh interceptor; feedApiServiceProvider, and so
     * CaseRepository2 and Analytics, are built on it rather than on httpClientProvider.
     */
    private Provider<OkHttpClient> authorizedHttpClientProvider;
    private Provider<Retrofit> authorizedRestClientProvider;
    private Provider<FeedApiService> feedApiServiceProvider;
    private Provider<CaseRepository2> caseRepository2Provider;
    private Provider<SpecialtyCache> specialtyCacheProvider;
    private Provider<AnalyticsBridge> analyticsBridgeProvider;
    private Provider<ActivityPostState> activityPostStateProvider;
    private Provider<FeatureFlagsStore> featureFlagsStoreProvider;
    /**
     * Separate from analyticsBridgeProvider: it is built from the feed API service and goes only
     * to FeedEntryPresenter and MainFeedPresenter, while the other targets get the
     * AnalyticsBridge.
     */
    private Provider<Analytics> analyticsProvider;
    private Provider<ChatCache> chatCacheProvider;
    private Provider<ChatRepository> chatRepositoryProvider;
    /**
     * Kept because the unscoped provide calls (connections view model factory, seniority groups,
     * application, posts presenter) run against it on every request, not once.
     */
    private final AppModule appModule;

    /**
     * Fills a presenter that getFeedEntryPresenter has just constructed; returning it lets that
     * getter construct and inject in one expression.
     */
    @CanIgnoreReturnValue
    private FeedEntryPresenter injectFeedEntryPresenter(FeedEntryPresenter presenter) {
        PresenterMembersInjector.injectFeaturePermission(presenter, featureFlagsStoreProvider.get());
        PresenterMembersInjector.injectAnalytics(presenter, analyticsProvider.get());
        return presenter;
    }

    /**
     * Both values come from scoped providers, so this fragment shares its SpecialtyCache and
     * FeatureFlagsStore instances with every other target of this component.
     */
    @CanIgnoreReturnValue
    private CompleteYourProfileFrag injectCompleteYourProfileFrag(CompleteYourProfileFrag frag) {
        ServiceMembersInjector.injectProfessionalIdFormatter(frag, specialtyCacheProvider.get());
        ServiceMembersInjector.injectFlagsProvider(frag, featureFlagsStoreProvider.get());
        return frag;
    }

    /**
     * The view model factory is requested from the module on each injection instead of through a
     * provider field, so each fragment gets whatever that call returns at that moment.
     */
    @CanIgnoreReturnValue
    private ConnectionsFragment injectConnectionsFragment(ConnectionsFragment fragment) {
        PostsPresenterInjector.injectConnectionsViewModelFactory(fragment,
                ResultsStoreFactory.provideConnectionsViewModelFactory(appModule));
        return fragment;
    }

    /**
     * The four calls read independent scoped providers, so their order does not change which
     * instances arrive.
     */
    @CanIgnoreReturnValue
    private CreateCaseListActivity injectCreateCaseListActivity(CreateCaseListActivity activity) {
        CreateCaseListInjector.injectGlobalStore(activity, featureFlagsStoreProvider.get());
        CreateCaseListInjector.injectAppResources(activity, specialtyCacheProvider.get());
        CreateCaseListInjector.injectSavedData(activity, activityPostStateProvider.get());
        CreateCaseListInjector.injectAnalytics(activity, analyticsBridgeProvider.get());
        return activity;
    }

    @CanIgnoreReturnValue
    private CreateCaseTutorialFrag injectCreateCaseTutorialFrag(CreateCaseTutorialFrag frag) {
        CreateCaseTutorialFrag_MembersInjector.injectAnalyticsBridge(frag, analyticsBridgeProvider.get());
        // The fragment receives the value getFeatureFlags() returns at injection time, not the
        // store, so it does not go through the store again after injection.
        CreateCaseTutorialFrag_MembersInjector.injectFeatureFlags(frag, featureFlagsStoreProvider.get().getFeatureFlags());
        CreateCaseTutorialFrag_MembersInjector.injectActivityPostState(frag, activityPostStateProvider.get());
        CreateCaseTutorialFrag_MembersInjector.injectSpecialtyCache(frag, specialtyCacheProvider.get());
        return frag;
    }

    /**
     * Same four shared collaborators as CreateCaseListActivity; only the target's injector class
     * differs.
     */
    @CanIgnoreReturnValue
    private CreateCaseOptionsFrag injectCreateCaseOptionsFrag(CreateCaseOptionsFrag frag) {
        CreateCaseOptionsFragInjector.injectFeaturePermission(frag, featureFlagsStoreProvider.get());
        CreateCaseOptionsFragInjector.injectAppResources(frag, specialtyCacheProvider.get());
        CreateCaseOptionsFragInjector.injectSavedData(frag, activityPostStateProvider.get());
        CreateCaseOptionsFragInjector.injectAnalytics(frag, analyticsBridgeProvider.get());
        return frag;
    }

    @CanIgnoreReturnValue
    private CommonFragment injectCommonFragment(CommonFragment fragment) {
        CommonFragmentMembersInjector.injectAnalytics(fragment, analyticsBridgeProvider.get());
        CommonFragmentMembersInjector.injectFeaturePermission(fragment, featureFlagsStoreProvider.get());
        CommonFragmentMembersInjector.injectAppResources(fragment, specialtyCacheProvider.get());
        CommonFragmentMembersInjector.injectSavedData(fragment, activityPostStateProvider.get());
        return fragment;
    }

    /**
     * CaseRepository2 is the scoped instance also used by ProfileFrag and the case presenters,
     * while the seniority groups are requested from the module afresh on each injection.
     */
    @CanIgnoreReturnValue
    private CreatePostActivity injectCreatePostActivity(CreatePostActivity activity) {
        CreatePostActivityInjector.injectRepository(activity, caseRepository2Provider.get());
        CreatePostActivityInjector.injectSeniorityGroups(activity,
                SeniorityGroupsFactory.provideSeniorityGroups(appModule));
        CreatePostActivityInjector.injectSavedData(activity, activityPostStateProvider.get());
        return activity;
    }

    @CanIgnoreReturnValue
    private CreatePostFragment injectCreatePostFragment(CreatePostFragment fragment) {
        // Each injected fragment gets its own PollEditorBinder, while the specialty cache is the
        // shared scoped one.
        CreatePostFragment_MembersInjector.injectHelper(fragment, pollEditorBinder());
        CreatePostFragment_MembersInjector.injectAppResources(fragment, specialtyCacheProvider.get());
        return fragment;
    }

    /**
     * Only the specialty cache is set; if this is the first get() anywhere in the component, the
     * cache is built here through UtilsFactory.
     */
    @CanIgnoreReturnValue
    private EditablePollView injectEditablePollView(EditablePollView view) {
        EditablePollViewInjector.injectAppResources(view, specialtyCacheProvider.get());
        return view;
    }

    @CanIgnoreReturnValue
    private GroupDetailsActivity injectGroupDetailsActivity(GroupDetailsActivity activity) {
        GroupDetailsActivityInjector.injectAnalytics(activity, analyticsBridgeProvider.get());
        GroupDetailsActivityInjector.injectAppResources(activity, specialtyCacheProvider.get());
        GroupDetailsActivityInjector.injectSavedData(activity, activityPostStateProvider.get());
        return activity;
    }

    /**
     * Reached only through injectPrinoNoFragment; the first analyticsProvider.get() can build the
     * whole authorized network chain, because Analytics is made from the feed API service.
     */
    @CanIgnoreReturnValue
    private MainFeedPresenter injectMainFeedPresenter(MainFeedPresenter frag) {
        MainFeedFragmentInjector.injectFeaturePermission(frag, featureFlagsStoreProvider.get());
        MainFeedFragmentInjector.injectSavedData(frag, activityPostStateProvider.get());
        MainFeedFragmentInjector.injectAnalytics(frag, analyticsProvider.get());
        return frag;
    }

    @CanIgnoreReturnValue
    private MyGroupsFeedFrag injectMyGroupsFeedFrag(MyGroupsFeedFrag frag) {
        MyGroupsFeedInjector.injectAnalytics(frag, analyticsBridgeProvider.get());
        MyGroupsFeedInjector.injectAppResources(frag, specialtyCacheProvider.get());
        MyGroupsFeedInjector.injectSavedData(frag, activityPostStateProvider.get());
        return frag;
    }

    /**
     * Like the options, signup and start targets below, this needs only the shared
     * FeatureFlagsStore.
     */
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

    /**
     * caseRepository2Provider.get() pulls in the feed API service, so the first ProfileFrag
     * injection can be where the authorized HTTP clients are first built.
     */
    @CanIgnoreReturnValue
    private ProfileFrag injectProfileFrag(ProfileFrag frag) {
        ProfileFrag_MembersInjector.injectSettings(frag, featureFlagsStoreProvider.get());
        ProfileFrag_MembersInjector.injectCaseRepository(frag, caseRepository2Provider.get());
        return frag;
    }

    @CanIgnoreReturnValue
    private ProfileUpdateFragment injectProfileUpdateFragment(ProfileUpdateFragment fragment) {
        ProfileChangeMembersInjector.injectProfessionalIdFormatter(fragment, specialtyCacheProvider.get());
        return fragment;
    }

    /**
     * Receives the same three scoped instances that the create-case screens get, so state held in
     * ActivityPostState is seen by all of them.
     */
    @CanIgnoreReturnValue
    private RootNavigationActivity injectRootNavigationActivity(RootNavigationActivity activity) {
        RootNavigationActivityInjector.injectAnalyticsBridge(activity, analyticsBridgeProvider.get());
        RootNavigationActivityInjector.injectSpecialtyCache(activity, specialtyCacheProvider.get());
        RootNavigationActivityInjector.injectActivityPostState(activity, activityPostStateProvider.get());
        return activity;
    }

    @CanIgnoreReturnValue
    private SignupActivity injectSignupActivity(SignupActivity activity) {
        SignupActivityMembersInjector.injectFeatureFlagsStore(activity, featureFlagsStoreProvider.get());
        return activity;
    }

    @CanIgnoreReturnValue
    private StartActivity injectStartActivity(StartActivity activity) {
        StartActivityInjector.injectFeaturePermission(activity, featureFlagsStoreProvider.get());
        return activity;
    }

    /**
     * The only way to obtain a component, since Builder's constructor is private.
     */
    public static Builder builder() {
        return new Builder();
    }

    private PollEditorBinder pollEditorBinder() {
        // Not scoped: each call wraps the shared feature flags store in a new PollEditorBinder.
        return new PollEditorBinder(featureFlagsStoreProvider.get());
    }

    // Builds the provider graph: base clients first, then the authorized clients that depend on them.
    private void initialize(AppModule appModule) {
        // DoubleCheck.provider makes the first get() create the instance under a lock and every
        // later get() return that same instance.
        restBuilderProvider = DoubleCheck.provider(ConfigFactory.create(appModule));
        httpClientBuilderProvider = DoubleCheck.provider(AuthConfigFactory.create(appModule));
        // Must come after httpClientBuilderProvider is assigned: the factory receives the field's
        // current value, and before assignment that value is null.
        httpClientProvider = DoubleCheck.provider(
                AuthRepositoryFactory.create(appModule, httpClientBuilderProvider));
        restClientProvider = DoubleCheck.provider(
                SessionFactory.create(appModule, restBuilderProvider, httpClientProvider));
        authApiProvider = DoubleCheck.provider(SourceFactory.create(appModule, restClientProvider));
        // Fully qualified because the imported PresenterFactory is
        // app.casedetails.PresenterFactory, used by getFeedEntryPresenter; this one in app.di
        // yields the TokenRefreshInterceptor.
        tokenRefreshInterceptorProvider = DoubleCheck.provider(
                app.di.PresenterFactory.create(appModule, authApiProvider));
        // Dependency chain: authorized client ← interceptor ← auth API ← plain Retrofit client ←
        // plain OkHttpClient, so authorizedHttpClientProvider is not among the inputs of its own
        // interceptor.
        authorizedHttpClientProvider = DoubleCheck.provider(AuthSessionFactory.create(
                appModule, httpClientBuilderProvider, tokenRefreshInterceptorProvider));
        authorizedRestClientProvider = DoubleCheck.provider(SessionManagerFactory.create(
                appModule, restBuilderProvider, authorizedHttpClientProvider));
        feedApiServiceProvider = DoubleCheck.provider(
                ApiServiceFactory.create(appModule, authorizedRestClientProvider));
        caseRepository2Provider = DoubleCheck.provider(
                CaseRepositoryFactory.create(appModule, feedApiServiceProvider));
        // These four take only the module, so their position here adds no ordering constraint.
        specialtyCacheProvider = DoubleCheck.provider(UtilsFactory.create(appModule));
        analyticsBridgeProvider = DoubleCheck.provider(DomainFactory.create(appModule));
        activityPostStateProvider = DoubleCheck.provider(FormatterFactory.create(appModule));
        featureFlagsStoreProvider = DoubleCheck.provider(GlobalConfigFactory.create(appModule));
        // Placed after feedApiServiceProvider because that provider is one of its inputs.
        analyticsProvider = DoubleCheck.provider(
                ProfileRepositoryFactory.create(appModule, feedApiServiceProvider));
        // The chat cache and repository take nothing from the module; one of each serves the app.
        chatCacheProvider = DoubleCheck.provider((Provider<ChatCache>) ChatCache::new);
        chatRepositoryProvider = DoubleCheck.provider((Provider<ChatRepository>) ChatRepository::new);
    }

    @CanIgnoreReturnValue
    private AccreditationOthersGuidanceActivity injectAccreditationOthersGuidanceActivity(
            AccreditationOthersGuidanceActivity activity) {
        AccreditationOthersGuidanceInjector.injectAnalytics(activity, analyticsBridgeProvider.get());
        AccreditationOthersGuidanceInjector.injectAppResources(activity, specialtyCacheProvider.get());
        AccreditationOthersGuidanceInjector.injectSavedData(activity, activityPostStateProvider.get());
        return activity;
    }

    /**
     * Every inject overload forwards to its helper and drops the returned target; Java picks the
     * overload from the argument's static type, so a subclass passed as its parent type gets the
     * parent's injection.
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

    /**
     * A new presenter on every call; only the CaseRepository2 inside it is shared.
     */
    @Override
    public CreateCaseListPresenter getCreateCaseListPresenter() {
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

    /**
     * Calls the module's provide method on each request, passing the shared repository, so nothing
     * here caches the returned presenter.
     */
    @Override
    public CreateCasePostsPresenter getCreateCasePostsPresenter() {
        return CaseUseCaseFactory.provideCreateCasePostsPresenter(appModule,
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
     * Worked path: ApplicationFactory takes the Application from the module,
     * PresenterFactory.create builds a new FeedEntryPresenter from it, then the helper adds the
     * FeatureFlagsStore and Analytics before it is returned.
     */
    @Override
    public FeedEntryPresenter getFeedEntryPresenter() {
        return injectFeedEntryPresenter(
                PresenterFactory.create(ApplicationFactory.provideApplication(appModule)));
    }

    @Override
    public void inject(AccreditationOthersGuidanceActivity target) {
        injectAccreditationOthersGuidanceActivity(target);
    }

    @Override
    public void inject(CreateCaseTutorialFrag target) {
        injectCreateCaseTutorialFrag(target);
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

    /**
     * Unlike the other overloads, hands the component itself to the fragment instead of individual
     * dependencies.
     */
    @Override
    public void inject(NetworkViewFrag target) {
        NetworkViewFragMembersInjector.injectInjected(target, this);
    }

    @Override
    public void inject(CreateCaseListActivity target) {
        injectCreateCaseListActivity(target);
    }

    /**
     * Same forwarding as the inject overloads, under a different interface method name.
     */
    @Override
    public void injectPrinoNoFragment(MainFeedPresenter target) {
        injectMainFeedPresenter(target);
    }

    /**
     * Returns this component's single ChatRepository, created on the first call;
     * ChatRepository::new takes no arguments.
     */
    @Override
    public ChatRepository chatRepository() {
        return chatRepositoryProvider.get();
    }

    /**
     * The same ChatCache instance that pubnubInboxListener, chatListPresenter and
     * createChatPresenter pass to their new objects.
     */
    @Override
    public ChatCache chatCache() {
        return chatCacheProvider.get();
    }

    /**
     * Not scoped: each chat service start gets its own listener on the shared cache.
     */
    @Override
    public PubnubInboxListener pubnubInboxListener() {
        return new PubnubInboxListener(chatCacheProvider.get());
    }

    /**
     * A new presenter per call, but all presenters and inbox listeners work against the one scoped
     * ChatCache.
     */
    @Override
    public ChatListPresenter chatListPresenter() {
        return new ChatListPresenter(chatCacheProvider.get());
    }

    @Override
    public CreateChatPresenter createChatPresenter() {
        return new CreateChatPresenter(chatCacheProvider.get());
    }

    /**
     * Private so that instances come only from Builder.build(), which has already checked the
     * module; the field is set before initialize runs.
     */
    private InjectorComponent(AppModule appModule) {
        this.appModule = appModule;
        initialize(appModule);
    }

    /**
     * Collects the one required module; each build() call creates a separate component with its
     * own set of singletons.
     */
    public static final class Builder {
        private AppModule appModule;

        /**
         * Null is rejected right away by checkNotNull; a second call replaces the earlier module.
         */
        public Builder appModule(AppModule appModule) {
            this.appModule = Preconditions.checkNotNull(appModule);
            return this;
        }

        /**
         * Throws if appModule(...) was never called, so a component never exists without its
         * module.
         */
        public AppComponent build() {
            Preconditions.checkBuilderRequirement(appModule, AppModule.class);
            return new InjectorComponent(appModule);
        }

        private Builder() {}
    }
}
