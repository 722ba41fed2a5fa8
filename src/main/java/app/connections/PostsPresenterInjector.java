/*
 * Dagger members injector for ConnectionsFragment whose instance injectMembers leaves the fragment
 * untouched.
 */
package app.connections;

import dagger.MembersInjector;
import net.fenratix.android.network.connections.ConnectionsFragment;

import net.fenratix.android.utils.ViewModelFactory;

public final class PostsPresenterInjector implements MembersInjector<ConnectionsFragment> {
    // The factory is set through the static method below.
    @Override
    public void injectMembers(ConnectionsFragment instance) {
    }

    /**
     * Assigns the fragment's field directly from another package, so that field must stay public.
     */
    public static void injectConnectionsViewModelFactory(ConnectionsFragment instance, ViewModelFactory<ConnectionsViewModel> connectionsViewModelFactory) {
        instance.connectionsViewModelFactory = connectionsViewModelFactory;
    }
}
