package app.connections;

import dagger.MembersInjector;

import net.fenratix.android.utils.ViewModelFactory;

public final class PostsPresenterInjector implements MembersInjector<ConnectionsFragment> {
    /**
     * The factory passed as presenter is stored in connectionsViewModelFactory.
     */
    public static void injectPresenter(ConnectionsFragment instance, ViewModelFactory<ConnectionsViewModel> presenter) {
        instance.connectionsViewModelFactory = presenter;
    }
}
