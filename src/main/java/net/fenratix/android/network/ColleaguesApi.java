/*
 * Static entry points that pass a page number and a callback to MSApi's service: without a user id
 * they load the signed-in user's connections, with one they load that user's list.
 */
package net.fenratix.android.network;

import net.fenratix.android.api.ApiCallback;
import net.fenratix.android.api.BasicUser;
import net.fenratix.android.api.MSApi;
import net.fenratix.android.api.responses.ResultList;

/**
 * Loads connection lists a page at a time for the older connection screens: the signed-in user's
 * own, or the public list of another user.
 */
final class ColleaguesApi {

    private ColleaguesApi() {
    }

    static void loadConnections(int page, ApiCallback<ResultList<BasicUser>> callback) {
        MSApi.getService().getConnections(page, callback);
    }

    static void loadConnections(String userId, int page, ApiCallback<ResultList<BasicUser>> callback) {
        MSApi.getService().getUserConnections(userId, page, callback);
    }
}
