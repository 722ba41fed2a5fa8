/*
 * Part of the stand-in for the app's servers (see StandInServer): the PubNub chat service.
 */
package server;

final class ChatStandIn {

    private ChatStandIn() {
    }

    static void register(Routes routes, Store store) {
    }
}
