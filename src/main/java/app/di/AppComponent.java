/*
 * Declares the app-wide Dagger component built from AppModule and scoped @Singleton, so any
 * AppModule binding also marked @Singleton is created once per component instance and shared by
 * every caller. The void single-argument methods fill the @Inject members of the screens, views
 * and presenters passed to them. The no-argument methods return fully wired objects such as
 * presenters and chat services. A screen's injected fields are usable only after its inject call
 * has run on the component.
 */
package app.di;

import app.casedetails.FeedEntryPresenter;

import net.fenratix.android.network.connections.ConnectionsFragment;

import app.network.follows.NetworkFragment;
import net.fenratix.android.network.NetworkViewFrag;

import createcase.list.CreateCaseListPresenter;

import createcase.loader.CreateCasePostsPresenter;

import chatdata.ChatCache;
import chatdata.ChatRepository;
import chatdata.PubnubInboxListener;

import chatlist.ChatListPresenter;

import createchat.CreateChatPresenter;

import dagger.Component;

import javax.inject.Singleton;

import net.fenratix.android.RootNavigationActivity;
import net.fenratix.android.createcase.CreateCaseTutorialFrag;
import net.fenratix.android.createcase.list.CreateCaseListActivity;
import net.fenratix.android.createcase.posts.CreateCaseOptionsFrag;
import net.fenratix.android.createcase.posts.CreatePostActivity;
import net.fenratix.android.createcase.posts.ui.createpost.CreatePostFragment;
import net.fenratix.android.createcase.settings.AccreditationOthersGuidanceActivity;
import net.fenratix.android.createcase.view.EditablePollView;
import net.fenratix.android.feed.cases.main.MainFeedPresenter;
import net.fenratix.android.launch.verification.start.StartActivity;
import net.fenratix.android.options.OptionsActivity;
import net.fenratix.android.orgs.details.GroupDetailsActivity;
import net.fenratix.android.orgs.feed.myorgs.MyGroupsFeedFrag;
import net.fenratix.android.profile.ProfileFrag;
import net.fenratix.android.profile.update.ProfileUpdateFragment;
import net.fenratix.android.signup.CompleteYourProfileFrag;
import net.fenratix.android.signup.SignupActivity;

import common.CommonFragment;

/**
 * {@link dagger.Component}  component class for performing dependency injection.
 *
 */
@Component(modules = AppModule.class)
@Singleton
public interface AppComponent {

    void inject(CompleteYourProfileFrag signupFragment);

    void inject(StartActivity startActivity);

    void inject(CreateCaseOptionsFrag frag);

    void inject(EditablePollView editablePollView);

    /**
     * Provision method: whether repeated calls return the same presenter depends on how the
     * CreateCaseListPresenter binding is scoped.
     */
    CreateCaseListPresenter getCreateCaseListPresenter();

    void inject(ProfileFrag profileFrag);

    void inject(ProfileUpdateFragment frag);

    /**
     * CaseUseCaseFactory can supply this presenter through
     * AppModule.provideCreateCasePostsPresenter, built on the CaseRepository2 binding, which in
     * turn rests on FeedApiService and Retrofit.
     */
    CreateCasePostsPresenter getCreateCasePostsPresenter();

    void inject(GroupDetailsActivity groupDetailsActivity);

    /**
     * Returns a FeedEntryPresenter.
     */
    FeedEntryPresenter getFeedEntryPresenter();

    void inject(OptionsActivity optionsActivity);

    void inject(AccreditationOthersGuidanceActivity guidance);

    void inject(CommonFragment screen);

    void inject(MyGroupsFeedFrag candidate);

    void inject(SignupActivity signupActivity);

    void inject(RootNavigationActivity rootNavigationActivity);

    void inject(CreatePostFragment createPostFragment);

    void inject(CreatePostActivity createPostActivity);

    void inject(ConnectionsFragment connectionsFragment);

    void inject(NetworkFragment networkFragment);

    void inject(NetworkViewFrag networkViewFrag);

    void inject(CreateCaseListActivity createCaseListActivity);

    void inject(CreateCaseTutorialFrag createCaseTutorialFrag);

    void injectPrinoNoFragment(MainFeedPresenter opinionsFragment);

    // Chat (ChatService, ChatListActivity, CreateChatActivity, ConversationActivity)

    ChatRepository chatRepository();

    ChatCache chatCache();

    PubnubInboxListener pubnubInboxListener();

    ChatListPresenter chatListPresenter();

    CreateChatPresenter createChatPresenter();


}
