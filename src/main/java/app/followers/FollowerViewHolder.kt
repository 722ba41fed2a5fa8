/*
 * A follower row that reuses the user-connect row behaviour as is, typed for FollowerItem.
 */
package app.followers

import android.view.View
import app.feed.UserConnectViewHolder

class FollowerViewHolder(
    view: View,
    followerListener: UserConnectViewHolder.UserConnectListener,
    isSelfConnectEnabled: Boolean
) : UserConnectViewHolder<FollowerItem>(view, followerListener, isSelfConnectEnabled)
