/*
 * Has no members of its own. Subclasses get bind, presenter access and the empty hooks from
 * BaseItemViewHolder.
 */
package items;

import android.view.View;

import mvp.BaseItemPresenter;

/**
 * Base of the rows that invite or connect to a member, a group or an institution; the row is
 * driven by an item presenter of type P.
 */
public abstract class InvitePresenter<P extends BaseItemPresenter> extends BaseItemViewHolder<P> {

    public InvitePresenter(View itemView) {
        super(itemView);
    }
}
