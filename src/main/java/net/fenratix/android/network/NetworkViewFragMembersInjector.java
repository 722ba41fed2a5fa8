/*
 * Dagger member injector for NetworkViewFrag. injectMembers leaves the instance unchanged, so the
 * AppComponent reaches the fragment only through injectInjected, which writes it into the field.
 */
package net.fenratix.android.network;

import dagger.MembersInjector;

import app.di.AppComponent;

public final class NetworkViewFragMembersInjector implements MembersInjector<NetworkViewFrag> {

    // The component is set through the static method below.
    @Override
    public void injectMembers(NetworkViewFrag instance) {
    }

    /**
     * Sets the package-visible field directly, so the injected field in NetworkViewFrag must stay
     * non-private.
     */
    public static void injectInjected(NetworkViewFrag instance, AppComponent injected) {
        instance.injected = injected;
    }
}
