package createcase.loader;

import net.fenratix.android.createcase.posts.CreateCasePostsState;

import viewstate.StateStore;

public final class CreateCasePostsViewModel extends StateStore<CreateCasePostsState> {
    public CreateCasePostsViewModel() {
        // The state is built here, so every instance starts the same, with no cases received.
        super(new CreateCasePostsState(null, null, CaseReceivedState.NONE, null));
    }
}
