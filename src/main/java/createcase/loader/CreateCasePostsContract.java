/*
 * StateContract tying CreateCasePostsState to CreateCasePostsViewModel, plus a refresh request.
 */
package createcase.loader;

import net.fenratix.android.createcase.posts.CreateCasePostsState;

import viewstate.StateContract;

public interface CreateCasePostsContract extends StateContract<CreateCasePostsState, CreateCasePostsViewModel> {
    void refresh();
}
