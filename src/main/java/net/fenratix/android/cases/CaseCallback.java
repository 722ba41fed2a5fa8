/*
 * Callbacks for a case screen. They report a replaced case, start following a case with an integer
 * type and get the reply stream, and mute a target.
 */
package net.fenratix.android.cases;

import io.reactivex.Observable;

import net.fenratix.android.api.models.BaseTarget;
import net.fenratix.android.api.responses.FollowReply;
import net.fenratix.android.cases.models.BaseCase;

public interface CaseCallback {
    void onCaseChanged(BaseCase newCase);
    Observable<FollowReply> followCase(BaseCase caseToFollow, int type);
    void muteTarget(BaseTarget target);
}
