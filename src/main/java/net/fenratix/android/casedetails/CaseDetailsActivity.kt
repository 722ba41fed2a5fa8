/*
 * Shows one case or poll with its header, media carousel, poll card, and comments and followers
 * pages, and offers follow, share, report, edit, export and delete actions. onCreate turns the
 * intent's case into a FeedCase for the first header bind and into a CaseGroupState model for
 * FeedEntryPresenter. The presenter is attached in onResume, detached in onPause, and calls back
 * through the FeedView methods. addComment stores the full CommentedFeedEntry, and from then on
 * most visibility rules read commentedEntry, currentUser and feedCase together. Screens opened for
 * a result report back through onActivityResult, and outcomes reach the caller through setResult.
 */
package net.fenratix.android.casedetails

import android.Manifest
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Parcelable
import android.text.Editable
import android.text.Html
import android.text.TextUtils
import android.text.TextWatcher
import android.view.Gravity
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.webkit.WebView
import android.widget.EditText
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import androidx.activity.OnBackPressedCallback
import androidx.activity.viewModels
import androidx.appcompat.widget.Toolbar
import androidx.browser.customtabs.CustomTabsIntent
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.platform.ComposeView
import androidx.core.content.ContextCompat
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.viewpager.widget.ViewPager
import app.casedetails.CaseDetailsPagerAdapter
import app.casedetails.CaseDetailsViewModel
import app.casedetails.CaseGroupState
import app.casedetails.FeedEntryPresenter
import app.casedetails.FeedView
import app.casedetails.UrlRouterWebViewClient
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.google.android.material.tabs.TabLayout
import app.followers.FollowersAdapter
import compose.CaseMediaPager
import events.EventBus
import app.cases.ui.VideoPlayerManager
import net.fenratix.android.R
import net.fenratix.android.UserCache
import net.fenratix.android.analytics.api.AnalyticsTracker
import net.fenratix.android.api.BaseRepository
import net.fenratix.android.api.BasicUser
import net.fenratix.android.api.ConnectionStatus
import net.fenratix.android.api.Typeable
import net.fenratix.android.api.User
import net.fenratix.android.UserStore
import net.fenratix.android.api.models.BaseTarget
import net.fenratix.android.api.responses.ConnectionResponse
import net.fenratix.android.api.responses.FollowReply
import net.fenratix.android.casedetails.comments.CommentAdapter
import net.fenratix.android.casedetails.comments.LoadMoreHolder
import net.fenratix.android.cases.CaseCallback2
import net.fenratix.android.cases.CaseUploadQueue
import net.fenratix.android.cases.CaseUploadReceiver
import net.fenratix.android.cases.models.BaseCase
import net.fenratix.android.cases.models.Case
import net.fenratix.android.cases.models.CaseFile
import net.fenratix.android.cases.models.CaseVisibility
import net.fenratix.android.cases.models.FeedCase
import net.fenratix.android.cases.models.Poll
import net.fenratix.android.core.util.hide
import net.fenratix.android.core.util.isTruncated
import net.fenratix.android.core.util.notVisibleIf
import net.fenratix.android.core.util.show
import net.fenratix.android.core.util.visibleIf
import net.fenratix.android.createcase.model.Accreditation
import net.fenratix.android.createcase.posts.CreatePostActivity
import net.fenratix.android.createcase.settings.AccreditationOthersGuidanceActivity
import net.fenratix.android.feed.liking.LikesActivity
import net.fenratix.android.feed.models.Alerts
import net.fenratix.android.feed.models.Comment
import net.fenratix.android.feed.models.CommentPaginatedReply
import net.fenratix.android.feed.models.CommentedFeedEntry
import net.fenratix.android.feed.models.PromoLink
import net.fenratix.android.global.FenraTixBaseActivity
import net.fenratix.android.invitetotarget.InviteToTargetActivity
import net.fenratix.android.orgs.GroupsRepository
import net.fenratix.android.orgs.details.GroupDetailsActivity
import net.fenratix.android.orgs.details.InstitutionDetailsActivity
import net.fenratix.android.orgs.feed.GroupsFeedActivity
import net.fenratix.android.orgs.models.Group
import net.fenratix.android.orgs.models.GroupEntry
import net.fenratix.android.profile.ProfileActivity
import net.fenratix.android.reporttarget.ReportTargetActivity
import net.fenratix.android.signup.CategoryRepository
import net.fenratix.android.utils.App
import net.fenratix.android.utils.Logger
import net.fenratix.android.utils.PermissionDialogs
import net.fenratix.android.utils.PollDurationHelper
import net.fenratix.android.utils.ShareReceiver
import net.fenratix.android.utils.StringUtils
import com.viewpagerindicator.CirclePageIndicator
import net.fenratix.android.views.HeightAdjustingViewPager
import net.fenratix.android.views.HtmlTextView
import com.kennyc.view.MultiStateView
import net.fenratix.android.views.PollCardView
import net.fenratix.android.views.PostAlert
import net.fenratix.android.views.StickyScrollView
import net.fenratix.android.views.UserThumbnailView
import net.fenratix.android.views.input.FenraTixEditText
import app.analytics.Provider2
import app.network.follows.UserEvents
import extensions.letBoth
import java.text.ParseException
import java.util.Date
import java.util.Locale

/**
 * Details about an individual case.
 */
class CaseDetailsActivity :

    FenraTixBaseActivity(),
    FeedView,
    CaseCallback2,
    PromoViewHolder.OnPromoClickListener {

    /**
     * Built in onCreate from the intent's case, so it exists before the presenter answers. The
     * options menu, follow texts and the poll fallbacks in canVote and canComment read it while
     * commentedEntry may still be null.
     */
    private var feedCase         : FeedCase?            = null
    /**
     * Stays null until the presenter calls addComment with the full entry. onCaseUploadSucceeded
     * and editor results then swap its target in place. Most ownership and permission checks go
     * through it.
     */
    private var commentedEntry   : CommentedFeedEntry?  = null
    /**
     * Last group bound by showGroup(Group). joinGroup connects to it and does nothing while it is
     * null.
     */
    private var group            : Group?               = null
    /**
     * Whether the tags text is expanded. The show-more click flips it through setTagsExpanded and
     * then picks the link label from the new value.
     */
    private var descriptionExpanded                     = false
    private var currentUser      : User?                = null
    /**
     * Which face togglePollResults shows on the poll card: false means the answer views, true
     * means the results.
     */
    private var pollShowingResults                      = false
    /**
     * Created in onCreate around the promo header view. showPromoLink binds it or hides its view.
     */
    private var headerHolder     : PromoViewHolder?     = null

    /**
     * Assigned by initCaseDetailsPresenter early in onCreate. Reading it before that throws
     * UninitializedPropertyAccessException, so setModel, attachView and every click handler depend
     * on that order.
     */
    lateinit var caseDetailsPresenter: FeedEntryPresenter
    /**
     * Files currently behind the media carousel. setCaseFiles compares each new list against it to
     * decide whether the Compose pager must be rebuilt.
     */
    private var caseFiles: List<CaseFile> = ArrayList()
    /**
     * Adapter position of the user whose profile was opened from onUserClicked, so the profile
     * result can update that row. It is -1 when that user is not in the followers list, and the
     * result is then ignored.
     */
    private var selectedUserIndex: Int = -1
    /**
     * Compares ids with ==, so when the creator id and the current user id are both null, for
     * example before addComment, this yields true.
     */
    private val isOwnCase: Boolean
        get() = commentedEntry?.target?.createdBy == currentUser?.id
    private val fullscreenState = mutableStateOf(false)
    /**
     * Holds the carousel's file index, autoplay flag and fullscreen transition flags. The Compose
     * content and the fullscreen branch of onActivityResult both go through it.
     */
    val viewModel: CaseDetailsViewModel by viewModels()
    /**
     * Both adapters are built at construction with this activity passed in. onCreate hands them to
     * the pager adapter, which shows them on the comments and followers pages.
     */
    private val commentsAdapter = CommentAdapter(this)
    private val followersAdapter = FollowersAdapter(this, this)

    /**
     * Kept as a field so the follow and unfollow menu items can run the same path with a null
     * view. onFollowClick never reads the view.
     */
    private val followClickListener: View.OnClickListener = View.OnClickListener { onFollowClick(it) }
    private val sendClickListener: View.OnClickListener = View.OnClickListener { onSendClick(it) }
    /**
     * Enables the send button whenever the field holds any character. A field holding only spaces
     * still enables it, but onSendClick trims the text and returns without posting.
     */
    private val commentWatcher: TextWatcher = object : TextWatcher {
        override fun afterTextChanged(s: Editable) {
            val view = findViewById<ImageButton?>(R.id.ibCaseDetailsSendComment)
            view?.isEnabled = s.isNotEmpty()
        }

        override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
        override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}
    }

    /**
     * Takes the presenter from the application component. It must run before setModel in onCreate
     * and before attachView in onResume.
     */
    fun initCaseDetailsPresenter() {
        caseDetailsPresenter = (application as App).component.getFeedEntryPresenter()
    }

    /**
     * Owners get an action chosen by visibility: public and colleagues cases are shared, private
     * ones open the editor at section 2, and any other visibility opens the invite screen.
     * Everyone else toggles following. For example, the owner of a private case lands in
     * CreatePostActivity.
     */
    private fun onFollowClick(v: View?) {
        val visibility = CaseVisibility.fromShortName(commentedEntry?.target?.visibility)
        if (commentedEntry?.target?.createdBy == currentUser?.id) {
            when (visibility) {
                CaseVisibility.PUBLIC, CaseVisibility.COLLEAGUES -> shareCase()
                CaseVisibility.PRIVATE -> openCreatePost()
                else -> openInviteToTarget()
            }
            return
        }
        updateFollowing()
    }

    /**
     * Trimming drops leading and trailing characters up to and including the space character, so a
     * comment of only spaces or newlines posts nothing. The send button is replaced by a spinner
     * until showComments or showError swaps it back, and the keyboard is closed before the
     * presenter posts.
     */
    private fun onSendClick(v: View?) {
        val editComment = findViewById<FenraTixEditText?>(R.id.view_feed_entry_comments_edit_comment)
        val text = editComment?.text.toString().trim { it <= ' ' }
        if (TextUtils.isEmpty(text)) {
            return
        }

        showSendProgress()
        val comment = Comment(text)
        val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.hideSoftInputFromWindow(editComment?.windowToken, 0)
        caseDetailsPresenter.postComment(comment)
    }

    /**
     * Pairs with onResume: the presenter stops calling back and upload broadcasts are unregistered
     * while the screen is paused.
     */
    public override fun onPause() {
        super.onPause()
        caseDetailsPresenter.detachView()
        CaseUploadReceiver.unregister(this)
    }

    /**
     * On the first resume commentedEntry is still null, so the comments bar keeps its layout state
     * until addComment refreshes it. The presenter gets the view back on every resume, matching
     * the detach in onPause.
     */
    public override fun onResume() {
        super.onResume()
        if (commentedEntry != null) {
            refreshCommentsBar()
        }
        caseDetailsPresenter.attachView(this)
        val c = feedCase
        if (c != null) {
            // The screen view is tracked with the case from the intent, which onCreate sets before
            // the first resume.
            AnalyticsTracker.trackScreenView(this, c, null)
        }

        CaseUploadReceiver.register(this)
    }

    /**
     * Owners get the adapter's follow-case link hidden. updateFollowerList then sets the
     * placeholder, the tab title and the page state.
     */
    override fun showUsers(users: MutableList<BasicUser>, followerCount: Int, isOwner: Boolean) {
        followersAdapter.setHideFollowCaseLink(isOwner)
        followersAdapter.updateFollowingUsers(users)
        updateFollowerList(isOwner, users, followerCount)
    }

    override fun showProgress() {
        val view = findViewById<ProgressBar?>(R.id.pbCaseDetails)
        view?.show()
    }

    override fun hideProgress() {
        val view = findViewById<ProgressBar?>(R.id.pbCaseDetails)
        view?.hide()
    }

    /**
     * The entry matches when its id equals either the uploaded case's id or the original id passed
     * with it. The uploaded case then replaces the target, and the header and carousel are rebound
     * from it.
     */
    override fun onCaseUploadSucceeded(uploadedCase: Case, originalCaseId: String) {
        val fe = commentedEntry
        if (fe != null && (fe.id == uploadedCase.id || fe.id == originalCaseId)) {
            commentedEntry?.setTarget(uploadedCase)
            bindCase(fe, fe.target)
        }
    }

    override fun onCaseUploadAborted(removedCase: Case, originalCaseId: String) {
    }

    /**
     * The menu is rebuilt because onCreateOptionsMenu keeps the follow or unfollow item based on
     * the adapter's isFollowing, set here.
     */
    override fun onFollowChanged(followReply: FollowReply) {
        followersAdapter.isFollowing = followReply.isFollowing
        followersAdapter.notifyDataSetChanged()
        updatePrimaryButton(followReply.isFollowing)
        invalidateOptionsMenu()
    }

    /**
     * FLAG_ACTIVITY_CLEAR_TOP returns to an existing institution screen in the task and closes
     * what sits above it, instead of stacking another.
     */
    override fun showJoinedGroup(groupEntry: GroupEntry) {
        val intent = InstitutionDetailsActivity.createIntent(groupEntry, "Case details")
        intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
        startActivity(intent)
    }

    /**
     * Dispatches on request code: 42 comes from showCase's editor, 53 from the report screen,
     * LikesActivity.REQUEST_PROFILE from onUserClicked, 104 from openGroupDetails and 232389 from
     * the fullscreen media screen. Other codes, such as those used by openInviteToTarget and
     * openCreatePost, match no branch.
     */
    @Deprecated("Deprecated in Java")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Whatever the editor returned is passed on to this screen's caller, with its extras when
        // there are any, before the branches below act on it.
        if (requestCode == 42) {
            if (data != null) {
                setResult(resultCode, data)
            } else {
                setResult(resultCode)
            }
            // Result 2 carries the edited case under the case key. It is bound straight away
            // unless key_delayed_upload is true; in that case the screen keeps the old target and
            // only onCaseUploadSucceeded changes it.
            if (resultCode == 2) {
                if (data != null && !data.getBooleanExtra("key_delayed_upload", false)) {
                    val fe = commentedEntry
                    if (fe != null) {
                        fe.setTarget(data.getParcelableExtra<Parcelable>("net.fenratix.android.cases.CASE") as Case?)
                        bindCase(fe, fe.target)
                        updateToolbarTitle(fe.target?.title)
                    }
                }
            } else if (resultCode == 3) {
                finish()
            }
        } else if (requestCode == 53) {
            // After a successful report the case goes back with result 3. Unlike the other
            // results, it is written here as a Gson JSON string under the same case key.
            if (resultCode == RESULT_OK) {
                val intent = Intent()
                val gson = BaseRepository.getGson()
                intent.putExtra("net.fenratix.android.cases.CASE", gson.toJson(commentedEntry?.target))
                setResult(3, intent)
                finish()
            }
        } else if (requestCode == LikesActivity.REQUEST_PROFILE && resultCode == RESULT_OK) {
            // Uses the row index saved in onUserClicked and copies the connection status from the
            // returned user JSON into that row.
            if (selectedUserIndex >= 0) {
                val userJson = data?.getStringExtra("user_profile_json")
                followersAdapter.updateUserStatus(
                    selectedUserIndex,
                    BaseRepository.getGson().fromJson(userJson, BasicUser::class.java).connectionStatusString
                )
                followersAdapter.notifyItemChanged(selectedUserIndex)
            }
        } else if (requestCode == LikesActivity.REQUEST_PROFILE && resultCode == 2217) {
            // Shows the not-found error only when the profile screen names the user it could not
            // load.
            if (data?.getStringExtra("user_key") != null) {
                showError(getString(R.string.Profile_not_found))
            }
        } else if (requestCode == 104 && resultCode == 1) {
            // Missing data or a false flag counts as not connected. Example: connected on an open
            // group gives CONFIRMED, and connected on a closed one gives SENT. Only the target's
            // first group is updated and rebound.
            val connected = data != null && data.getBooleanExtra(GroupsFeedActivity.getConnectedExtraKey(), false)
            val c = commentedEntry?.target
            if (c != null) {
                val groups = c.groups
                if (groups != null && groups.isNotEmpty()) {
                    val group = groups[0]
                    val status = if (connected) {
                        if (group.isOpen) ConnectionStatus.CONFIRMED else ConnectionStatus.SENT
                    } else {
                        ConnectionStatus.NOT_CONNECTED
                    }
                    group.setConnectionStatus(status)
                    showGroup(group)
                }
            }
        } else if (requestCode == 232389) {
            // Return from fullscreen media: the view model leaves fullscreen first, then the
            // carousel moves to the page the fullscreen screen ended on.
            viewModel.setReturningFromFullscreen(true)
            viewModel.setTransitionState(false)
            viewModel.exitFullscreen()

            // A missing extra gives 0, so a result without current_position goes back to the first
            // file. Only null data skips the update.
            val position = data?.getIntExtra("current_position", 0)
            if (position != null) {
                updatePlaybackPosition(position)
            } else {
                Logger.log("The new video position is null, so not updating anything")
            }
            // The player's transition flag is cleared whether or not the position was updated.
            VideoPlayerManager.getInstance(this).setTransitioning(false)
        }
    }

    /**
     * Opens the groups feed and closes the screens above it when one already exists in the task.
     */
    fun onReportSent() {
        val intent = GroupsFeedActivity.createIntent()
        intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP

        startActivity(intent)
    }

    /**
     * Nothing is shown here: the title and message go back to the caller as extras with
     * RESULT_CANCELED, and this screen closes.
     */
    override fun showDialog(title: String, message: String) {
        val returnIntent = Intent()
        returnIntent.putExtra("net.fenratix.android.key_fail_title", title)
        returnIntent.putExtra("net.fenratix.android.key_fail_message", message)

        setResult(RESULT_CANCELED, returnIntent)
        finish()
    }

    /**
     * Opens the editor for the loaded case. Its answer arrives in onActivityResult under request
     * 42.
     */
    override fun showCase(aCase: Case) {
        val intent = Intent(this, CreatePostActivity::class.java)
        intent.putExtra("requestCode", 42)
        intent.putExtra("net.fenratix.android.cases.CASE", aCase)
        startActivityForResult(intent, 42)
    }

    override fun onCaseUploadFailed(changedCase: Case) {
    }

    /**
     * Runs after a comment is posted. It moves to the comments page, appends the returned
     * comments, stores the new total and retitles the tab.
     */
    override fun showComments(commentPaginatedReply: CommentPaginatedReply) {
        val viewPager = findViewById<HeightAdjustingViewPager?>(R.id.vpCaseDetailsLists)
        val etComment = findViewById<EditText?>(R.id.view_feed_entry_comments_edit_comment)
        val stickyScroll = findViewById<StickyScrollView>(R.id.ssvCaseDetails)

        viewPager?.currentItem = 0 // showing comments

        commentsAdapter.appendComments(commentPaginatedReply.results)
        val fe = commentedEntry
        if (fe != null) {
            fe.setCommentCount(commentPaginatedReply.total)
            // The menu is rebuilt only when the count becomes exactly one, the first comment.
            if (fe.commentCount == 1) {
                invalidateOptionsMenu()
            }
            updateCommentsTab(fe)
        }

        // Restores the send button that showSendProgress hid, clears the field, and puts the
        // comments page into state 0.
        hideSendProgress()
        commentsAdapter.notifyDataSetChanged()
        etComment?.setText("")
        // The pager's first child is taken as the comments page and must be a MultiStateView. A
        // null child makes this cast throw.
        val commentsPage = viewPager?.getChildAt(0)
        (commentsPage as MultiStateView).setViewState(0)
        // The jump to the bottom is posted 200 ms later, so the scroll view can measure the new
        // rows before it scrolls.
        val jumpToLatestComment = Runnable {
            stickyScroll.smoothFullScroll(View.FOCUS_DOWN)
        }

        val handler = Handler()
        handler.postDelayed(jumpToLatestComment, 200)
        trackCommentAction("Commented", true)
    }

    override fun appendComments(reply: CommentPaginatedReply): Boolean {
        // Users from the reply are cached before the comments are added, so findUser and other
        // UserCache lookups can resolve their authors. The method returns true in every case.
        UserCache.cacheUsers(reply.users)

        commentsAdapter.appendComments(reply.results)
        commentsAdapter.notifyDataSetChanged()
        return true
    }

    fun showLikes(commentType: Int, caseId: String, commentId: String) {
        val intent = LikesActivity.newIntent(this, commentType, caseId, commentId)
        startActivity(intent)
    }

    override fun onReplyRequested(likeType: Int, commentId: String) {
        val id = commentedEntry?.id
        if (id != null) {
            showLikes(likeType, id, commentId)
        }
    }

    /**
     * Offers a chooser of apps that view PDFs for the URI, granting the chosen one read access
     * through the intent flag.
     */
    override fun showLink(pdf: String) {
        val share = Intent(Intent.ACTION_VIEW)
        share.setDataAndType(Uri.parse(pdf), "application/pdf")
        share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        startActivity(Intent.createChooser(share, resources.getString(R.string.feed_view_target_share_link_by)))
    }

    override fun onCommentsLoadError() {
        commentsAdapter.notifyDataSetChanged()
    }

    override fun showLoadingState() {
        Toast.makeText(this, getString(R.string.Done), Toast.LENGTH_SHORT).show()
    }

    /**
     * Looks only in UserCache. A user not cached by appendComments or elsewhere comes back null,
     * and showHeaderUser then hides the header avatar.
     */
    override fun findUser(userId: String): BasicUser? {
        return UserCache.getUser(userId)
    }

    /**
     * Main bind once the presenter has the full entry. It stores the entry, rebuilds the menu,
     * feeds the comments adapter, adds alerts and refreshes the comments bar. It then sets up the
     * input, the comments page state, the poll card and the promo disclaimer.
     */
    override fun addComment(commentedFeedEntry: CommentedFeedEntry) {
        val listsPager = findViewById<ViewPager?>(R.id.vpCaseDetailsLists)
        val disallowedContainer = findViewById<LinearLayout?>(R.id.view_feed_entry_comments_disallowed_container)
        val commentsContainer = findViewById<RelativeLayout?>(R.id.view_feed_entry_comments_bar)
        val editComment = findViewById<FenraTixEditText?>(R.id.view_feed_entry_comments_edit_comment)
        val sendComment = findViewById<ImageButton?>(R.id.ibCaseDetailsSendComment)

        val msv = findViewById<TextView>(R.id.tvMsvEmpty)
        val pdv = findViewById<PollCardView>(R.id.pdvCaseDetails)
        val promoDivider = findViewById<LinearLayout>(R.id.viewFeedPromotionalDisclaimerBar)
        val promoDisclaimerText = findViewById<TextView>(R.id.viewFeedPromotionalDisclaimerText)
        val v = findViewById<TextView>(R.id.view_feed_entry_comments_disallowed_text)

        // Set before invalidateOptionsMenu so the rebuilt menu keeps the right one of follow and
        // unfollow.
        followersAdapter.isFollowing = commentedFeedEntry.isFollowed

        commentedEntry = commentedFeedEntry
        invalidateOptionsMenu()
        commentsAdapter.setFeedEntry(commentedEntry)

        // showAlerts only appends views, so every call here adds the entry's alerts to whatever
        // the list already holds.
        showAlerts(commentedEntry?.alerts)

        refreshCommentsBar()

        // Owners with a queued upload for this entry get a banner saying their latest edits are
        // not shown yet.
        if (commentedEntry?.target?.createdBy == currentUser?.id) {
            if (CaseUploadQueue.hasPendingUpload(application, commentedEntry?.id)) {
                showBanner(
                    getString(R.string.Pending_upload),
                    getString(R.string.Note_Your_latest_case_edits_wont_be_shown),
                    "{fa-info-circle}",
                    null
                )
            }
        }

        // Result 2 with the current target is set on every bind, so the caller gets the latest
        // case however this screen is closed, unless a later setResult replaces it.
        val result = Intent()
        result.putExtra("net.fenratix.android.cases.CASE", commentedEntry?.target)
        setResult(2, result)

        // canVote is true when there is no poll, the user has answered, the poll is closed or the
        // user owns it. Otherwise the else branch below disables commenting outright.
        val canVote = canVote()
        if (listsPager != null) {
            val commentsView = listsPager.getChildAt(0)
            if (commentsView != null) {
                if (canVote()) {
                    // Disallow comments if the case disallows them or the user may not post
                    val canComment = canComment()

                    disallowedContainer?.visibility = if (!canComment) View.VISIBLE else View.GONE
                    commentsContainer?.visibility = if (canComment) View.VISIBLE else View.GONE
                    editComment?.isEnabled = canComment
                    sendComment?.isEnabled = canComment

                    // Picks the bar's reason text. Example: an unverified user, comments allowed
                    // and zero comments gives the get-verified-to-comment text, and the same user
                    // with 4 comments gets the see-and-post variant. Comments turned off give the
                    // disallowed text. A verified user blocked for another reason keeps whatever
                    // text was there.
                    if (!canComment) {
                        val isVerified = currentUser?.isVerified
                        val commentable = commentedEntry?.target?.allowComments
                        val numberOfComments = commentedEntry?.commentCount ?: 0

                        if (isVerified == false && commentable == true && numberOfComments == 0) {
                            v.setText(R.string.get_verified_to_comment)
                        } else if (isVerified == false && commentable == true && numberOfComments > 0) {
                            v.setText(R.string.get_verified_to_see_and_post_comments)
                        } else if (commentable == false) {
                            v.setText(R.string.poll_vote_comment_disallowed)
                        }
                    }
                } else {
                    editComment?.isEnabled = false
                    sendComment?.isEnabled = false

                    commentsContainer?.visibility = View.GONE
                    disallowedContainer?.visibility = View.VISIBLE
                }

                val multiStateView = commentsView as MultiStateView

                // State 0 needs at least one comment and a user allowed past the poll. Anything
                // else uses state 2, the same state the followers page uses for an empty list.
                if (commentedFeedEntry.commentCount != 0 && canVote) {
                    multiStateView.setViewState(0)
                } else {
                    multiStateView.setViewState(2)
                }

                // Message to tell user they need to be the first to comment or get verified
                updateCommentsDisallowed(msv)
            }
        }

        // The cast holds because commentedEntry was assigned from the non-null parameter above.
        val poll = (commentedEntry as CommentedFeedEntry).target.poll
        // The poll card only appears for two or more answers, and only four answer views are
        // wired. Click positions 0 to 3 index poll.answer.
        if (poll != null && poll.answer.size > 1) {
            pdv.show()
            pdv.setQuestion(poll.question)
            // Once any answer carries the user's vote, the card shows results. Otherwise it shows
            // answer views, and only verified users get click listeners, so unverified users see
            // answers that do nothing when tapped.
            if (poll.answer.any { it.userAnswered == true }) {
                pdv.bindPoll(poll)
            } else {
                pdv.setAnswers(poll)
                if (UserStore.getCurrentUser(this).isVerified) {
                    pdv.answerA.setOnClickListener { voteOnPoll(poll, 0) }
                    pdv.answerB.setOnClickListener { voteOnPoll(poll, 1) }
                    pdv.answerC.setOnClickListener { voteOnPoll(poll, 2) }
                    pdv.answerD.setOnClickListener { voteOnPoll(poll, 3) }
                }
            }
            // Statistics and the view-results link are set only when the card is shown.
            showPollStatistics(commentedEntry as CommentedFeedEntry)
        }

        // The bar is handled here only when the target has a disclaimer. An empty disclaimer
        // leaves the bar as refreshCommentsBar set it.
        if (hasPromoDisclaimer()) {
            promoDivider.visibility = if (hasPromoDisclaimer()) View.VISIBLE else View.GONE
            promoDisclaimerText.text = commentedEntry?.target?.disclaimer
        }
    }

    private fun hasPromoDisclaimer(): Boolean {
        return !StringUtils.isEmpty(commentedEntry?.target?.disclaimer)
    }

    /**
     * Falls back to feedCase's poll while commentedEntry is null, and returns true when neither
     * has one. Example: an open poll owned by someone else that this user has not answered gives
     * false; voting, closing or ownership makes it true.
     */
    private fun canVote(): Boolean {
        val poll = commentedEntry?.target?.poll ?: feedCase?.poll ?: return true
        val isOwner = (commentedEntry?.target?.createdBy ?: feedCase?.createdBy) == currentUser?.id
        return poll.answer.map { it.userAnswered }.contains(true) || (poll.expired ==
                true) || isOwner
    }

    /**
     * Sets tv, the comments page's empty-state text, and the disallowed text in the comment bar. A
     * first pass picks a base message, the long chain then refines it when the target carries a
     * poll, and the final check hides tv for unverified users once comments exist. Returns early
     * without an entry.
     */
    fun updateCommentsDisallowed(tv: TextView) {
        if (commentedEntry == null) {
            return
        }

        val disallowedText = findViewById<TextView>(R.id.view_feed_entry_comments_disallowed_text)

        val fe = commentedEntry as CommentedFeedEntry
        // isPoll means the target was created as a poll, while target.poll can also be set on
        // other targets. The chain below tells the two apart.
        val isPoll = fe.target.createdAs == "poll"
        val canVote = canVote()
        val hasComments = fe.commentsTotal > 0
        val isOwner = fe.target.createdBy == currentUser?.id
        val commentsAllowed = fe.target.allowComments
        val isVerified = currentUser?.isVerified

        // For non-poll targets, a non-owner with comments gets the get-verified text before
        // allowComments is looked at. Otherwise allowed comments invite a first comment, and
        // disallowed ones hide tv.
        when {
            isPoll -> when {
                commentsAllowed -> tv.setText(R.string.feed_view_target_be_first_to_comment_on_poll)
                else -> tv.visibility = View.GONE
            }
            !isOwner && hasComments -> tv.setText(R.string.get_verified_to_see_and_post_comments)
            commentsAllowed -> tv.setText(R.string.feed_view_target_be_first_to_comment)
            else -> tv.visibility = View.GONE
        }

        // Example: a case with an attached poll, viewed by a non-owner who has not voted, with no
        // comments and comments allowed, ends with the vote-to-be-first text in tv and the
        // vote-to-comment text in the bar. Branches that only set text keep the visibility tv got
        // in the first pass.
        if (fe.target.poll != null) {
            if (!isPoll && !isOwner && !canVote && !hasComments && commentsAllowed) {
                tv.text = getString(R.string.vote_on_poll_be_first_to_comment)
                disallowedText.text = getString(R.string.poll_vote_comment)
            } else if (!isPoll && !isOwner && !canVote && !hasComments && !commentsAllowed) {
                tv.hide()
                disallowedText.text = getString(R.string.poll_vote_comment_disallowed)
            } else if (!isPoll && !isOwner && canVote && !hasComments && commentsAllowed) {
                tv.text = getString(R.string.be_first_to_comment)
            } else if (!isPoll && !isOwner && canVote && !hasComments && !commentsAllowed) {
                tv.hide()
                disallowedText.text = getString(R.string.poll_vote_comment_disallowed)
            } else if (!isPoll && !isOwner && !canVote && hasComments && commentsAllowed) {
                tv.text = getString(R.string.vote_to_see_comments)
                disallowedText.text = getString(R.string.poll_vote_comment)
            } else if (!isPoll && !isOwner && !canVote && hasComments && !commentsAllowed) {
                tv.text = getString(R.string.vote_to_see_comments)
                disallowedText.text = getString(R.string.poll_vote_comment_disallowed)
            } else if (isPoll && !isOwner && !canVote && !hasComments && commentsAllowed) {
                tv.text = getString(R.string.vote_on_poll_be_first_to_comment)
                disallowedText.text = getString(R.string.poll_vote_comment)
            } else if (isPoll && !isOwner && !canVote && !hasComments && !commentsAllowed) {
                tv.hide()
                disallowedText.text = getString(R.string.poll_vote_comment_disallowed)
            } else if (isPoll && !isOwner && canVote && commentsAllowed) {
                tv.setText(R.string.feed_view_target_be_first_to_comment_on_poll)
            } else if (isPoll && !isOwner && canVote && !commentsAllowed) {
                tv.hide()
                disallowedText.text = getString(R.string.poll_vote_comment_disallowed)
            } else if (isPoll && !isOwner && !canVote && hasComments && commentsAllowed) {
                tv.text = getString(R.string.vote_to_see_comments)
                disallowedText.text = getString(R.string.poll_vote_comment)
            } else if (isPoll && !isOwner && !canVote && hasComments && !commentsAllowed) {
                tv.show()
                tv.text = getString(R.string.vote_to_see_comments)
                disallowedText.text = getString(R.string.poll_vote_comment_disallowed)
            } else if (isPoll && !isOwner && !canVote && hasComments && !commentsAllowed) {
                tv.show()
                tv.text = getString(R.string.vote_to_see_comments)
                disallowedText.text = getString(R.string.poll_vote_comment_disallowed)
            } else if (!isPoll && isOwner && !hasComments && commentsAllowed) {
                tv.text = getString(R.string.get_discussion_started)
            } else if (!isPoll && isOwner && !hasComments && !commentsAllowed) {
                tv.hide()
                disallowedText.text = getString(R.string.poll_vote_comment_disallowed)
            } else if (isPoll && isOwner && !hasComments && commentsAllowed) {
                tv.text = getString(R.string.get_poll_discussion_started)
            } else if (isPoll && isOwner && !hasComments && !commentsAllowed) {
                tv.hide()
                disallowedText.text = getString(R.string.poll_vote_comment_disallowed)
            }
        }
        // Runs last, so it overrides every branch above. A null isVerified, when there is no
        // current user, does not hide tv.
        if (isVerified == false && hasComments) {
            // User should get verified and see comments
            tv.hide()
        }
    }

    /**
     * Empty titles are hidden. Case and FeedCase targets created as polls that carry poll data
     * also hide the title, since the poll card shows the question. Any other BaseCase type shows
     * it.
     */
    private fun bindTitle(bc: BaseCase, title: String?) {
        val tvCpnCaseDetailsTitle = findViewById<TextView>(R.id.lblCaseDetailsHeaderTitle)
        if (TextUtils.isEmpty(title)) {
            tvCpnCaseDetailsTitle.hide()
        } else {
            if (bc is Case) { // Hide title if it's a poll
                if (bc.createdAs != null && bc.createdAs == "poll") {
                    if (bc.poll != null) {
                        tvCpnCaseDetailsTitle.hide()
                        return
                    }
                }
            } else if (bc is FeedCase) {
                if (bc.createdAs != null && bc.createdAs == "poll") {
                    if (bc.poll != null) {
                        tvCpnCaseDetailsTitle.hide()
                        return
                    }
                }
            }

            tvCpnCaseDetailsTitle.show()
            tvCpnCaseDetailsTitle.text = title
        }
    }

    /**
     * A null user, for instance one missing from UserCache, hides the avatar and clears its click
     * listener, so a listener from an earlier bind cannot fire.
     */
    private fun showHeaderUser(headerUser: BasicUser?) {
        val headerView = findViewById<UserThumbnailView>(R.id.utvCaseDetailsHeader)
        if (headerUser == null) {
            headerView.hide()
            headerView.setOnClickListener(null)
            return
        }

        headerView.setupWithDisplayable(headerUser)
        headerView.setOnClickListener({ v -> onUserClicked(headerUser, 0) }
        )
        headerView.show()
    }

    /**
     * Update the comments tab title with the current number of comments.
     *
     * @param fe Feed entry from which we peek the comment count.
     */
    private fun updateCommentsTab(fe: CommentedFeedEntry) {
        // The count is both the plural selector and the format argument, so 1 picks the singular
        // form and prints 1.
        val commentCount = fe.commentCount

        val tabLayout = findViewById<TabLayout?>(R.id.tabLayoutCaseDetails)
        val tab = tabLayout?.getTabAt(0)
        tab?.setText(resources.getQuantityString(R.plurals.plurals_case_comments, commentCount, commentCount))
    }

    /**
     * Tags are HTML with line breaks removed, capped at two lines, with the toggle shown only when
     * the text is cut off. The text is set again after the branch, so an empty tags string also
     * replaces the old text.
     */
    private fun showTags(tags: String?) {
        // Show tags
        val tvTags = findViewById<TextView?>(R.id.lblCaseDetailsHeaderTags)
        val toggle = findViewById<TextView>(R.id.lblCaseDetailsHeaderShowMore)
        var text: String? = tags
        if (tvTags != null) {
            if (TextUtils.isEmpty(text)) {
                tvTags.hide()
                toggle.hide()
            } else {
                tvTags.show()

                // Each bind collapses the tags to two lines and resets the link label to show
                // more.
                tvTags.maxLines = 2
                text = text?.replace("\n", "")
                val html = Html.fromHtml(text)
                tvTags.text = html

                toggle.setText(R.string.feed_view_target_Show_more)
                toggle.visibleIf { tvTags.isTruncated() }
            }
            val tagsHtml = Html.fromHtml(text)
            tvTags.text = tagsHtml
        }
    }

    /**
     * minLines is set to 0 both ways, so only maxLines decides the height.
     */
    private fun setTagsExpanded(expanded: Boolean) {
        // Toggle maxLines to fully display text
        val tvTags = findViewById<TextView>(R.id.lblCaseDetailsHeaderTags)
        descriptionExpanded = expanded

        if (expanded) {
            tvTags.setMinLines(0)
            tvTags.setMaxLines(Int.MAX_VALUE)
        } else {
            tvTags.setMinLines(0)
            tvTags.setMaxLines(2)
        }
    }

    /**
     * A false commentsAllowed always gives false. Without a poll, posting needs a target open to
     * unverified comments or a verified user. With a poll, the owner may comment without
     * verification, while others must also have answered or see a closed poll. Example: a verified
     * non-owner on an open, unanswered poll gets false.
     */
    private fun canComment(): Boolean {
        val commentsAllowed = commentedEntry?.target?.allowComments ?: false
        val openToAll = commentedEntry?.target?.canUnverifiedComment == true
        val mayPost = openToAll || currentUser?.isVerified == true

        val poll = commentedEntry?.target?.poll ?: feedCase?.poll ?: return commentsAllowed && mayPost
        val isOwner = (commentedEntry?.target?.createdBy ?: feedCase?.createdBy) == currentUser?.id
        val anyAnswered = poll.answer.map { it.userAnswered }.contains(true)
        val hasClosed = poll.expired ?: false
        return commentsAllowed && ((anyAnswered && mayPost) || (hasClosed && mayPost) || isOwner)
    }

    /**
     * Only wires the results link. The card's first face is set in addComment.
     */
    private fun showPoll(poll: Poll) {
        val tvPollViewResults = findViewById<TextView>(R.id.pollViewResults)
        val pollView = findViewById<PollCardView>(R.id.pdvCaseDetails)

        // Click to switch between the voting screen and the poll results
        tvPollViewResults.setOnClickListener { togglePollResults(pollView, poll, tvPollViewResults) }
    }

    /**
     * Each tap flips between answers and results, and the link label changes to offer the other
     * face.
     */
    private fun togglePollResults(pollView: PollCardView, poll: Poll, viewResults: TextView) {
        if (pollShowingResults) {
            pollView.setAnswers(poll)
            viewResults.text = getString(R.string.case_card_poll_view_results)
            pollShowingResults = false
            return
        }
        pollView.bindPoll(poll)
        viewResults.text = getString(R.string.case_card_poll_view_vote)
        pollShowingResults = true
    }

    /**
     * The followers page is the pager's second child. Until the pager has created it this does
     * nothing, tab title included. Owners with no followers get the placeholder; otherwise the
     * empty text is styled as a link.
     */
    private fun updateFollowerList(isOwner: Boolean, users: List<BasicUser>, followerCount: Int) {
        val listsPager = findViewById<ViewPager?>(R.id.vpCaseDetailsLists)
        val followersView = listsPager?.getChildAt(1)

        if (followersView != null) {
            // Show placeholder
            val msv = followersView.findViewById<TextView>(R.id.tvMsvEmpty)
            if (isOwner && users.isEmpty()) {
                showNoFollowers(msv)
            } else {
                msv.gravity = Gravity.CENTER_VERTICAL or Gravity.LEFT
                msv.setTextColor(ContextCompat.getColor(this, R.color.selector_links))
            }

            updateFollowersTab(followerCount)
            showFollowersList(users)
        }
    }

    /**
     * Chooses the poll or case wording from the intent's case. The empty listener replaces any
     * earlier click handler, so taps on the placeholder do nothing.
     */
    private fun showNoFollowers(msv: TextView) {
        val c = feedCase
        val noFollowersString: String =
            if (c?.createdAs == "poll") {
                resources.getString(R.string.feed_view_target_no_followers_own_poll)
            } else {
                resources.getString(R.string.feed_view_target_no_followers_own_case)
            }

        msv.setText(noFollowersString)
        msv.setOnClickListener {
        }
        msv.gravity = Gravity.CENTER
        msv.setTextColor(ContextCompat.getColor(this, R.color.fenratix_color_text_primary))
    }

    /**
     * Tab 1 is the followers tab. The count both selects the plural form and fills it in.
     */
    private fun updateFollowersTab(followerCount: Int) {
        val tab = findViewById<TabLayout>(R.id.tabLayoutCaseDetails).getTabAt(1)
        tab?.setText(resources.getQuantityString(R.plurals.plurals_case_followers, followerCount, followerCount))
    }

    /**
     * Casts the second pager child, which must exist and be a MultiStateView. An empty list uses
     * state 2, any other list state 0.
     */
    private fun showFollowersList(users: List<BasicUser>) {
        val listsPager = findViewById<ViewPager?>(R.id.vpCaseDetailsLists)
        val followersView = listsPager?.getChildAt(1) as MultiStateView
        if (users.isEmpty()) {
            followersView.setViewState(2)
        } else {
            followersView.setViewState(0)
        }
        updateFollowsState()
    }

    /**
     * Requires commentedEntry: following!! throws a NullPointerException when it is null, so this
     * may only run after addComment. Poll wording sets both labels in either state. For other
     * targets the header label changes only when the user is not following, and keeps its old text
     * otherwise.
     */
    private fun updateFollowsState() {
        val c = feedCase
        val isPoll = c?.createdAs == "poll"

        val following = commentedEntry?.isFollowed
        val followText = findViewById<HtmlTextView>(R.id.lblCaseDetailsHeaderFollowCase)
        val unfollowText = findViewById<TextView>(R.id.llCaseDetailsUnfollowText)

        if (isPoll) {
            val pollFollowString = getString(R.string.feed_view_target_no_followers_poll)
            val pollUnfollowString = getString(R.string.feed_view_target_Youre_following_this_poll)
            following!!
            followText.setHtmlText(if (following) pollUnfollowString else pollFollowString)
            unfollowText.text = if (following) pollUnfollowString else pollFollowString
        } else {
            val followString = getString(R.string.feed_view_target_no_followers)
            val unfollowString = getString(R.string.feed_view_target_Youre_following)
            following!!
            if (!following) followText.setHtmlText(followString)
            unfollowText.text = if (following) unfollowString else followString
        }
    }

    /**
     * Switches the description from the TextView to the WebView. The HTML loads with no base URL,
     * and UrlRouterWebViewClient receives the WebView's navigation, so tapped links go through it.
     */
    private fun setDescriptionHtml(description: String) {
        val tvDescription = findViewById<TextView>(R.id.lblCaseDetailsHeaderDescription)
        val webView = findViewById<WebView>(R.id.lblCaseDetailsHeaderDescriptionWebView)

        tvDescription.hide()
        webView.show()
        webView.setLayerType(View.LAYER_TYPE_HARDWARE, null)
        webView.setWebViewClient(UrlRouterWebViewClient(this))
        webView.loadDataWithBaseURL(null, description, "text/html", "UTF-8", null)
        webView.reload()
    }

    /**
     * Null or empty text hides the TextView. This method does not touch the WebView.
     */
    private fun setDescriptionText(description: String?) {
        val tvDescription = findViewById<TextView>(R.id.lblCaseDetailsHeaderDescription)

        if (TextUtils.isEmpty(description)) {
            tvDescription.hide()
            return
        }

        tvDescription.show()
        tvDescription.text = description
    }

    /**
     * Shares the underlying case when it is shareable.
     */
    private fun shareCase() {
        // A null canShare counts as not shareable.
        val fe = commentedEntry
        if (fe?.target?.canShare ?: false) {
            ShareReceiver.shareTarget(commentedEntry?.target, this, null, "Case details")
        }
    }

    /**
     * Rebuilds the Compose carousel only when the file set changes. Null files keep the previous
     * list: with [a] shown and null passed, newFiles is empty, the sizes differ, and the carousel
     * is rebuilt with [a]. With [a,b] shown and [b,a] passed, the sizes match and every file is
     * contained, so nothing is rebuilt and the new order is ignored.
     */
    private fun setCaseFiles(files: List<CaseFile>?) {
        val carousel = findViewById<ComposeView>(R.id.pagerCaseDetailsHeader)
        val carouselIndicator = findViewById<CirclePageIndicator>(R.id.cpiCaseDetailsHeader)
        val newFiles: List<CaseFile> = files ?: ArrayList()

        // Unchanged only when the sizes match and every new file is already shown.
        var unchanged = false
        if (caseFiles.size == newFiles.size) {
            unchanged = newFiles.all { caseFiles.contains(it) }
        }

        if (files != null) {
            caseFiles = files
        }
        val parent = carousel.parent as View
        // An empty list hides the carousel's parent container.
        if (caseFiles.isEmpty()) {
            parent.hide()
            return
        }
        parent.show()

        // Visibility is settled above before this return, so an unchanged list still shows or
        // hides its container.
        if (unchanged) return

        val pages = caseFiles.toMutableList()
        viewModel.setCaseFiles(pages)

        // The pager starts on the view model's index. The LaunchedEffect keyed on that index
        // scrolls it whenever the index changes, such as after updatePlaybackPosition. A tap marks
        // fullscreen in the view model and opens FullScreenMediaActivity with the files and the
        // tapped index under request 232389.
        carousel.setContent {
            val currentPage by viewModel.currentFileIndexFlow.collectAsState()
            val autoPlay by viewModel.autoPlay.collectAsState()
            val pagerState = rememberPagerState(initialPage = currentPage) { pages.size }
            CaseMediaPager(pagerState, viewModel, pages, autoPlay) { index ->
                viewModel.enterFullscreen()
                val intent = Intent(this@CaseDetailsActivity, FullScreenMediaActivity::class.java)
                intent.putParcelableArrayListExtra("casefiles", ArrayList(pages))
                intent.putExtra("currentfile", index)
                startActivityForResult(intent, 232389)
            }
            LaunchedEffect(currentPage) {
                pagerState.scrollToPage(viewModel.currentFileIndexFlow.value)
            }
        }

        // The page dots appear only for two or more files.
        if (caseFiles.size == 1) {
            carouselIndicator.hide()
        } else {
            carouselIndicator.show()
        }
    }

    override fun onUserClicked(user: BasicUser?, type: Int) {
        // indexOf gives -1 for a user outside the followers list, such as the header author, so
        // the profile result then leaves the list alone.
        selectedUserIndex = followersAdapter.getModels().indexOf(user)
        val intent = ProfileActivity.createIntent(user?.id, this)
        startActivityForResult(intent, LikesActivity.REQUEST_PROFILE)
    }

    private fun updateToolbarTitle(title: String?) {
        getSupportActionBar()?.setTitle(title);
    }

    /**
     * Does nothing without an entry, a target or a creator id, and the snack bars are then not
     * updated either. Snack bars are set before the promo check, so promoted entries keep them
     * while the button is hidden. Owners get share, change-visibility or invite text by
     * visibility, followers lose the button, and others see it with its layout text.
     */
    private fun updatePrimaryButton(following: Boolean) {
        val btnPrimary = findViewById<TextView?>(R.id.btn_case_details_primary)
        if (commentedEntry == null) return
        val target = commentedEntry?.target ?: return
        target.createdBy ?: return
        val visibility = CaseVisibility.fromShortName(target.visibility)
        val isOwner = target.createdBy == currentUser?.id

        updateFollowSnackBar(isOwner, following)

        if (commentedEntry?.promoLink != null) {
            btnPrimary?.hide()
            return
        }

        when {
            isOwner -> {
                btnPrimary?.show()

                val isPoll = commentedEntry?.target?.createdAs == "poll"
                val changeVisibilityText = if (isPoll)
                        R.string.case_card_change_poll_visibility
                    else
                        R.string.case_card_change_case_visibility
                val shareCaseText = if (isPoll)
                        R.string.case_card_share_poll
                    else
                        R.string.case_card_share_case

                when (visibility) {
                    CaseVisibility.PUBLIC, CaseVisibility.COLLEAGUES -> btnPrimary?.setText(shareCaseText)

                    CaseVisibility.PRIVATE -> btnPrimary?.setText(changeVisibilityText)

                    else -> btnPrimary?.setText(R.string.feed_view_invite_connections)
                }
            }

            following -> {
                btnPrimary?.hide()
            }

            else -> {
                // User is not the case owner or following
                btnPrimary?.show()
            }
        }
    }

    /**
     * From API level Q the PDF downloads without asking for storage permission. Older levels need
     * WRITE_EXTERNAL_STORAGE: a rationale dialog when the system asks for one, otherwise a direct
     * request, and onRequestPermissionsResult calls this again.
     */
    private fun exportPdf() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            caseDetailsPresenter.downloadPdf()
            return
        }
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            if (shouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                PermissionDialogs.showRationale(
                    this,
                    R.string.permissions_export_as_PDF,
                    R.string.permissions_export_as_pdf_rationale,
                    { _, _ -> requestStoragePermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) })
                return
            }
            requestStoragePermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
            return
        }
        caseDetailsPresenter.downloadPdf()
    }

    /**
     * True when the entry has any comments or its first accreditation is ACCREDITED. Example: 3
     * comments and no accreditations give true, so onCreateOptionsMenu keeps the plain export item
     * for the owner.
     */
    private fun isAccredited(): Boolean {
        return commentedEntry != null && (commentedEntry?.commentsTotal != 0 || commentedEntry?.target?.accreditations?.firstOrNull()?.status == Accreditation.AccreditationStatus.ACCREDITED)
    }

    /**
     * Opens the promo URL in a Custom Tab whose toolbar uses the secondary color.
     */
    override fun onPromoClick(link: PromoLink) {
        val url = link.url
        val builder = CustomTabsIntent.Builder()
        builder.setToolbarColor(ContextCompat.getColor(this, R.color.fenratix_color_secondary))

        val customTabsIntent = builder.build()
        customTabsIntent.launchUrl(this, Uri.parse(url))
    }

    /**
     * Adds a view for each alert of the entry.
     */
    private fun showAlerts(alerts: ArrayList<Alerts>?) {
        // Null alerts add nothing, and this method removes none of the views already in the
        // layout.
        val layout = findViewById<LinearLayout>(R.id.postDetailsAlertList)

        if (alerts != null) {
            for (alert in alerts) {
                val postAlert = PostAlert(this)
                postAlert.bindAlert(alert)
                layout.addView(postAlert)
            }
        }
    }

    /**
     * Request code 12. onRequestPermissionsResult does not check the code, so any permission
     * result reaches the export path.
     */
    private fun requestStoragePermission(permission: String) {
        requestPermissions(arrayOf(permission), 12)
    }

    /**
     * An empty permissions array, which the platform reports when the request is interrupted, is
     * ignored. A grant reruns exportPdf, which now finds the permission and downloads. A denial
     * shows the rationale again or, when the system no longer asks for one, the denied dialog.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)

        if (permissions.isEmpty()) {
            return
        }

        if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            exportPdf()
        } else {
            if (shouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                PermissionDialogs.showRationale(
                    this,
                    R.string.permissions_export_as_PDF,
                    R.string.permissions_export_as_pdf_rationale,
                    { _, _ -> requestStoragePermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) })
            } else {
                PermissionDialogs.showDenied(
                    this,
                    R.string.permissions_export_as_PDF,
                    R.string.permissions_pdf_actively_denied_write_external,
                    false
                )
            }
        }
    }

    override fun onCaseUploadStarted(receivedCase: Case) {
    }

    override fun showRetry() {
        showError(getString(R.string.error_happened_try_again))
    }

    override fun showConnection(connectionReply: ConnectionResponse) {
        // Only the first group of the target is updated, the same group bindCase shows.
        commentedEntry?.target?.groups?.get(0)?.setConnectionStatus(connectionReply.getStatus())

        val btnJoinGroup = findViewById<TextView>(R.id.lblCaseDetailsJoinGroup)
        val pbFeaturedGroup = findViewById<ProgressBar?>(R.id.pbCaseDetailsFeaturedGroup)

        // The spinner from joinGroup is replaced by the button, labelled member for CONFIRMED and
        // pending for any other status.
        pbFeaturedGroup?.hide()
        btnJoinGroup.show()

        if (connectionReply.getStatus() == ConnectionStatus.CONFIRMED) {
            btnJoinGroup.setText(R.string.group_list_member)
        } else {
            btnJoinGroup.setText(R.string.group_request_pending)
        }

        val colorResId = R.color.fenratix_color_text_primary
        btnJoinGroup.setTextColor(ContextCompat.getColor(this, colorResId))
    }

    override fun hideKeyboard() {
        // Shows the retry error and returns the join button and spinner to how they were before
        // joinGroup.
        showRetryError()
        val btnJoinGroup = findViewById<TextView>(R.id.lblCaseDetailsJoinGroup)
        val pbFeaturedGroup = findViewById<ProgressBar?>(R.id.pbCaseDetailsFeaturedGroup)

        btnJoinGroup.isClickable = true
        btnJoinGroup.show()
        pbFeaturedGroup?.hide()
    }

    override fun showEmptyView() {
        // Tells the user the case was deleted, then leaves with result 3 and the last known
        // target.
        Toast.makeText(this, R.string.feed_view_target_case_deleted, Toast.LENGTH_SHORT).show()
        val result = Intent()
        result.putExtra("net.fenratix.android.cases.CASE", commentedEntry?.target)
        setResult(3, result)
        finish()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Order matters: the presenter and its model come first, the layout is set before any
        // findViewById, and the header is bound from the intent's case before the presenter
        // delivers the full entry.
        super.onCreate(savedInstanceState)

        // The dispatcher asks the most recently added enabled callback first, so this one runs
        // only after the callback added at the end of onCreate disables itself. With no model it
        // finishes the activity; with one it consumes the press.
        onBackPressedDispatcher.addCallback(this,
            object : OnBackPressedCallback(true) {
                override fun handleOnBackPressed() {
                    if (caseDetailsPresenter.getModel() != null) {
                        caseDetailsPresenter.getView()
                        return
                    }
                    finish()
                }
            },
        )

        val extras = intent.extras
        // The case extra is required. createIntent supplies it, and a missing one throws here.
        val receivedCase = intent.getParcelableExtra<Parcelable>("net.fenratix.android.cases.CASE")!! as BaseTarget
        feedCase = FeedCase(receivedCase)
        val caseGroupState: CaseGroupState

        // With a create-case source, group_id and org_type are required extras. Otherwise the
        // model gets no source, an empty group id and the GROUPS kind.
        if (extras?.getString("net.fenratix.android.cases.CREATE_CASE_SOURCE") != null) {
            caseGroupState = CaseGroupState( receivedCase,
                extras.getString("net.fenratix.android.cases.CREATE_CASE_SOURCE"),
                extras.getString("group_id")!!,
                extras.getSerializable("org_type") as GroupsRepository.GroupKind
            )
        } else {
            caseGroupState = CaseGroupState( receivedCase, null, "", GroupsRepository.GroupKind.GROUPS,)
        }

        initCaseDetailsPresenter()

        caseDetailsPresenter.setModel(caseGroupState)

        feedCase?.let { followersAdapter.setFeedCase(it) }
        // Everything above runs without views; the lookups below need this layout.
        setContentView(R.layout.activity_case_details)

        // Pad the root by the part of the keyboard that rises above the system bars.
        ViewCompat.setOnApplyWindowInsetsListener(findViewById<View>(R.id.root)) { v, insets ->
            val imeInsets = insets.getInsets(WindowInsetsCompat.Type.ime())
            val systemBarInsets = insets.getInsets(WindowInsetsCompat.Type.systemBars())

            // Example: an ime inset of 900 px over a bar inset of 120 px gives 780 px of bottom
            // padding, and a closed keyboard gives 0. Returning CONSUMED stops these insets
            // reaching child views.
            if (imeInsets.bottom > systemBarInsets.bottom) {
                v.setPadding(0, 0, 0, imeInsets.bottom - systemBarInsets.bottom)
            } else {
                v.setPadding(0, 0, 0, 0)
            }

            WindowInsetsCompat.CONSUMED
        }

        val promoView = findViewById<LinearLayout>(R.id.view_feed_entry_header_promo)
        val primaryButton = findViewById<TextView?>(R.id.btn_case_details_primary)
        val showMore = findViewById<TextView>(R.id.lblCaseDetailsHeaderShowMore)
        val viewPager = findViewById<HeightAdjustingViewPager?>(R.id.vpCaseDetailsLists)

        // Set up current user.
        currentUser = UserStore.getCurrentUser(this)

        headerHolder = PromoViewHolder(promoView, this)
        primaryButton?.setOnClickListener(followClickListener)

        // Binds the header, view count and snack bars from the intent's case before the presenter
        // responds.
        feedCase?.let { loadFeedCase(it) }

        // Runs after loadFeedCase, so the toggle is hidden even if showTags just showed it. A
        // later showTags call from bindCase can show it again.
        showMore.hide()
        showMore.setOnClickListener {
            setTagsExpanded(!descriptionExpanded)
            // The label is chosen after the flip, so expanded text offers show less.
            showMore.setText(
                if (!descriptionExpanded) R.string.feed_view_target_Show_more
                else R.string.feed_view_target_Show_less
            )
        }
        setTagsExpanded(false)

        val cardResources :Array<String> = resources.getStringArray(R.array.case_details_tab_titles)
        // Computed from feedCase because commentedEntry is still null. The pager adapter receives
        // this value from before the presenter responds.
        val canVote = canVote()
        val isPoll :Boolean = feedCase?.createdAs  == "poll"
        val pagerAdapter :CaseDetailsPagerAdapter = CaseDetailsPagerAdapter(
            this,
            commentsAdapter,
            followersAdapter,
            caseDetailsPresenter,
            cardResources,
            isPoll,
            canVote,
        )
        viewPager?.setAdapter(pagerAdapter)
        viewPager?.addOnPageChangeListener(object :ViewPager.OnPageChangeListener {
            override fun onPageScrolled(position: Int, positionOffset:Float, positionOffsetPixels:Int) {}

            override fun onPageSelected(position:Int ) {
                // Leaving the comments page closes the keyboard. Focusing the comment field,
                // through onCommentFocus, brings page 0 back.
                if (position != 0) {
                    val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                    imm.hideSoftInputFromWindow(viewPager?.getWindowToken(), 0)
                }
            }

            override fun onPageScrollStateChanged(state:Int ) {}
        })

        val tabLayout = findViewById<TabLayout>(R.id.tabLayoutCaseDetails)
        val sendComment = findViewById<ImageButton?>(R.id.ibCaseDetailsSendComment)
        val toolbar = findViewById<Toolbar>(R.id.tbCaseDetails)
        val editComment = findViewById<FenraTixEditText?>(R.id.view_feed_entry_comments_edit_comment)

        // Tab titles come from the pager adapter. updateCommentsTab and updateFollowersTab later
        // rename tabs 0 and 1.
        tabLayout.setupWithViewPager(viewPager)

        sendComment?.setOnClickListener(sendClickListener)

        // Show Toolbar
        setSupportActionBar(toolbar)
        toolbar.setNavigationIcon(R.drawable.ic_arrow_white_24dp)
        // The toolbar arrow goes through onBackPressed, so the dispatcher callbacks registered in
        // onCreate handle it too.
        toolbar.setNavigationOnClickListener { onBackPressed() }
        updateToolbarTitle(receivedCase.title)

        editComment?.addTextChangedListener(commentWatcher)
        editComment?.onFocusChangeListener = View.OnFocusChangeListener { it, hasFocus -> onCommentFocus(viewPager,it, hasFocus) }

        // Registered under key 8. onDestroy unsubscribes this activity.
        EventBus.subscribe(8, this) { event -> onUserEvent(event) }

        val promoDisclaimerBar = findViewById<LinearLayout>(R.id.viewFeedPromotionalDisclaimerBar)
        val stickyHeader = findViewById<LinearLayout>(R.id.viewStickyHeader)
        val followSnackBar = findViewById<RelativeLayout>(R.id.rlCaseDetailsFollowCaseSnackBar)
        val unfollowSnackBar = findViewById<LinearLayout>(R.id.llCaseDetailsUnfollowCaseSnackBar)
        val headerUserView = findViewById<UserThumbnailView>(R.id.utvCaseDetailsHeader)
        val headerTitle = findViewById<TextView>(R.id.lblCaseDetailsHeaderTitle)
        val headerAccreditation = findViewById<LinearLayout>(R.id.llCaseDetailsHeaderAccreditation)
        val statisticsContainer = findViewById<LinearLayout>(R.id.case_details_statistics_container)
        val headerTags = findViewById<TextView>(R.id.lblCaseDetailsHeaderTags)
        val featuredInGroup = findViewById<TextView>(R.id.lblCaseDetailsFeaturedInGroup)
        val sightings = findViewById<TextView>(R.id.lblCaseDetailsSightings)
        val featuredGroup = findViewById<LinearLayout>(R.id.llCaseDetailsFeaturedGroup)
        val disallowedText = findViewById<TextView>(R.id.view_feed_entry_comments_disallowed_text)
        val pollCard = findViewById<PollCardView>(R.id.pdvCaseDetails)
        val headerDescription = findViewById<TextView>(R.id.lblCaseDetailsHeaderDescription)
        val headerDescriptionWebView = findViewById<WebView>(R.id.lblCaseDetailsHeaderDescriptionWebView)
        val mediaPager = findViewById<ComposeView>(R.id.pagerCaseDetailsHeader)
        val emptyText = findViewById<TextView>(R.id.tvMsvEmpty)

        // Added last, so it is asked first. With a model it finishes the screen; otherwise it
        // disables itself and re-dispatches, which reaches the callback registered earlier.
        onBackPressedDispatcher.addCallback(this,
            object : OnBackPressedCallback(true) {
                override fun handleOnBackPressed() {
                    if (caseDetailsPresenter.getModel() != null) {
                        caseDetailsPresenter.getView()
                        finish()
                    } else {
                        isEnabled = false
                        onBackPressedDispatcher.onBackPressed()
                    }
                }
            },
        )
    }

    private fun onUserEvent(event: Any?) {
        // Only ConnectionChanged events matter. Each follower model whose id matches gets the new
        // status.
        if (event is UserEvents.ConnectionChanged) {
            for (user in followersAdapter.getModels()) {
                if (event.userId != user.id) {
                    continue
                }
                user.setConnectionStatus(event.status)
            }
        }
    }

    private fun onCommentFocus(viewPager: HeightAdjustingViewPager?, v: View?, hasFocus: Boolean) {
        // Focusing the comment field while another page is showing brings the comments page
        // forward.
        if (hasFocus) {
            if (viewPager != null && viewPager.currentItem == 0) {
                // Already showing comments, nothing to do here.
                return
            }
            viewPager?.setCurrentItem(0)
        }
    }

    fun loadFeedCase(feedCase: FeedCase) {
        // Binds the header from the intent's case, then the view count and snack bars. When
        // letBoth yields null, the snack bars fall back to hidden.
        val id = UserStore.getCurrentUser(this).id

        bindHeader(feedCase, id)

        val shown = (id to feedCase.viewCount).letBoth { userId, viewCount ->
            val viewsString = resources.getQuantityString(R.plurals.plurals_case_views, viewCount, viewCount)
            showSightings(viewsString, viewCount > 0)
            updateFollowSnackBar(userId == feedCase.createdBy, feedCase.followsTarget)
        }
        if (shown == null) {
            updateFollowSnackBar(false, null)
        }
    }

    /**
     * Sends the chosen answer's text, not its position: position 2 sends poll.answer[2].text. The
     * view-results link is hidden, and a non-owner who is not following is switched to following.
     */
    private fun voteOnPoll(poll: Poll, position: Int) {
        val viewResults = findViewById<TextView>(R.id.pollViewResults)
        val pollId = poll.id
        if (pollId != null) {
            caseDetailsPresenter.votePoll(pollId, poll.answer[position].text)
        }
        commentsAdapter.notifyDataSetChanged()
        val fe = commentedEntry
        AnalyticsTracker.trackPollVoted(fe?.target, "Case details")

        viewResults.setVisibility(View.GONE)

        val isOwner = fe?.target?.createdBy == currentUser?.id

        // Voting follows the case
        if (fe != null) {
            if (!fe.isFollowed && !isOwner) {
                updateFollowing(true)
            }
        }
    }

    /**
     * isFollowing is the following state, and null means unknown. Owners and unknown states hide both
     * bars. Non-owners see the follow bar when not following and the unfollow bar when following.
     */
    private fun updateFollowSnackBar(isOwner: Boolean, isFollowing: Boolean?) {
        // Example: a non-owner who is not following sees the follow bar and not the unfollow bar,
        // and the same user while following sees only the unfollow bar. The header follow label
        // opens the invite screen for owners and follows for everyone else.
        var followSnackBar: Int = View.GONE
        val unfollowSnackBar: Int

        if (!isOwner && isFollowing != null) {
            unfollowSnackBar = if (isFollowing) View.VISIBLE else View.GONE
            if (!isFollowing) {
                followSnackBar = View.VISIBLE
            }
        } else {
            unfollowSnackBar = View.GONE
        }

        val rlCaseDetailsFollowCaseSnackBar = findViewById<RelativeLayout>(R.id.rlCaseDetailsFollowCaseSnackBar)
        val llCaseDetailsUnfollowCaseSnackBar = findViewById<LinearLayout?>(R.id.llCaseDetailsUnfollowCaseSnackBar)
        val lblCaseDetailsHeaderFollowCase = findViewById<TextView>(R.id.lblCaseDetailsHeaderFollowCase)
        val lblCaseDetailsHeaderUnfollowCase = findViewById<TextView>(R.id.lblCaseDetailsHeaderUnfollowCase)

        rlCaseDetailsFollowCaseSnackBar.visibility = followSnackBar
        llCaseDetailsUnfollowCaseSnackBar?.visibility = unfollowSnackBar
        lblCaseDetailsHeaderFollowCase.setOnClickListener { if (isOwner) openInviteToTarget() else setFollowing(true) }
        lblCaseDetailsHeaderUnfollowCase.setOnClickListener { setFollowing(false) }
    }

    private fun trackCommentAction(action: String, interactive: Boolean) {
        // interactive picks PRIMARY, otherwise SECONDARY.
        AnalyticsTracker.trackEventWithTargets("Case", action, commentedEntry?.id, if (interactive) Provider2.PRIMARY else Provider2.SECONDARY)
    }

    private fun trackFollowAction(action: String, interactive: Boolean) {
        AnalyticsTracker.trackEventWithTargets("Case", action, commentedEntry?.id, if (interactive) Provider2.PRIMARY else Provider2.SECONDARY)
    }

    /**
     * Only CASE targets are handled. Either way the presenter is asked to toggle; an explicit
     * value only picks the analytics label, and without one the label comes from the entry's
     * current isFollowed.
     */
    private fun updateFollowing(following: Boolean? = null) {
        val fe = commentedEntry
        if (following != null && fe != null && fe.target?.type == Typeable.TargetType.CASE) {
            trackFollowAction(if (following) "Follow" else "Unfollow", true)
            caseDetailsPresenter.toggleFollow()
        } else if (fe != null && fe.target?.type == Typeable.TargetType.CASE) {
            trackFollowAction(if (!fe.isFollowed) "Follow" else "Unfollow", true)
            caseDetailsPresenter.toggleFollow()
        }
    }

    fun setFollowing(following: Boolean) {
        updateFollowing(following)
    }

    override fun onFollowCaseLinkClicked() {
        updateFollowing()
    }

    fun openInviteToTarget() {
        // Opens the invite screen for the target under request 804.
        val intent = InviteToTargetActivity.createIntentForCase(this, commentedEntry?.target, true)
        startActivityForResult(intent, 804)
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        // Items are removed from the full menu rather than added, and without feedCase nothing is
        // inflated. Owners lose report and follow items and keep the edit item that matches poll
        // or case; export depends on isAccredited and share on visibility and canShare. Others
        // lose edit, delete and export, and keep follow or unfollow from the adapter.
        val fe = feedCase ?: return super.onCreateOptionsMenu(menu)

        menuInflater.inflate(R.menu.menu_case_details, menu)

        val mine: Boolean = fe.createdBy == currentUser?.id

        if (mine) {
            if (fe.createdAs == "poll") {
                menu.removeItem(R.id.action_edit_case)
            } else {
                menu.removeItem(R.id.action_edit_poll)
            }
            menu.removeItem(R.id.action_report_case)
            menu.removeItem(R.id.action_follow_case)
            menu.removeItem(R.id.action_unfollow_case)

            if (isAccredited()) {
                val accredited =
                    commentedEntry?.target
                        ?.accreditations?.firstOrNull()?.status
                if (accredited == Accreditation.AccreditationStatus.ACCREDITED) {
                    // User can access accredited export
                    menu.removeItem(R.id.action_export_pdf)
                } else {
                    // User can access regular export
                    menu.removeItem(R.id.action_export_pdf_and_accreditation)
                }
            } else {
                menu.removeItem(R.id.action_export_pdf)
                menu.removeItem(R.id.action_export_pdf_and_accreditation)
            }

            val isShareable = commentedEntry?.target?.canShare ?: false
            // Owners never see share on a private target, even when canShare is true.
            if (fe.visibility == CaseVisibility.PRIVATE.shortName || !isShareable) {
                menu.removeItem(R.id.action_share)
            }
        } else {
            if (fe.createdAs == "poll") {
                menu
                    .findItem(R.id.action_report_case)
                    .setTitle(resources.getString(R.string.feed_view_target_menu_report_poll))
            }

            menu.removeItem(R.id.action_delete)
            menu.removeItem(R.id.action_edit_case)
            menu.removeItem(R.id.action_edit_poll)
            menu.removeItem(R.id.action_export_pdf)
            menu.removeItem(R.id.action_export_pdf_and_accreditation)

            if (followersAdapter.isFollowing) {
                menu.removeItem(R.id.action_follow_case)
            } else {
                menu.removeItem(R.id.action_unfollow_case)
            }

            val isShareable = commentedEntry?.target?.canShare ?: false
            if (!isShareable) {
                menu.removeItem(R.id.action_share)
            }
        }

        // Muted targets offer receive-notifications, and all others offer stop-notifications.
        if (fe.mutedTarget) {
            menu.removeItem(R.id.action_stop_notifications)
        } else {
            menu.removeItem(R.id.action_receive_notifications)
        }

        return super.onCreateOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            // Follow and unfollow both run followClickListener, so the presenter toggles from
            // whatever the current state is.
            R.id.action_follow_case -> {
                followClickListener.onClick(null)
                true
            }
            R.id.action_unfollow_case -> {
                followClickListener.onClick(null)
                true
            }
            R.id.action_edit_case -> {
                val id = commentedEntry?.target?.id
                if (id != null) {
                    caseDetailsPresenter.loadCase(id)
                }
                true
            }
            R.id.action_edit_poll -> {
                val id = commentedEntry?.target?.id
                if (id != null) {
                    caseDetailsPresenter.loadCase(id)
                }
                true
            }
            R.id.action_report_case -> {
                val c = commentedEntry?.target
                if (c != null) {
                    val targetType = c.type.toString()
                    // A report needs the target id, and the report screen answers under request
                    // 53.
                    val targetID = c.id!!
                    val intent = ReportTargetActivity.createIntent(this, targetType, targetID)
                    startActivityForResult(intent, 53)
                }
                true
            }
            R.id.action_share -> {
                shareCase()
                true
            }
            R.id.action_export_pdf, R.id.action_export_pdf_and_accreditation -> {
                exportPdf()
                true
            }
            R.id.action_stop_notifications -> {
                trackFollowAction("Mute", false)
                caseDetailsPresenter.toggleMuted()
                true
            }

            R.id.action_receive_notifications -> {
                trackFollowAction("Unmute", false)
                caseDetailsPresenter.toggleMuted()
                true
            }

            R.id.action_delete -> {
                // Show confirmation dialog to make sure the user didn't tap by accident
                confirmDelete()
                true
            }

            R.id.home -> {
                onBackPressed()
                true
            }

            else -> {
                // Any id not handled above shows a placeholder toast before the default handling.
                Toast.makeText(this, "Coming Soon", Toast.LENGTH_SHORT).show()
                super.onOptionsItemSelected(item)
            }
        }
    }

    private fun confirmDelete() {
        // Deletion runs only from the dialog's positive button. Cancel dismisses the dialog with
        // no listener.
        MaterialAlertDialogBuilder(this)
            .setTitle("Delete case?")
            .setMessage("There is no 'undo' after deletion.")
            .setPositiveButton(getString(R.string.delete).uppercase(Locale.getDefault())) { dialog, which -> caseDetailsPresenter.deleteEntry() }
            .setNegativeButton(getString(android.R.string.cancel).uppercase(Locale.getDefault()), null)
            .show()
    }

    fun openCreatePost() {
        // Opens the editor at section 2 for the current target under request 6385.
        val intent = Intent(this, CreatePostActivity::class.java)
        intent.putExtra("net.fenratix.android.cases.JUMP_TO_SECTION", 2)
        intent.putExtra("net.fenratix.android.cases.CASE", commentedEntry?.target)
        startActivityForResult(intent, 6385)
    }

    override fun onRefresh() {
        // Re-enables loading more comments in the adapter.
        commentsAdapter.resetLoadMore()
    }

    override fun onLoadMoreRequested(holder: LoadMoreHolder) {
        trackCommentAction("More comments", false)
        caseDetailsPresenter.loadComments()
    }

    override fun showGroup(entry: GroupEntry) {
        val intent = GroupDetailsActivity.createIntentFromEntry(entry, "Case details")
        intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
        startActivity(intent)
    }

    override fun showError(errorMessage: String) {
        // Hides the send spinner first, so a failed post gives the send button back.
        hideSendProgress()
        Toast.makeText(this, errorMessage, Toast.LENGTH_SHORT).show()
    }

    override fun showMessage(errorMessage: String) {
        Toast.makeText(this, errorMessage, Toast.LENGTH_SHORT).show()
    }

    fun showRetryError() {
        showError(getString(R.string.error_happened_try_again))
    }

    private fun showSendProgress() {
        // Swaps the send button for the spinner; hideSendProgress reverses the swap.
        val send = findViewById<ImageButton?>(R.id.ibCaseDetailsSendComment)
        val progress = findViewById<ProgressBar?>(R.id.pbCaseDetailsSendComment)
        send?.hide()
        progress?.show()
    }

    private fun hideSendProgress() {
        val send = findViewById<ImageButton?>(R.id.ibCaseDetailsSendComment)
        val progress = findViewById<ProgressBar?>(R.id.pbCaseDetailsSendComment)
        send?.show()
        progress?.hide()
    }

    private fun showSightings(text: String, showing: Boolean) {
        val sightings = findViewById<TextView>(R.id.lblCaseDetailsSightings)
        // Both callers pass a positive view count as showing, so zero views hide the label.
        if (showing) {
            sightings.setText(text)
            sightings.show()
            return
        }
        sightings.hide()
    }

    private fun bindHeader(bc: BaseCase, currentUserId: String?) {
        // Shared by loadFeedCase and bindCase. Accreditation appears only when the first entry's
        // status is not NONE, an HTML description takes precedence over plain text, and the author
        // avatar comes from UserCache.
        val tagsText = CategoryRepository.trimText(CategoryRepository.formatTags(this, bc.category, false)).toString()

        val accreditations = bc.accreditations
        if (accreditations != null && accreditations.size > 0 && accreditations[0].status != Accreditation.AccreditationStatus.NONE) {
            showAccreditation(accreditations, currentUserId == bc.createdBy)
        }

        bindTitle(bc, bc.title)

        val html = bc.descriptionHtml
        if (html != null) {
            setDescriptionHtml(html)
        } else {
            setDescriptionText(bc.description)
        }

        val ownerId = bc.createdBy
        if (ownerId != null) {
            showHeaderUser(findUser(ownerId))
        }

        showTags(tagsText)
    }

    override fun bindCase(entry: CommentedFeedEntry, target: Case) {
        // Full header bind from the entry. Without a current user id only the snack bars are
        // reset; otherwise sightings, snack bars and the first group are shown.
        val currentUserId = UserStore.getCurrentUser(this).id
        bindHeader(target, currentUserId)
        setCaseFiles(target.files)
        updateCommentsTab(entry)

        if (currentUserId != null) {
            val views = entry.viewCount
            val viewsString = resources.getQuantityString(R.plurals.plurals_case_views, views, views)
            showSightings(viewsString, views > 0)

            updateFollowSnackBar(currentUserId == target.createdBy, entry.isFollowed)
            val groups = target.groups
            // Only the target's first group is shown.
            if (groups != null && groups.isNotEmpty()) {
                showGroup(groups[0])
            }
            return
        }
        updateFollowSnackBar(false, null)
    }

    private fun showPollStatistics(entry: CommentedFeedEntry) {
        // Builds at most three labels: for polls, closed or time left, then votes; then comments;
        // for other targets, views and followers. Example: a closed poll with 12 votes and 3
        // comments gives three items and the three-item format. No labels hide the view.
        val statistics = ArrayList<String>()
        val commentCount = entry.commentsTotal
        val followerCount = entry.followerCount
        val viewCount = entry.viewCount

        if (entry.target.createdAs != null && entry.target.createdAs == "poll") {
            val poll = entry.target.poll!!
            if (poll.expired != null && entry.target.poll!!.expired!!) {
                statistics.add(getString(R.string.case_card_statistics_voting_closed))
            } else {
                val endDate = entry.target.poll!!.expiresAt
                if (endDate != null) {
                    // Time left is measured from now, and a parse failure is passed to
                    // onPollDateParseError.
                    val timeLeft = PollDurationHelper().describeTimeLeft(endDate, Date()) { e -> onPollDateParseError(e) }
                    statistics.add(timeLeft)
                }
            }

            // A null vote total counts as 0, and zero votes add no label.
            val voteCount = if (entry.target.poll!!.totalVotes != null) entry.target.poll?.totalVotes ?: 0 else 0
            if (voteCount > 0) {
                statistics.add(resources.getQuantityString(R.plurals.plurals_poll_votes, voteCount, voteCount))
            }
        }

        if (commentCount > 0) {
            statistics.add(resources.getQuantityString(R.plurals.plurals_case_comments, commentCount, commentCount))
        }

        if (entry.target.createdAs == null || entry.target.createdAs != "poll") {
            if (viewCount > 0) {
                statistics.add(resources.getQuantityString(R.plurals.plurals_case_views, viewCount, viewCount))
            }
            if (followerCount > 0) {
                statistics.add(resources.getQuantityString(R.plurals.plurals_case_followers, followerCount, followerCount))
            }
        }

        val statisticsView = findViewById<TextView>(R.id.pollDetailsStatistics)
        if (statistics.size == 0) {
            statisticsView.visibility = View.GONE
        } else if (statistics.size == 1) {
            statisticsView.text = statistics[0]
        } else if (statistics.size == 2) {
            statisticsView.text = String.format(getString(R.string.case_card_statistics_2_items), statistics[0], statistics[1])
        } else if (statistics.size == 3) {
            statisticsView.text = String.format(getString(R.string.case_card_statistics_3_items), statistics[0], statistics[1], statistics[2])
        }

        val viewResults = findViewById<TextView>(R.id.pollViewResults)
        // answered is null when there is no poll, so the link then stays hidden.
        val answered = entry.target.poll?.answer?.map { it.userAnswered }?.contains(true)
        // The link appears for the owner on an open, unanswered poll. A missing closed flag counts
        // as open.
        val showViewResults = isOwnCase && entry.target.poll?.expired != true && answered == false
        viewResults.visibility = if (showViewResults) View.VISIBLE else View.GONE
        viewResults.text = getString(R.string.case_card_poll_view_results)

        val poll = entry.target.poll
        if (poll != null) {
            // showPoll wires the link that toggles between answers and results.
            showPoll(poll)
        }
    }

    private fun onPollDateParseError(e: ParseException) {
    }

    private fun showGroup(group: Group) {
        // Status is checked in order: confirmed, sent, open or received, approval required. Only
        // the last two wire joinGroup; the first two make the button unclickable, and any other
        // status blanks the label and drops the avatar's click handler.
        this.group = group

        val imgGroup = findViewById<UserThumbnailView?>(R.id.utvCaseDetailsGroup)
        val featuredLabel = findViewById<TextView?>(R.id.lblCaseDetailsFeaturedInGroup)
        val featuredGroup = findViewById<LinearLayout?>(R.id.llCaseDetailsFeaturedGroup)
        val btnJoinGroup = findViewById<TextView>(R.id.lblCaseDetailsJoinGroup)

        featuredGroup?.show()
        featuredLabel?.show()
        imgGroup?.setupWithGroup(group)
        imgGroup?.setOnClickListener { openGroupDetails(group) }

        if (group.isConfirmed()) {
            // Already a member.
            btnJoinGroup.isClickable = false

            val labelResId     : Int
            val labelColourResId: Int

            labelResId = R.string.group_list_member
            labelColourResId = R.color.fenratix_color_text_primary

            setJoinGroupLabel(labelResId, labelColourResId)
        } else if (group.isSent) {
            // Disable the button.
            btnJoinGroup.isClickable = false

            val labelResId: Int
            val labelColourResId: Int

            labelResId = R.string.group_request_pending
            labelColourResId = R.color.fenratix_color_text_primary

            setJoinGroupLabel(labelResId, labelColourResId)
        } else if (group.isOpen || group.isReceived) {
            val labelResId: Int
            val labelColourResId: Int

            labelResId = R.string.network_join
            labelColourResId = R.color.fenratix_color_secondary

            setJoinGroupLabel(labelResId, labelColourResId)

            btnJoinGroup.setOnClickListener { joinGroup() }
        } else if (group.isApprovalRequired) {
            val labelResId: Int
            val labelColourResId: Int

            labelResId = R.string.group_link_request_membership
            labelColourResId = R.color.fenratix_color_secondary

            setJoinGroupLabel(labelResId, labelColourResId)

            btnJoinGroup.setOnClickListener { joinGroup() }
        } else {
            btnJoinGroup.setText("")
            imgGroup?.setOnClickListener(null)
        }
    }

    private fun setJoinGroupLabel(label: Int, color: Int) {
        val btnJoinGroup = findViewById<TextView>(R.id.lblCaseDetailsJoinGroup)

        btnJoinGroup.setText(label)
        btnJoinGroup.setTextColor(ContextCompat.getColor(this, color))
    }

    private fun joinGroup() {
        // Swaps the button for a spinner. showConnection and hideKeyboard swap it back.
        val btnJoinGroup = findViewById<TextView>(R.id.lblCaseDetailsJoinGroup)
        val pbFeaturedGroup = findViewById<ProgressBar?>(R.id.pbCaseDetailsFeaturedGroup)

        btnJoinGroup.isClickable = false
        btnJoinGroup.hide()
        pbFeaturedGroup?.show()

        if (group != null) {
            val group = group as Group
            AnalyticsTracker.trackEventWithTargets("Profile", "Connect", group.id, Provider2.PRIMARY)
            caseDetailsPresenter.connectToGroup(group)
        }
    }

    private fun showPromoLink(link: PromoLink?) {
        // A null link hides the promo header.
        if (link != null) {
            headerHolder?.bind(link)
            headerHolder?.itemView?.show()
        } else {
            headerHolder?.itemView?.hide()
        }
    }

    public override fun onDestroy() {
        super.onDestroy()
        EventBus.unsubscribe(this)

        // The player is released only when the activity is finishing, not when it is recreated for
        // a configuration change.
        if (isFinishing()) {
            VideoPlayerManager.getInstance(this).release()
        }
    }

    /**
     * Only the first accreditation's type is shown, and the info button appears for non-owners
     * only.
     */
    private fun showAccreditation(accreditations: ArrayList<Accreditation>, isOwner: Boolean) {
        val layout = findViewById<LinearLayout?>(R.id.llCaseDetailsHeaderAccreditation)
        val label = findViewById<TextView?>(R.id.cpnCaseDetailsHeaderAccreditation)
        val info = findViewById<ImageButton?>(R.id.btnCaseDetailsHeaderAccreditationInfo)

        layout?.show()
        label?.text = accreditations[0].type.displayName
        if (!isOwner) {
            info?.show()
            info?.setOnClickListener { openAccreditationGuidance() }
        }
    }

    fun openAccreditationGuidance() {
        val intent = Intent(this, AccreditationOthersGuidanceActivity::class.java)
        startActivity(intent)
    }

    fun openGroupDetails(group: Group) {
        val groupId = group.id
        val groupName = group.name
        // The group type is required. The result returns under request 104 with a connected flag.
        val groupType = group.type!!

        val intent = GroupDetailsActivity.createIntentFromIds(groupId, groupName, groupType, "Case details")
        startActivityForResult(intent, 104)
    }

    /**
     * Without an entry only the visibility part runs. canComment then returns false, which hides
     * the bar, shows the disallowed container and disables the input.
     */
    private fun refreshCommentsBar() {
        val fe = commentedEntry
        if (fe != null) {
            showPromoLink(fe.promoLink)
            updatePrimaryButton(fe.isFollowed)
            invalidateOptionsMenu()
        }

        val commentsBar = findViewById<RelativeLayout?>(R.id.view_feed_entry_comments_bar)
        val disallowedContainer = findViewById<LinearLayout?>(R.id.view_feed_entry_comments_disallowed_container)
        val sendComment = findViewById<ImageButton?>(R.id.ibCaseDetailsSendComment)
        val editComment = findViewById<EditText?>(R.id.view_feed_entry_comments_edit_comment)
        val promoBar = findViewById<LinearLayout?>(R.id.viewFeedPromotionalDisclaimerBar)

        commentsBar?.visibleIf { canComment() }
        disallowedContainer?.notVisibleIf { canComment() }
        sendComment?.isEnabled = canComment()
        editComment?.isEnabled = canComment()
        promoBar?.visibleIf { hasPromoDisclaimer() }
    }

    private fun updatePlaybackPosition(position: Int) {
        Logger.log("Updating playback position to $position")
        // The Compose pager's LaunchedEffect scrolls to this index once the view model holds it.
        viewModel.setCurrentFileIndex(position)
    }

    companion object {
        /**
         * Puts the target under the case key, the extra that onCreate requires.
         */
        fun createIntent(resource: BaseTarget, activity: Context): Intent {
            val intent = Intent(activity, CaseDetailsActivity::class.java)
            intent.putExtra("net.fenratix.android.cases.CASE", resource)
            return intent
        }
    }
}
