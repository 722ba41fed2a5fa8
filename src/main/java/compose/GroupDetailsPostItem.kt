/*
 * Renders one group post as a Material card: an optional text header, the author row, an image, an
 * optional poll, then the post body with its actions. Taps on the card and on the image both go
 * through handlePostClick, which either loads the post through the view model at once or hands
 * that load to PromoRouter.routeOrRun. Taps on the author row also pass through routeOrRun before
 * opening the profile. The body shows either a WebView for non-empty HTML or plain text, then
 * statistics, followers, and Share/Follow buttons gated by the post's flags and the cached user.
 */
package compose

import android.content.Context
import android.webkit.WebView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.Divider
import androidx.compose.material.ExperimentalMaterialApi
import androidx.compose.material.ListItem
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.viewinterop.AndroidView
import androidx.fragment.app.FragmentActivity
import app.casedetails.UrlRouterWebViewClient
import net.fenratix.android.R
import net.fenratix.android.api.UserRepository
import net.fenratix.android.cases.models.Poll
import net.fenratix.android.cases.models.PollVote
import net.fenratix.android.feed.models.ApiTargetType
import net.fenratix.android.feed.models.Card
import net.fenratix.android.feed.models.DefaultPost
import net.fenratix.android.profile.ProfileActivity
import net.fenratix.android.utils.isNotNull
import casecard.CaseHeaderHelper
import app.groups.details.GroupDetailsViewModel
import app.feed.promo.PromoRouter

/* Text header above a feed card, shown when the card has a header, a poll, or is a poll card. */
@Composable
fun FeedCardHeader(card: Card?, eventTargetPoll: Poll?, cardType: String?) {
    // The composition's context supplies the padding dimension and is passed to the binder, while
    // the factory's own context builds the TextView.
    val ctx = LocalContext.current
    if (card?.header != null || eventTargetPoll != null || "poll" == cardType) {
        // The factory runs once to create and style the view; update re-runs CaseHeaderHelper.bind
        // on recomposition so the text follows the current card and poll.
        AndroidView(
            modifier = Modifier.fillMaxWidth(),
            factory = { ctx2 ->
                TextView(ctx2).apply {
                    val pad = ctx.resources.getDimensionPixelSize(R.dimen.view_margin_small)
                    setPadding(pad, pad, pad, pad)
                    textSize = 14f
                }
            },
            update = { tv ->
                CaseHeaderHelper.bind(card, eventTargetPoll, tv, ctx)
            },
        )
    }
}

/**
 * The casts below require the hosting context to be a FragmentActivity, and handlePostClick
 * requires an AppCompatActivity. Either cast throws ClassCastException otherwise.
 */
@OptIn(ExperimentalMaterialApi::class)
@Composable
fun GroupDetailsPostItem(
    post: ApiTargetType.PostItem,
    viewModel: GroupDetailsViewModel,
    clickHandler: (String, PollVote) -> Unit,
) {
    val ctx = LocalContext.current
    androidx.compose.material.Card(
        onClick = { handlePostClick(ctx, post, viewModel) },
        modifier = Modifier.padding(horizontal = 2.dp, vertical = 8.dp),
        content = {
            Column {
                // createdAs is passed as the card type, so a post created as "poll" gets a header
                // even without a card header.
                FeedCardHeader(post.card, post.poll, post.createdAs)
                val goToProfile: () -> Unit = {
                    PromoRouter.routeOrRun(ctx as FragmentActivity) {
                        val intent = ProfileActivity.createIntent(post.createdBy, ctx)
                        (ctx as FragmentActivity).startActivity(intent)
                    }
                }
                ListItem(
                    modifier = Modifier.clickable(onClick = goToProfile),
                    icon = {
                        val avatarUrl = post.avatarUrl
                        if (avatarUrl != null) {
                            // The avatar is drawn only when avatarUrl is non-null; otherwise the
                            // icon slot stays empty. The creator id in string form is the first
                            // argument.
                            MemberIcon(post.createdBy.toString(), avatarUrl, 40.dp, 0.dp)
                        }
                    },
                    secondaryText = { Text(post.authorJobTitle) },
                    text = { Text(post.author, color = MaterialTheme.colors.secondary) },
                )
                // The image reuses the same click path as the whole card.
                val onClick = { handlePostClick(ctx, post, viewModel) }
                FeedPostImage(post, onClick)
                // Both checks must pass. For example, with a poll present but createdAs "post", no
                // PollCard appears, although the header above still shows because the poll is
                // non-null.
                if (post.poll.isNotNull() && post.createdAs.contentEquals("poll")) {
                    PollCard(post, clickHandler)
                }
                ShowPostText(item = post, viewModel = viewModel)
            }
        },
    )
}

/* Opens the post directly when allowed, otherwise lets the promo router run first. */
fun handlePostClick(
    ctx: android.content.Context,
    post: ApiTargetType.PostItem,
    viewModel: GroupDetailsViewModel,
) {
    // When canUnverifiedView is true, the post loads immediately. Otherwise the same load is
    // passed as the block to routeOrRun.
    if (post.canUnverifiedView) {
        viewModel.loadPost(post.id, ctx)
    } else {
        PromoRouter.routeOrRun(ctx as AppCompatActivity) { viewModel.loadPost(post.id, ctx) }
    }
}

/** Post body as HTML when `reasonHtml` is non-empty, otherwise plain [reason]; followed by statistics, followers and the share/follow actions. */
@Composable
fun ShowPostText(
    item: ApiTargetType.PostItem,
    viewModel: GroupDetailsViewModel,
) {
    val context = LocalContext.current
    // takeIf maps an empty string to null, so "" and null both fall through to the plain-text
    // branch.
    val reasonHtml = item.reasonHtml.takeIf { !it.isNullOrEmpty() }

    // reasonHtml is inserted into the body unescaped and reloaded with a null base URL on every
    // update.
    if (reasonHtml != null) {
        AndroidView(
            modifier = Modifier.padding(start = 8.dp, top = 8.dp, end = 8.dp),
            factory = { ctx ->
                WebView(ctx).apply {
                    settings.apply {
                        // Overview mode combined with the wide viewport fits the content to the
                        // view's width.
                        loadWithOverviewMode = true
                        useWideViewPort = true
                        // Scripts inside the post HTML do not run.
                        javaScriptEnabled = false
                    }
                    setLayerType(WebView.LAYER_TYPE_HARDWARE, null)
                    // Colour 0 is fully transparent, so the card's background shows behind the
                    // HTML.
                    setBackgroundColor(0)
                    // Link taps in the HTML are handed to UrlRouterWebViewClient.
                    webViewClient = UrlRouterWebViewClient(ctx)
                }
            },
            update = { webView ->
                val html = """
                    <html>
                    <head>
                        <meta name="viewport" content="width=device-width, initial-scale=1.0">
                        <style>
                            body {
                                margin: 0;
                                padding: 0;
                                font-family: -apple-system, BlinkMacSystemFont, "Segoe UI", Roboto, sans-serif;
                                font-size: 14px;
                                line-height: 1.5;
                                color: #333333;
                                font-weight: 600;
                            }
                            a {
                                color: #0066CC;
                                text-decoration: none;
                            }
                        </style>
                    </head>
                    <body>$reasonHtml</body>
                    </html>
                """.trimIndent()

                webView.loadDataWithBaseURL(
                    null,
                    html,
                    "text/html",
                    "UTF-8",
                    null,
                )
            },
        )
    } else {
        // A null reason renders as empty text rather than hiding the slot.
        Text(
            text = (item.reason ?: ""),
            modifier = Modifier.padding(start = 8.dp, top = 8.dp, end = 8.dp),
            color = colorResource(R.color.fenratix_color_text_primary),
            fontWeight = FontWeight.SemiBold,
        )
    }
    // Statistics, followers and the divider appear for both body variants.
    PostStatistics(item)
    FollowersList(item)
    Divider()
    Row(
        horizontalArrangement = Arrangement.Start,
    ) {
        // Share needs both conditions. For example, a public post with canShare false shows no
        // Share button.
        if (item.visibility != DefaultPost.Visibility.PRIVATE && item.canShare) {
            TextButtonUppercase(
                "Share",
                onClick = { viewModel.inviteToPost(context, item) },
            )
        }
        // The id comes from the cached user. The author never sees a Follow button on their own
        // post.
        val currentUserId = UserRepository.getCachedUser2(context).id
        if (currentUserId != item.createdBy) {
            // The label reflects followsTarget. Flipping it is left to viewModel.toggleFollow, and
            // the new label appears once the item recomposes.
            val title = if (item.followsTarget) "Following" else "Follow"
            TextButtonUppercase(
                title,
                onClick = { viewModel.toggleFollow(item) },
            )
        }
    }
}
