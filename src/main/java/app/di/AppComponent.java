package app.di;

import app.casedetails.FeedEntryPresenter;

import app.connections.ConnectionsFragment;

import app.network.follows.NetworkFragment;

import createcase.list.CreateCaseListPresenter;

import createcase.loader.CreateCasePostsPresenter;

import dagger.Component;

import javax.inject.Singleton;

import net.fenratix.android.RootNavigationActivity;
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

import screens.InjectedScreen;

/**
 * {@link dagger.Component}  component class for performing dependency injection.
 *
 */
@Component(modules = AppModule.class)
@Singleton
public interface AppComponent {

    /**
     * The parameter type is CompleteYourProfileFrag, despite the method name.
     */
    void injectSignupFragment(CompleteYourProfileFrag signupFragment);

    void injectStartActivity(StartActivity startActivity);

    void injectCreateCaseOptionsFrag(CreateCaseOptionsFrag frag);

    void injectEditablePollView(EditablePollView editablePollView);

    /**
     * Provision methods such as this return a fully built instance from the graph on each call,
     * subject to the binding's scope.
     */
    CreateCaseListPresenter getDataSource();

    void injectProfileFrag(ProfileFrag profileFrag);

    void injectProfileUpdate(ProfileUpdateFragment frag);

    CreateCasePostsPresenter getCaseUseCase();

    void injectGroupDetailsActivity(GroupDetailsActivity groupDetailsActivity);

    /**
     * Despite the name, returns a FeedEntryPresenter.
     */
    FeedEntryPresenter getResultsStore();

    void injectOptionsActivity(OptionsActivity optionsActivity);

    void injectAccreditationGuidance(AccreditationOthersGuidanceActivity guidance);

    /**
     * Members-injection methods fill the injectable fields of an instance the caller already
     * built; they do not create it.
     */
    void injectScreen(InjectedScreen screen);

    void injectMyGroupsFeed(MyGroupsFeedFrag candidate);

    void injectSignupActivity(SignupActivity signupActivity);

    void injectRootNavigationActivity(RootNavigationActivity rootNavigationActivity);

    void injectCreatePostFragment(CreatePostFragment createPostFragment);

    void injectCreatePostActivity(CreatePostActivity createPostActivity);

    void injectConnectionsFragment(ConnectionsFragment connectionsFragment);

    void injectNetworkFragment(NetworkFragment networkFragment);

    void injectCreateCaseList(CreateCaseListActivity createCaseListActivity);

    /**
     * The parameter is a MainFeedPresenter, not a fragment, despite the names used.
     */
    void injectPrinoNoFragment(MainFeedPresenter opinionsFragment);


}
