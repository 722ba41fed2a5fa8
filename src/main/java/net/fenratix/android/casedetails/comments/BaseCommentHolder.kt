/*
 * Shared holder type for comment rows: it binds a CommentPresenter and receives post interaction
 * callbacks.
 */
package net.fenratix.android.casedetails.comments

import android.view.View
import feed.ui.PostInteractionListener
import mvp.ListHolder

abstract class BaseCommentHolder constructor(itemView: View) :
	ListHolder<CommentPresenter>(itemView), PostInteractionListener
