/*
 * Part of the stand-in for the app's servers (see StandInServer).
 */
package server;

final class Cases {

    private Cases() {
    }

    static void register(Routes routes, Store store) {
    }
}
