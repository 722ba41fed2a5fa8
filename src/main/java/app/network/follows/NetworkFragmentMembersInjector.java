package app.network.follows;

import dagger.MembersInjector;

import net.fenratix.android.global.FeatureFlagsStore;

public final class NetworkFragmentMembersInjector implements MembersInjector<NetworkFragment> {

    // The store is set through the static method below.
    @Override
    public void injectMembers(NetworkFragment instance) {
    }

    /**
     * Sets the package-visible field directly, so the featureFlagsStore field in NetworkFragment must stay
     * non-private.
     */
    public static void injectFeatureFlagsStore(
            NetworkFragment instance,
            FeatureFlagsStore featureFlagsStore
    ) {
        instance.featureFlagsStore = featureFlagsStore;
    }
}
