/*
 * Shows a user's profile screen: a header with avatar, blurred background, name, role and
 * connect/follow buttons, an info tab made of sections, and a posts tab backed by a RecyclerView.
 * onResume first binds whatever user data is cached locally, then requests the full
 * UserTargetResponse and, when it arrives, binds the header and sections and starts loading posts.
 * On the viewer's own profile, posts come from the presenter as grouped case sections; for other
 * users, feed pages are fetched one by one and appended in page order. Presenter results come back
 * through the ProfileView callbacks, which only arrive between attachView in onResume and
 * detachView in onPause, and scrolling the outer NestedScrollView drives the header fade.
 */
package net.fenratix.android.profile;

import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.content.ContextCompat;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.android.material.snackbar.Snackbar;

import app.analytics.Provider2;
import net.fenratix.android.network.connections.ConnectionsFragment;
import app.feed.FeedCaseViewHolder;
import app.feed.TabsChooserViewHolder;
import app.feed.promo.VerifyDialogDelegate;
import app.learning.InAppUrlRouter;
import app.learning.WebViewUrlOpener;
import app.profile.ProfileViewModel;
import app.viewholders.TypedViewHolder;

import listeners.ServerButtonListener;

import imageloader.ImageCacheManager;

import feed.OtherCasesChildViewHolder;
import feed.OwnCasesChildViewHolder;
import feed.ParentCasesViewHolder;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

import app.rx.ReplyObserver;

import app.feed.adapter.EmptyStateAdapter;
import app.feed.adapter.FeedAdapter;
import app.feed.adapter.LoadingAdapter;

import com.nostra13.universalimageloader.core.assist.LoadedFrom;
import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import io.reactivex.disposables.CompositeDisposable;

import evvonia.OthersChildRow;
import evvonia.OwnChildRow;
import evvonia.ParentRow;
import evvonia.EvvoNiaCategory;
import evvonia.EvvoNiaAdapter;
import evvonia.EvvoNiaVisitable;
import evvonia.ViewHolderFactoryImpl;

import net.fenratix.android.R;
import net.fenratix.android.RootNavigationActivity;
import net.fenratix.android.UserCache;
import net.fenratix.android.UserViewDisplayer;
import net.fenratix.android.api.BaseIdentifiable;
import net.fenratix.android.api.BaseRepository;
import net.fenratix.android.api.BasicUser;
import net.fenratix.android.api.ConnectionStatus;
import net.fenratix.android.api.ImageUrlSizer;
import net.fenratix.android.api.Typeable;
import net.fenratix.android.api.User;
import net.fenratix.android.api.UserRepository;
import net.fenratix.android.api.models.BaseTarget;
import net.fenratix.android.api.responses.FeedEntriesResponse;
import net.fenratix.android.api.responses.FollowReply;
import net.fenratix.android.api.responses.ResponseReply;
import net.fenratix.android.casedetails.CaseDetailsActivity;
import net.fenratix.android.cases.CaseRepository2;
import net.fenratix.android.cases.models.BaseCase;
import net.fenratix.android.cases.models.Case;
import net.fenratix.android.cases.models.FeedCase;
import net.fenratix.android.createcase.posts.CreatePostActivity;
import net.fenratix.android.analytics.api.AnalyticsTracker;
import net.fenratix.android.feed.models.FeedEntry;
import net.fenratix.android.feed.models.FeedTarget;
import net.fenratix.android.feed.models.GenericEntry;
import net.fenratix.android.feed.models.GenericFeedEntry;
import net.fenratix.android.feed.repo.FeedRepository;
import net.fenratix.android.global.FeatureFlagsStore;
import net.fenratix.android.global.FenraTixBaseActivity;
import net.fenratix.android.global.FenraTixBaseFragment;
import net.fenratix.android.invitetotarget.InviteToTargetActivity;
import net.fenratix.android.learning.LearningLink;
import net.fenratix.android.network.NetworkMember;
import net.fenratix.android.options.OptionsActivity;
import net.fenratix.android.orgs.details.InstitutionDetailsActivity;
import net.fenratix.android.orgs.models.Group;
import net.fenratix.android.profile.update.ProfileUpdateActivity;
import net.fenratix.android.profile.update.email.ProfileAddEmailActivity;
import net.fenratix.android.reporttarget.ReportTargetActivity;
import net.fenratix.android.signup.CategoryRepository;
import net.fenratix.android.signup.ConfirmEmailActivity;
import net.fenratix.android.signup.InviteSomeoneFragment;
import net.fenratix.android.specialties.Specialty;
import net.fenratix.android.utils.App;
import net.fenratix.android.utils.DisplayUtils;
import net.fenratix.android.utils.DrawableUtils;
import net.fenratix.android.utils.ImageUtilsKt;
import net.fenratix.android.utils.Logger;
import net.fenratix.android.utils.MessageDialogs;
import net.fenratix.android.utils.ShareReceiver;
import net.fenratix.android.views.EndlessScrollListener;
import net.fenratix.android.views.FenraTixActionBar;
import net.fenratix.android.views.ProgressButton;
import com.makeramen.roundedimageview.RoundedImageView;
import net.fenratix.android.views.ServerButton;
import com.joanzapata.iconify.widget.IconButton;
import net.fenratix.android.SpacingItemDecoration;

public class ProfileFrag extends FenraTixBaseFragment
    implements TabsChooserViewHolder.TabSelectionListener,
        ServerButtonListener,
        FeedAdapter.FeedListener,
        ProfileView {
  /**
   * Latest profile payload from the server; null until the first target response is bound. Several
   * sections and the back-button result read it, and the connect/follow callbacks mutate it in
   * place before rebinding.
   */
  UserTargetResponse targetResponse;
  /**
   * Two-tab chooser (info, posts) built in initSections; flings on the scroll view move its
   * selection, and its selection callback is showFragment.
   */
  private TabsChooserViewHolder tabChooser;

  private ObjectAnimator showTitleAnimator;
  private ObjectAnimator hideTitleAnimator;

  /**
   * One dp in pixels, set in createContentView; used as the spacing unit for item decorations and
   * the institution divider height.
   */
  private float dpUnit;

  /**
   * Total connection count from the target response; ConnectionsSection subtracts the number of
   * shown avatars from it to build the "+N" label.
   */
  private int connectionCount;

  /**
   * Blurred header bitmap waiting to be applied; kept when the blur finishes before the header
   * views exist and consumed by initHeaderViews.
   */
  private Bitmap pendingBackground;

  /**
   * Ids of the connections to show as avatars in ConnectionsSection, taken from the target
   * response; null or empty hides that section.
   */
  private List<String> connectionIds;
  /**
   * Adapter used by the posts tab on the viewer's own profile; it is set to the case-section
   * adapter in onSectionsUpdated and reused by showFeedTab.
   */
  private RecyclerView.Adapter<RecyclerView.ViewHolder> recyclerAdapter;
  /**
   * Accumulated, de-duplicated feed entries for another user's posts tab; reset by loadFeed and
   * grown by appendFeedEntries page after page.
   */
  private List<FeedEntry> feedEntries;
  private FeedAdapter feedEntryAdapter;
  private LinearLayoutManager layoutManager;
  private GestureDetector gestureDetector;
  /**
   * Request codes for ProfileUpdateActivity and ProfileAddEmailActivity; onActivityResult rebinds
   * the user from the returned JSON for either.
   */
  private final int updateRequestCode = 1066;
  private final int addEmailRequestCode = 1067;
  /**
   * Id of the case the user last acted on; scrollToHighlightedEntry expands its parent and scrolls
   * to it after the sections are rebuilt, then clears it.
   */
  private String selectedCaseId = null;
  /**
   * Start flags read from the arguments in onResume: open the posts tab, and additionally expand
   * the following-cases group.
   */
  private boolean startOnCases;
  private boolean startOnFollowingCases;

  FragmentActivity hostActivity;
  private VerifyDialogDelegate actionHandler;
  private ProfilePresenter profilePresenter;

  /**
   * Info-tab sections in the order initSections adds them; refreshSections walks this list.
   */
  private List<ProfileSection> sections = new ArrayList<>();
  private EndlessScrollListener pagingScrollListener;
  /**
   * Feed pages requested but not yet answered; used to drop duplicate requests and to hold back a
   * page until all earlier ones arrived.
   */
  private List<FeedRepository.PageLoadRequest> pendingPageRequests = new ArrayList<>();
  /**
   * Every feed page response received, including ones held back; appendFeedEntries looks up the
   * next page here before requesting it.
   */
  private List<FeedEntriesResponse> loadedPages = new ArrayList<>();

  private EvvoNiaAdapter caseAdapter;
  private String profileId;

  /**
   * Cached result of isCurrentUserProfile; currentUserChecked marks it as computed so the check
   * runs only once per fragment instance.
   */
  private boolean isCurrentUser = false;
  private boolean currentUserChecked = false;
  private User user;

  /**
   * Guards bindBasicUser so the avatar is requested once per resume; onResume resets it to false.
   */
  private boolean imageLoaded = false;
  /**
   * Running blur of the avatar; cancelled in onDetach so its result is not applied to a detached
   * fragment.
   */
  private DisplayUtils.BlurTask backgroundTask = null;
  private ProfileViewModel viewModel;

  /**
   * Holds the case-adapter click subscriptions; observeFeedEvents clears and refills it, and
   * onPause clears it.
   */
  private CompositeDisposable disposables = new CompositeDisposable();

  @Inject CaseRepository2 caseRepository;
  @Inject FeatureFlagsStore appSettings;

  @BindView(R.id.glProfileHeaderStart)
  Guideline glProfileHeaderStart;

  @BindView(R.id.glProfileHeaderMiddle)
  Guideline glProfileHeaderMiddle;

  @BindView(R.id.glProfileHeaderEnd)
  Guideline glProfileHeaderEnd;

  @BindView(R.id.btnProfileMessage)
  ProgressButton btnProfileMessage;

  @BindView(R.id.coordinatorLayout)
  CoordinatorLayout coordinatorLayout;

  @BindView(R.id.profile_current_user_buttons)
  LinearLayout currentUserItems;

  @BindView(R.id.flexible_header)
  RelativeLayout header;

  @BindView(R.id.profile_header_background_imageview)
  ImageView backgroundImageView;

  @BindView(R.id.profile_header_thumbnail_imageview)
  ImageView profileImageView;

  @BindView(R.id.profile_user_name_textview)
  TextView profileName;

  @BindView(R.id.profile_user_job_title)
  TextView jobTitleText;

  @BindView(R.id.profile_user_institute)
  TextView instituteText;

  @BindView(R.id.profile_user_specialties)
  TextView profileUserSpecialties;

  @BindView(R.id.profile_user_site_role)
  TextView siteRoleText;

  @BindView(R.id.profile_connect_button)
  ProgressButton connectButton;

  @BindView(R.id.profile_follow_button)
  ProgressButton followButton;

  @BindView(R.id.profile_update_button)
  IconButton updateButton;

  @BindView(R.id.profile_user_stats)
  TextView statsText;

  @BindView(R.id.profile_invite)
  IconButton inviteButton;

  @BindView(R.id.profile_header_text_layout)
  LinearLayout headerLayout;

  @BindView(R.id.profile_scroll_view)
  NestedScrollView nestedScrollView;

  @BindView(R.id.profile_recycler_view)
  RecyclerView recyclerView;

  final int caseRequestCode = 1822;

  /**
   * Re-evaluates the header fade on every scroll change of the NestedScrollView; registered in
   * createContentView.
   */
  @SuppressWarnings("Convert2MethodRef")
  private ViewTreeObserver.OnScrollChangedListener scrollChangedListener =
      () -> updateHeaderFade();

  /**
   * Opens ProfileUpdateActivity with the user serialized to JSON; the result comes back under
   * updateRequestCode.
   */
  private View.OnClickListener updateClickListener =
      new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          // Without a loaded user, the current user is fetched first and the same click is
          // replayed with the same view once it arrives; errors are ignored, so nothing opens
          // then.
          if (user == null) {
            Logger.logDebug("getLoggedInUser - ProfileFrag updateClick");
            UserRepository.getCurrentUser(hostActivity.getApplication())
                .subscribe(
                    new ReplyObserver<User>() {
                      @Override
                      public void onNext(User user) {
                        ProfileFrag.this.user = user;
                        updateClickListener.onClick(view);
                      }

                      @Override
                      public void onComplete() {}

                      @Override
                      public void onError(Throwable error) {}
                    });
          } else {
            String profileJson = BaseRepository.getGson2().toJson(user);
            Intent intent = new Intent(hostActivity, ProfileUpdateActivity.class);
            intent.putExtra(ProfileUpdateActivity.PROFILE_JSON_KEY, profileJson);
            startActivityForResult(intent, updateRequestCode);
          }
        }
      };

  private View.OnClickListener inviteClickListener =
      new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          // The invite overlay needs FenraTixBaseActivity; in any other host the click does
          // nothing.
          if (hostActivity instanceof FenraTixBaseActivity) {
            ((FenraTixBaseActivity) hostActivity).showOverlay(new InviteSomeoneFragment());
          }
        }
      };

  /**
   * Listener that ignores clicks.
   */
  private View.OnClickListener noOpClickListener = view -> {};

  private View.OnClickListener connectClickListener = new ConnectClickListener(this);

  /**
   * The tracked action is named from the current state: following now means the click unfollows.
   * The button spins until onFollowChanged or onStatusMessage clears it.
   */
  private View.OnClickListener followClickListener =
      new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          String action = targetResponse.getFollowsTarget() ? "Unfollow" : "Follow";
          trackProfileEvent(action);
          followButton.setWorking(true);
          profilePresenter.toggleFollow(getProfileId(), targetResponse.getFollowsTarget());
        }
      };

  private GestureDetector.OnGestureListener gestureListener =
      new GestureDetector.OnGestureListener() {
        // Horizontal flings switch tabs: a fling with negative x velocity (leftward) selects the
        // next tab, a positive one the previous tab. Flings that are more vertical than horizontal
        // are not consumed, so the scroll view keeps them.
        @Override
        public boolean onFling(MotionEvent event1, MotionEvent event2, float x, float y) {
          if (tabChooser == null) {
            return false;
          } else if (Math.abs(y) > Math.abs(x)) {
            return false;
          } else if (x < 0) {
            tabChooser.selectNext();
          } else {
            tabChooser.selectPrevious();
          }
          return true;
        }

        @Override
        public boolean onSingleTapUp(MotionEvent motionEvent) {
          return false;
        }

        @Override
        public void onShowPress(MotionEvent motionEvent) {}

        @Override
        public void onLongPress(MotionEvent motionEvent) {}

        @Override
        public boolean onDown(MotionEvent motionEvent) {
          return false;
        }

        @Override
        public boolean onScroll(MotionEvent motionEvent, MotionEvent motionEvent1, float v, float v1) {
          return false;
        }
      };

  /**
   * Returns the detector's verdict, which is true only for a handled horizontal fling, so ordinary
   * touches still reach the NestedScrollView.
   */
  private View.OnTouchListener touchListener =
      new View.OnTouchListener() {
        @Override
        public boolean onTouch(View view, MotionEvent event) {
          return gestureDetector.onTouchEvent(event);
        }
      };

  /**
   * Treats editing as case action 0 through handleCaseAction and remembers the case for
   * highlighting on return.
   */
  private void startEditingCase(BaseCase item) {
    handleCaseAction(item, 0);
    selectedCaseId = item.getId();
  }

  private void publishCase(BaseCase item) {
    profilePresenter.openItem(item);
    selectedCaseId = item.getId();
  }

  /**
   * Index 3 asks the presenter to refresh the case itself; every other index asks it to refresh at
   * that index, and onCaseUpdated then opens the editor at the given section.
   */
  private void handleCaseAction(BaseCase item, int index) {
    selectedCaseId = item.getId();
    if (index == 3) {
      profilePresenter.refreshCase(item);
    } else {
      profilePresenter.refreshCaseAt(item, index);
    }
  }

  private void openPublishedCase(BaseCase item) {
    profilePresenter.openItem(item);
    selectedCaseId = item.getId();
  }

  /**
   * answerPosition 0 to 3 matches the A to D poll buttons in observeFeedEvents. A holder that is
   * not OwnCasesChildViewHolder is cast to OtherCasesChildViewHolder. The answer's text, not an id
   * field, is sent as the answer id.
   */
  private void sendAnswer(TypedViewHolder<EvvoNiaVisitable> viewHolder, int answerPosition) {
    String pollId;
    String answerId;
    if (viewHolder instanceof OwnCasesChildViewHolder) {
      OwnCasesChildViewHolder ownCaseVH = (OwnCasesChildViewHolder) viewHolder;
      FeedCase item = ownCaseVH.getEvvoNiaOwnChildItem().getModel();
      selectedCaseId = item.getId();
      pollId = item.getPoll().getId();
      // get(answerPosition) throws if the poll has fewer answers than the tapped position.
      answerId = item.getPoll().getAnswer().get(answerPosition).getText();
      AnalyticsTracker.trackFeedPollVoted(item, "Case details");
    } else {
      OtherCasesChildViewHolder othercaseVH = (OtherCasesChildViewHolder) viewHolder;
      FeedCase item = othercaseVH.getEvvoNiaOthersChildItem().getModel();
      selectedCaseId = item.getId();
      pollId = item.getPoll().getId();
      answerId = item.getPoll().getAnswer().get(answerPosition).getText();
      AnalyticsTracker.trackFeedPollVoted(item, "Case details");
    }
    profilePresenter.votePoll(pollId, answerId);
  }

  /**
   * Does nothing until a user is bound; confirming delegates the block to the shared
   * ProfileViewModel with the profile's id.
   */
  private void confirmBlockUser() {
    if (user != null) {
        MessageDialogs.INSTANCE.showConfirmDialog(
            getContext(),
            "Block " + user.getDisplayName(),
            "You will no longer see "
                + user.getDisplayName()
                + " or their content on FenraTix, and they will no longer see you.",
            () -> {
              viewModel.blockUser(getContext(), caseRepository, user.getId());
              return null;
            },
            () -> null,
            "Yes",
            "No");
    }
  }

  /**
   * Opens the report screen for this user's type and id, then finishes the host activity.
   */
  private void reportProfile() {
    if (user != null) {
      startActivityForResult(
          ReportTargetActivity.createIntent(getActivity(), user.getType().toString(), user.getId()),
          9158);
      getActivity().finish();
    }
  }

  /**
   * Own-profile posts tab: before any sections have arrived, loadFeed shows the loading
   * placeholder and requests them; afterwards the stored adapter is put back.
   */
  private void showFeedTab() {
    if (recyclerAdapter == null) {
      // We just select the feed and the response should come with result
      loadFeed();
    } else {
      recyclerView.setAdapter(recyclerAdapter);
    }
    // The 100 ms delay lets the adapter settle before the click streams are subscribed;
    // observeFeedEvents returns early while caseAdapter is still null.
    new Handler().postDelayed(() -> observeFeedEvents(), 100);
  }

  /**
   * Another user's posts tab. The adapter is replaced only when it differs from the current one,
   * so revisiting the tab keeps the list and its scroll state.
   */
  private void showCasesTab() {
    if (feedEntryAdapter == null) {
      // We just select the case and the response should come with result
      loadFeed();
    } else {

      if (feedEntryAdapter.getItemCount() == 0) {
        recyclerView.setAdapter(
            new EmptyStateAdapter(
                getResources().getString(R.string.profile_No_cases_available)));
      } else if (recyclerView.getAdapter() != feedEntryAdapter) {
        recyclerView.setAdapter(feedEntryAdapter);
      }
    }
  }

  /**
   * Blurs the header off the main thread, passing the action bar height to HeaderImageThread;
   * skipped when the fragment has no host.
   */
  private void applyHeaderBlur(Bitmap bmp) {
    if (hostActivity != null) {
      int height = hostActivity.getResources().getDimensionPixelSize(R.dimen.fenratix_action_bar_height);
      HeaderImageThread headerImageThread = new HeaderImageThread(this, bmp, height);
      headerImageThread.start();
    }
  }

  /**
   * A blur that finished before the views were bound is applied here. Specialty, institute, stats,
   * action bar title and background start fully transparent and are faded in once data binds or
   * the header fade recalculates.
   */
  private void initHeaderViews() {

    if (pendingBackground != null) {
      applyHeaderBlur(pendingBackground);
      pendingBackground = null;
    }

    profileUserSpecialties.setAlpha(0f);
    profileImageView =
        (RoundedImageView) header.findViewById(R.id.profile_header_thumbnail_imageview);

    instituteText.setAlpha(0f);
    statsText.setAlpha(0f);
    actionBar.getTitleTextView().setAlpha(0f);
    actionBar.getBackground().setAlpha(0);

    // Empty animators exist so updateHeaderTransition can call isRunning before any real fade
    // animation has been created.
    showTitleAnimator = new ObjectAnimator();
    hideTitleAnimator = new ObjectAnimator();

    connectButton.setSpinnerPadding(0);
    followButton.setSpinnerPadding(0);
  }

  /**
   * Builds the tab chooser with tab 0 (info) selected and creates the six info sections in display
   * order; each section binds itself later through refresh.
   */
  private void initSections(View view) {
    sections.clear();

    View tabContainer = view.findViewById(R.id.profile_tabs_chooser);
    String[] tabTitles =
        new String[] {
          getResources().getString(R.string.profile_info),
          getResources().getString(R.string.search_posts)
        };
    tabChooser = new TabsChooserViewHolder(this, tabContainer, tabTitles, 0);

    View specialtyView = view.findViewById(R.id.profile_specialties_layout);
    ProfileSection specialtySection = new SpecialtiesSection(specialtyView);
    sections.add(specialtySection);

    View institutionsView = view.findViewById(R.id.profile_institutions_layout);
    ProfileSection insitutionsSection = new InstitutionsSection(institutionsView);
    sections.add(insitutionsSection);

    View connectionsView = view.findViewById(R.id.profile_connections_layout);
    ProfileSection connectionsSection = new ConnectionsSection(connectionsView);
    sections.add(connectionsSection);

    View aboutView = view.findViewById(R.id.profile_about_layout);
    ProfileSection aboutSection = new AboutSection(aboutView);
    sections.add(aboutSection);

    View contactView = view.findViewById(R.id.profile_contact_layout);
    ProfileSection contactSection = new ContactSection(contactView);
    sections.add(contactSection);

    View spinnerView = view.findViewById(R.id.profile_spinner);
    ProfileSection spinnerSection = new SpinnerSection(spinnerView);
    sections.add(spinnerSection);
  }

  /**
   * Binds the fields that a BasicUser already carries, so a cached user can fill the header before
   * the full response arrives.
   */
  private void bindBasicUser(BasicUser user) {
    profileName.setText(user.getDisplayName());
    actionBar.getTitleTextView().setText(user.getDisplayName());
    jobTitleText.setText(user.getJobTitle());

    String avatarUrl = user.getAvatarUrl(ImageUrlSizer.PROFILE_LARGE);
    // The placeholder is set before the network load, and the load happens only once per resume
    // even if binding is repeated.
    if (!imageLoaded) {
      imageLoaded = true;
      profileImageView.setImageResource(R.drawable.placeholder_user_large);
      loadProfileImage(avatarUrl, user.hasUploadedImage());
    }
  }

  /**
   * Binds a full server response. Returns early when the fragment has no host. Order matters:
   * bindUser runs first and may put a verification hint into statsText, which the stats line then
   * overwrites only for verified targets or other users' profiles.
   */
  private void bindTargetResponse(UserTargetResponse response) {
    if (hostActivity == null) return;
    targetResponse = response;
    bindUser(response.getTarget());
    connectionIds = response.getConnections();
    connectionCount = response.getConnectionCount();
    refreshSections();

    // Example stats line: "120 connections • 45 followers • 8 following", built with plural
    // resources by formatStats.
    if (statsText != null && (response.getTarget().isVerified() || !isCurrentUserProfile())) {
      String stats =
          formatStats(
              response.getConnectionCount(),
              response.getFollowerCount(),
              response.getFollowingCount());
      statsText.setText(stats);
    }

    // Fades stats in only once they have text, so an empty line never appears.
    if (statsText != null && !TextUtils.isEmpty(statsText.getText())) {
      statsText.animate().alpha(1f).start();
    }

    if (tabChooser != null) {
      // For other users the posts tab shows the case count, e.g. "Posts (7)", or the plain label
      // when the count is 0. On the own profile it is only filled when blank, because
      // onSectionsUpdated sets it from the private count.
      if (!isCurrentUserProfile() || TextUtils.isEmpty(tabChooser.getTabTitle(1))) {
        String tabRes = getString(R.string.search_posts);
        if (response.getCaseCount() > 0) {
          tabRes = getString(R.string.profile_posts_number, response.getCaseCount());
        }
        tabChooser.setTabText(tabRes, 1);
      }
    }
    // Own profile hides the message button and leaves connect/follow invisible as set in
    // createContentView.
    if (isCurrentUserProfile()) {
      btnProfileMessage.setVisibility(View.GONE);
    } else {
      btnProfileMessage.setVisibility(View.GONE);
      connectButton.setOnClickListener(connectClickListener);
      ConnectionStatus status = response.getConnectionStatus();
      // Connect looks selected when the connection is confirmed or a request was sent by the
      // viewer.
      connectButton.setSelected(
          status == ConnectionStatus.CONFIRMED || status == ConnectionStatus.SENT);
      // If the user is a connection, remove the follow button
      if (status == ConnectionStatus.CONFIRMED) {
        connectButton.setText(R.string.profile_connection);
        connectButton.setIcon(
            DrawableUtils.getTintedDrawable(hostActivity, R.drawable.ic_check, android.R.color.black));
        followButton.setVisibility(View.GONE);

        // A confirmed connection hides the follow button, so connect is stretched between the
        // start and end guidelines.
        ConstraintLayout.LayoutParams cpl =
            (ConstraintLayout.LayoutParams) connectButton.getLayoutParams();
        cpl.endToEnd = R.id.glProfileHeaderEnd;
        cpl.startToStart = R.id.glProfileHeaderStart;
        connectButton.setLayoutParams(cpl);
      } else {
        // Otherwise the two buttons share the row: connect from the button container's start to
        // the middle guideline, follow from the middle guideline to the container's end.
        ConstraintLayout.LayoutParams cpl =
            (ConstraintLayout.LayoutParams) connectButton.getLayoutParams();
        cpl.endToEnd = R.id.glProfileHeaderMiddle;
        cpl.startToStart = R.id.clProfileActionButtons;
        connectButton.setLayoutParams(cpl);

        // White icons pair with the unselected statuses (not connected, received); black icons
        // pair with the selected state.
        if (status == ConnectionStatus.NOT_CONNECTED || status == ConnectionStatus.RECEIVED) {
          connectButton.setIcon(
              DrawableUtils.getTintedDrawable(hostActivity, R.drawable.ic_person, android.R.color.white));
        } else {
          connectButton.setIcon(
              DrawableUtils.getTintedDrawable(hostActivity, R.drawable.ic_person, android.R.color.black));
        }

        ConstraintLayout.LayoutParams flp =
            (ConstraintLayout.LayoutParams) followButton.getLayoutParams();
        flp.endToEnd = R.id.clProfileActionButtons;
        flp.startToStart = R.id.glProfileHeaderMiddle;
        followButton.setLayoutParams(flp);
        followButton.setOnClickListener(followClickListener);
        followButton.setSelected(response.getFollowsTarget());
        followButton.setVisibility(View.VISIBLE);
        followButton.setText(
            response.getFollowsTarget() ? R.string.feed_view_target_following : R.string.profile_follow);
        if (response.getFollowsTarget())
          followButton.setIcon(DrawableUtils.getTintedDrawable(hostActivity, R.drawable.ic_stethoscope, android.R.color.black));
        else followButton.setIcon(DrawableUtils.getTintedDrawable(hostActivity, R.drawable.ic_stethoscope, android.R.color.white));

        // Only NOT_CONNECTED, SENT and RECEIVED reach here in practice since CONFIRMED takes the
        // other branch; RECEIVED and any other status show the accept label.
        switch (response.getConnectionStatus()) {
          case NOT_CONNECTED:
            connectButton.setText(R.string.profile_Connect);
            break;
          case SENT:
            connectButton.setText(R.string.profile_Requested);
            break;
          case CONFIRMED:
          case RECEIVED:
          default:
            connectButton.setText(R.string.profile_Accept);
        }
      }
      // Both buttons start at alpha 0 for other users, so the first bind fades them in.
      connectButton.animate().alpha(1f).start();
      followButton.animate().alpha(1f).start();
    }

    // The role badge is tinted with the white text colour via MULTIPLY and scaled to 15% of its
    // intrinsic size, e.g. 200x100 becomes 30x15. The leading space separates text from badge.
    siteRoleText.setTextColor(Color.parseColor("#FFFFFFFF"));
    if(!TextUtils.isEmpty(user.getSiteRole())){
      Drawable img = App.getAppContext().getResources().getDrawable(R.drawable.fenratix_m);
      img.setBounds(0,0,(int)(img.getIntrinsicWidth()*0.15),(int)(img.getIntrinsicHeight()*0.15));
      img.setColorFilter(siteRoleText.getCurrentTextColor(), PorterDuff.Mode.MULTIPLY);
      siteRoleText.setCompoundDrawables(img, null, null, null);
    }

    String siteRoleStr =
        TextUtils.isEmpty(user.getSiteRole()) ? "" : " "+user.getSiteRole();
    siteRoleText.setText(siteRoleStr);
  }

  /**
   * Binds a full User: everything bindBasicUser does, plus header institution, own-profile
   * buttons, specialties, verification hints and the site role. Also called with JSON returned
   * from the edit screens.
   */
  private void bindUser(User user) {
    bindBasicUser(user);
    this.user = user;

    // Only the first institution is shown in the header; the listener is reset first so a rebind
    // for an unverified institution drops an old click target.
    if (user.getInstitutions().size() > 0) {
      NetworkMember institution = user.getInstitutions().get(0);
      instituteText.setOnClickListener(null);
      if (institution.getVerificationStatus() != null
          && institution
              .getVerificationStatus()
              .equals(NetworkMember.VerificationStatus.VERIFIED)) {
        instituteText.setOnClickListener(
            view ->
                startActivity(
                    InstitutionDetailsActivity.Companion.createIntent(
                        institution.getId(),
                        Typeable.TargetType.INSTITUTION,
                            "Profile")));
      }
      instituteText.setText(institution.getName());
      instituteText.animate().alpha(1f).start();
    } else {
      instituteText.setVisibility(View.GONE);
    }

    // Update and invite buttons start at alpha 0 on the own profile and are faded in once, when
    // they are not yet fully visible.
    if (isCurrentUser) {
      if (updateButton.getAlpha() < 1) {
        updateButton.animate().alpha(1f).start();
      }
      if (inviteButton.getAlpha() < 1) {
        inviteButton.animate().alpha(1f).start();
      }

      updateButton.setOnClickListener(updateClickListener);
      inviteButton.setOnClickListener(inviteClickListener);
    }

    // The header line uses formatSpecialties, which falls back to top-level labels when there are
    // more than eight entries in total.
    List<Specialty> specialtyList = user.getSpecialtyList(hostActivity.getApplication());
    StringBuilder sb = formatSpecialties(specialtyList);
    NetworkMember.VerificationStatus status = user.getVerificationStatus();

    profileUserSpecialties.setText(sb.toString());
    profileUserSpecialties.animate().alpha(1f).start();
    // Unverified own profiles see a hint in place of the stats line. For students it depends on
    // UNCONFIRMED; for professionals it depends on UNVERIFIED, choosing between email and identity
    // verification messages.
    if (statsText != null && !user.isVerified() && isCurrentUser) {
      if (user.isMedicalStudent()) {
        int messageId =
            status == NetworkMember.VerificationStatus.UNCONFIRMED
                ? R.string.profile_email_verification_student
                : R.string.profile_identity_verification_student;
        statsText.setText(messageId);
      } else {
        int messageId =
            status == NetworkMember.VerificationStatus.UNVERIFIED
                ? R.string.profile_email_verification_professional
                : R.string.profile_identity_verification_professional;

        statsText.setText(messageId);
      }
    }

    // The confirm-email action is looked up on each bind because it is not a bound field; it
    // appears only on an unverified own profile.
    View view = getView();
    if (view != null) {
      IconButton action = (IconButton) view.findViewById(R.id.profile_confirm_email);
      if (isCurrentUserProfile() && !user.isVerified()) {
        String actionText =
            status == NetworkMember.VerificationStatus.UNCONFIRMED
                ? getString(R.string.profile_Send_confirmation_email_again)
                : getString(R.string.profile_How_to_verify);
        action.setText(actionText);
        action.setVisibility(View.VISIBLE);
      } else {
        action.setVisibility(View.GONE);
      }

      // The click decision uses the status captured at bind time: UNCONFIRMED opens email
      // confirmation, and any other status shows the verification info dialog.
      action.setOnClickListener(
          clickedView -> {
            if (status == NetworkMember.VerificationStatus.UNCONFIRMED) {
              Intent i = new Intent(hostActivity, ConfirmEmailActivity.class);
              startActivity(i);
            } else {
              actionHandler.showInfoDialog();
            }
          });
    }

    if(!TextUtils.isEmpty(user.getSiteRole())){
      Drawable img = App.getAppContext().getResources().getDrawable(R.drawable.fenratix_m);
      img.setBounds(0,0,(int)(img.getIntrinsicWidth()*0.15),(int)(img.getIntrinsicHeight()*0.15));
      siteRoleText.setCompoundDrawables(img, null, null, null);
    }

    String siteRoleStr =
        TextUtils.isEmpty(user.getSiteRole()) ? "" : " "+user.getSiteRole();
    siteRoleText.setText(siteRoleStr);
    siteRoleText.setTextColor(Color.parseColor("#FFFFFFFF"));
  }

  /**
   * Toggles the header texts, action buttons and stats together; INVISIBLE rather than GONE keeps
   * the header layout stable while data loads.
   */
  private void setProfileViewsVisible(boolean val, View v) {
    int visibility = val ? View.VISIBLE : View.INVISIBLE;
    v.findViewById(R.id.profile_user_name_textview).setVisibility(visibility);
    v.findViewById(R.id.profile_user_job_title).setVisibility(visibility);
    v.findViewById(R.id.profile_user_institute).setVisibility(visibility);
    v.findViewById(R.id.profile_user_site_role).setVisibility(visibility);
    v.findViewById(R.id.profile_user_specialties).setVisibility(visibility);
    v.findViewById(R.id.clProfileActionButtons).setVisibility(visibility);
    v.findViewById(R.id.profile_user_stats).setVisibility(visibility);
  }

  /**
   * Shown when the own user has no email. The indefinite snackbar's action opens the add-email
   * screen with the user JSON; the result returns under addEmailRequestCode.
   */
  private void showFastTrackSnackbar() {
    Snackbar snackbar =
        Snackbar.make(
                coordinatorLayout, R.string.profile_snackbar_fast_track, Snackbar.LENGTH_INDEFINITE)
            .setAction(
                getResources().getString(R.string.profile_snackbar_add).toUpperCase(),
                view -> {
                  String profileJson = BaseRepository.getGson2().toJson(user);
                  Intent intent = new Intent(hostActivity, ProfileAddEmailActivity.class);
                  intent.putExtra(ProfileUpdateActivity.PROFILE_JSON_KEY, profileJson);
                  startActivityForResult(intent, addEmailRequestCode);
                });
    snackbar.setActionTextColor(ContextCompat.getColor(hostActivity, R.color.fenratix_color_secondary));
    TextView textView = (TextView) snackbar.getView().findViewById(R.id.snackbar_text);
    textView.setMaxLines(4);
    snackbar.show();
  }

  /**
   * Shown when the own user has an email but no password. The action opens the update screen in
   * change-password mode.
   */
  private void showNoPasswordSnackbar() {
    Snackbar snackbar =
        Snackbar.make(
                coordinatorLayout, R.string.profile_snackbar_no_password, Snackbar.LENGTH_INDEFINITE)
            .setAction(
                getResources().getString(R.string.profile_snackbar_add).toUpperCase(),
                view -> {
                  String profileJson = BaseRepository.getGson2().toJson(user);
                  Intent intent = new Intent(hostActivity, ProfileUpdateActivity.class);
                  intent.putExtra(ProfileUpdateActivity.PROFILE_JSON_KEY, profileJson);
                  intent.putExtra(ProfileUpdateActivity.CHANGE_PASSWORD_ACTION, "");
                  // NO_HISTORY keeps the update screen out of the back stack once the user leaves
                  // it.
                  intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                  startActivityForResult(intent, updateRequestCode);
                });
    snackbar.setActionTextColor(ContextCompat.getColor(hostActivity, R.color.fenratix_color_secondary));
    TextView textView = (TextView) snackbar.getView().findViewById(R.id.snackbar_text);
    textView.setMaxLines(4);
    snackbar.show();
  }

  /**
   * Up to four connection slots. The first ids.size() slots show avatars, the slot right after
   * them shows a "+N" tile for the remaining count, and any later slots are hidden.
   */
  private class ConnectionsSection extends ProfileSection {
    private RoundedImageView[] avatarViews = new RoundedImageView[4];
    private TextView[] nameViews = new TextView[4];
    private final int[] avatarIds =
        new int[] {
          R.id.profile_connections_image_view_1,
          R.id.profile_connections_image_view_2,
          R.id.profile_connections_image_view_3,
          R.id.profile_connections_image_view_4
        };

    private final int[] nameIds =
        new int[] {
          R.id.profile_connections_text_view_1,
          R.id.profile_connections_text_view_2,
          R.id.profile_connections_text_view_3,
          R.id.profile_connections_text_view_4
        };

    /**
     * Binds immediately with whatever connection data the fragment holds, so a section created
     * before the response arrives starts hidden.
     */
    ConnectionsSection(View view) {
      super(view);
      for (int i = 0; i < avatarViews.length; i++) {
        avatarViews[i] = (RoundedImageView) view.findViewById(avatarIds[i]);
        avatarViews[i].setOval(true);
        nameViews[i] = (TextView) view.findViewById(nameIds[i]);
      }
      bindConnections(connectionIds, connectionCount);
    }

    @SuppressWarnings("UnstableApiUsage")
    private void bindConnections(List<String> ids, int count) {
      // No connection ids hides the whole section, regardless of the count.
      if (ids == null || ids.size() == 0) {
        itemView.setVisibility(View.GONE);
        return;
      }

      itemView.setVisibility(View.VISIBLE);

      // Example: 10 connections and 3 shown ids give count 7 and the label "+" followed by
      // Logger.formatCount(7).
      String moreText = "";
      if (ids.size() > 0) {
        count -= ids.size();
        moreText = "+";
      }
      moreText = moreText + Logger.formatCount(count);

      for (int i = 0; i < avatarViews.length; i++) {
        RoundedImageView avatarImage = avatarViews[i];
        TextView avatarName = nameViews[i];
        avatarImage.setOnClickListener(null);

        // Slots beyond the "+N" slot are hidden. With four or more ids every slot holds an avatar
        // and no "+N" tile appears.
        if (i >= ids.size() + 1) {
          avatarImage.setVisibility(View.GONE);
        } else if (i == ids.size()) {
          // Slot after the last connection shows the remaining count
          if (count > 0) {
            avatarImage.setImageDrawable(
                new ColorDrawable(getResources().getColor(R.color.fenratix_color_secondary)));
            avatarName.setVisibility(View.VISIBLE);
            avatarName.setText(moreText);
            avatarImage.setOnClickListener(
                clicked -> {
                  ConnectionsFragment fragment =
                      ConnectionsFragment.Companion.newInstanceForUser(profileId);
                  ((FenraTixBaseActivity) hostActivity).showFragment(fragment);
                });
          } else {
              avatarName.setVisibility(View.GONE);
          }
        } else {
          // Avatars come from UserCache, filled by feed responses. An uncached user keeps its
          // previous image but is still clickable and opens that user's profile.
          final String userId = ids.get(i);
          BasicUser user = UserCache.getUser(userId);
          if (user != null) {
            ImageUtilsKt.loadImage(
                avatarImage, user.getAvatarUrl(ImageUrlSizer.CASE_THUMB), null);
          }

          avatarImage.setOnClickListener(
              clicked -> {
                Intent intent = ProfileActivity.createIntent(userId, hostActivity);
                hostActivity.startActivity(intent);
              });
          avatarName.setVisibility(View.GONE);
        }
      }
    }

    @Override
    protected void bindData() {
      bindConnections(connectionIds, connectionCount);
    }
  }

  /**
   * Shows the profile description, preferring the target response's description over the cached
   * user's, and the learning link for the own profile.
   */
  private class AboutSection extends ProfileSection {
    private TextView aboutText;

    AboutSection(View view) {
      super(view);
      aboutText = (TextView) view.findViewById(R.id.profile_about_content);
    }

    /**
     * The learning layout is looked up in the activity, not in this section. It is hidden on other
     * users' profiles; on the own profile the label and click are set only when the user has a
     * learning link.
     */
    private void bindLearningLink() {
      if (user != null) {
        boolean isCurrentUser = isCurrentUserProfile();
        ConstraintLayout learningLayout = (ConstraintLayout) getActivity().findViewById(R.id.learning_layout);
        if (!isCurrentUser) {
          learningLayout.setVisibility(View.GONE);
        } else {
          LearningLink learningLink = user.getLearning();
          if (learningLink != null) {
            TextView learningLabel = (TextView)hostActivity.findViewById(R.id.learning_label);
            learningLabel.setText(learningLink.getLabel());
            learningLayout.setOnClickListener(clickedView -> {
              InAppUrlRouter.Companion.handleUrl(requireContext(), learningLink.getUrl());
            });
          }
        }
      }
    }

    @Override
    public void bindData() {
      String description = null;
      if (targetResponse != null) {
        description = targetResponse.getDescription();
      }
      if (description == null && user != null) {
        description = user.getDescription();
      }
      bindAbout(description);
        bindLearningLink();
    }

    /**
     * An empty or null description hides the section.
     */
    void bindAbout(String description) {
      if (TextUtils.isEmpty(description)) {
        itemView.setVisibility(View.GONE);
        return;
      }
      itemView.setVisibility(View.VISIBLE);
      aboutText.setText(description);
    }
  }

  /**
   * Contact rows for email, phone and website; each empty value shows the "not available" text.
   */
  private class ContactSection extends ProfileSection {
    private TextView emailText;
    private TextView phoneText;
    private TextView websiteText;

    ContactSection(View view) {
      super(view);
      emailText = (TextView) view.findViewById(R.id.profile_contact_email);
      phoneText = (TextView) view.findViewById(R.id.profile_contact_phone);
      websiteText = (TextView) view.findViewById(R.id.profile_contact_website);
    }

    private void bindContactField(TextView textView, String value) {
      if (value != null && !value.isEmpty()) {
        textView.setText(value);
      } else {
        String notAvailable =
            getResources().getString(R.string.profile_contact_Not_available);
        textView.setText(notAvailable);
      }
    }

    /**
     * Hidden until the full target response has arrived; the values themselves are read from the
     * bound user.
     */
    @Override
    protected void bindData() {
      if (targetResponse != null) {
        bindContacts(
            user.getContactEmail(), user.getContactPhone(), user.getWebsite());
      } else {
        itemView.setVisibility(View.GONE);
      }
    }

    void bindContacts(String email, String phone, String website) {
      boolean hasEmail = email != null && !email.isEmpty();
      boolean hasPhone = phone != null && !phone.isEmpty();
      boolean hasWebsite = website != null && !website.isEmpty();
      // Other users' profiles with no contact data hide the section; the own profile always shows
      // it, so the owner sees which fields are missing.
      if (!hasEmail && !hasPhone && !hasWebsite && !isCurrentUserProfile()) {
        itemView.setVisibility(View.GONE);
        return;
      }
      itemView.setVisibility(View.VISIBLE);
      bindContactField(emailText, email);
      bindContactField(phoneText, phone);
      bindContactField(websiteText, website);
    }
  }

  /**
   * Lists every institution of the user, unlike the header, which shows only the first.
   */
  private class InstitutionsSection extends ProfileSection {
    private LinearLayout institutionsLayout;

    public InstitutionsSection(View view) {
      super(view);
      institutionsLayout = (LinearLayout) view.findViewById(R.id.profile_institutions_row_layout);
      if (user != null) {
        bindInstitutions(user.getInstitutions());
      }
    }

    /**
     * Rebuilds the rows from scratch on each bind. Verified institutions are coloured, carry an
     * arrow icon and open the institution details; unverified ones get a suffix and no click.
     */
    @SuppressLint("SetTextI18n")
    private void bindInstitutions(List<Group> institutions) {
      if (institutions == null || institutions.size() == 0) {
        itemView.setVisibility(View.GONE);
        return;
      }

      itemView.setVisibility(View.VISIBLE);
      institutionsLayout.removeAllViews();
      for (int i = 0; i < institutions.size(); i++) {
        NetworkMember institution = institutions.get(i);

        TextView institutionTextView = new TextView(hostActivity);

        LinearLayout.LayoutParams institutionTextViewlayoutParams =
            new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        // 5 dp bottom margin between rows, using the screen density.
        institutionTextViewlayoutParams.bottomMargin =
            (int) (getResources().getDisplayMetrics().density * 5);
        institutionTextView.setLayoutParams(institutionTextViewlayoutParams);
        institutionTextView.setTextSize(
            TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.text_subheading));

        if (institution.getVerificationStatus() != null
            && institution
                .getVerificationStatus()
                .equals(NetworkMember.VerificationStatus.VERIFIED)) {
          institutionTextView.setTextColor(
              getResources().getColor(R.color.fenratix_color_secondary));

          institutionTextView.setOnClickListener(
              clicked -> {
                Intent intent =
                    InstitutionDetailsActivity.Companion.createIntent(
                        institution.getId(),
                        Typeable.TargetType.INSTITUTION,
                            "Profile");
                profileFrag().startActivity(intent);
              });
          Drawable s =
              ContextCompat.getDrawable(
                  hostActivity, R.drawable.ic_arrow_circle_right_solid);
          Drawable tint =
              DrawableUtils.tintDrawable(
                  App.getAppContext(), s, R.color.fenratix_color_secondary);
          institutionTextView.setCompoundDrawablePadding(10);
          institutionTextView.setCompoundDrawablesWithIntrinsicBounds(null, null, tint, null);
          institutionTextView.setText(institution.getName());
        } else {

          institutionTextView.setText(
              institution.getName()
                  + getString(R.string.profile_Institutions_unverified_text));
        }
        institutionsLayout.addView(institutionTextView);

        // A divider one dpUnit high is added only after the first institution, when there is more
        // than one.
        if (i == 0 && institutions.size() > 1) {
          View div = new View(hostActivity);
          div.setBackgroundColor(
              getResources().getColor(R.color.fenratix_color_text_primary));
          LinearLayout.LayoutParams laparams =
              new LinearLayout.LayoutParams(
                  ViewGroup.LayoutParams.WRAP_CONTENT, (int) dpUnit);
          institutionTextViewlayoutParams.bottomMargin =
              (int) (getResources().getDisplayMetrics().density * 5);
          div.setLayoutParams(laparams);
          institutionsLayout.addView(div);
        }
      }
    }

    /**
     * Gives the click lambda an explicit reference to the enclosing fragment for startActivity.
     */
    private ProfileFrag profileFrag() {
      return ProfileFrag.this;
    }

    @Override
    protected void bindData() {
      if (user != null) {
        bindInstitutions(user.getInstitutions());
      }
    }
  }

  /**
   * Shows the specialties as HTML, collapsed to two lines with a show more/less toggle when the
   * text does not fit.
   */
  private class SpecialtiesSection extends ProfileSection {
    private TextView specialtiesText;
    private TextView showMoreButton;
    /**
     * collapsed true means 2 lines with the "Show more" label.
     */
    private boolean collapsed = true;

    SpecialtiesSection(View view) {
      super(view);
      specialtiesText = (TextView) view.findViewById(R.id.profile_specialties_text);
      showMoreButton = (TextView) view.findViewById(R.id.profile_specialties_show_more);
      showMoreButton.setOnClickListener(clickedView -> setCollapsed(!collapsed));
      if (user != null) {
        bindSpecialties(user.getSpecialtyList(hostActivity.getApplication()));
      }
    }

    /**
     * Collapsed limits the text to two lines; expanded removes the line limit. The button label
     * flips to match.
     */
    private void setCollapsed(boolean collapsed) {
      this.collapsed = collapsed;
      showMoreButton.setText(
          collapsed ? R.string.feed_view_target_Show_more : R.string.feed_view_target_Show_less);
      if (collapsed) {
        specialtiesText.setMinLines(0);
        specialtiesText.setMaxLines(2);
      } else {
        specialtiesText.setMinLines(0);
        specialtiesText.setMaxLines(Integer.MAX_VALUE);
      }
    }

    /**
     * An empty or missing list hides the whole section; otherwise the HTML comes from
     * CategoryRepository.buildSpecialtyHtml.
     */
    private void bindSpecialties(List<Specialty> specialties) {
      if (specialties == null || specialties.size() == 0) {
        itemView.setVisibility(View.GONE);
      } else {
        itemView.setVisibility(View.VISIBLE);
        setSpecialtiesText(CategoryRepository.buildSpecialtyHtml(specialties).toString());
      }
    }

    @Override
    protected void bindData() {
      if (user != null) {
        bindSpecialties(user.getSpecialtyList(hostActivity.getApplication()));
      }
    }

    /**
     * Newlines are stripped before Html.fromHtml. The toggle appears when the two-line text is
     * ellipsized or reports more than two lines; before layout isTextEllipsized returns false.
     */
    void setSpecialtiesText(String spec) {
      if (TextUtils.isEmpty(spec)) {
        specialtiesText.setVisibility(View.GONE);
        showMoreButton.setVisibility(View.GONE);
      } else {
        specialtiesText.setVisibility(View.VISIBLE);
        specialtiesText.setMaxLines(2);
        spec = spec.replaceAll("\n", "");

        specialtiesText.setText(Html.fromHtml(spec));
        showMoreButton.setVisibility(
            isTextEllipsized(specialtiesText) || specialtiesText.getLineCount() > 2
                ? View.VISIBLE
                : View.GONE);
      }
    }
  }

  /**
   * Compares the laid-out text with the full text. No layout yet or empty text counts as not
   * ellipsized.
   */
  private boolean isTextEllipsized(TextView textView) {
    return !TextUtils.isEmpty(textView.getText())
        && textView.getLayout() != null
        && !textView.getLayout().getText().toString().equals(textView.getText().toString());
  }

  /**
   * Loading indicator for the info tab: visible until targetResponse is set, hidden afterwards.
   */
  private class SpinnerSection extends ProfileSection {
    SpinnerSection(View view) {
      super(view);
    }

    @Override
    protected void bindData() {
      if (targetResponse != null) {
        itemView.setVisibility(View.GONE);
      } else {
        itemView.setVisibility(View.VISIBLE);
      }
    }
  }

  /**
   * Base for info-tab sections, which reuse ViewHolder only for its itemView. refresh hides the
   * section while the posts list is visible and otherwise lets the subclass bind from the
   * fragment's current fields.
   */
  private abstract class ProfileSection extends RecyclerView.ViewHolder {
    ProfileSection(View view) {
      super(view);
    }

    public void refresh() {
      if (recyclerView.getVisibility() == View.VISIBLE) {
        itemView.setVisibility(View.GONE);
        return;
      }
      bindData();
    }

    protected abstract void bindData();
  }

  /**
   * Adds a card with block and report buttons to the action bar; it is used for other users'
   * profiles when the right action is tapped.
   */
  private void addProfileMenu() {
    LayoutInflater inflater = getLayoutInflater();
    View profileMenuCardView = inflater.inflate(R.layout.profile_menu, null);
    ViewGroup.LayoutParams params =
        new RelativeLayout.LayoutParams(5000, 600);
    profileMenuCardView.setLayoutParams(params);
    actionBar.addView(profileMenuCardView);

    Button blockButton = profileMenuCardView.findViewById(R.id.block_button);
    blockButton.setOnClickListener(clickedView -> confirmBlockUser());
    Button reportButton = profileMenuCardView.findViewById(R.id.report_button);
    reportButton.setOnClickListener(clickedView -> reportProfile());
  }

  /**
   * Hosts other than the root navigation show close and overflow buttons; the own profile replaces
   * the right button with a settings cog.
   */
  @Override
  protected FenraTixActionBar.ActionBarConfig createActionBarOptions() {
    FenraTixActionBar.ActionBarConfig options = super.createActionBarOptions();
    if (!(hostActivity instanceof RootNavigationActivity)) {
      options.leftButtonText = "{md-close}";
      options.rightButtonText = "{md-more-vert}";
      options.textSizeRight = 15;
    }
    if (isCurrentUserProfile()) {
      options.rightButtonText = "{fa-cog}";
    }
    options.visibilityMode = 4;
    return options;
  }

  /**
   * Presenter callback that replaces the case groups in the existing case adapter.
   */
  @Override
  public void onSectionsLoaded(ProfileCaseSections sections) {
    caseAdapter.updateCases(sections);
  }

  /**
   * Binds views, sets up the list, sections, header and gesture handling, and hides the profile
   * texts until data arrives. Must run after onAttach, since it reads hostActivity.
   */
  @Override
  public View createContentView(LayoutInflater inflater, ViewGroup viewGroup, Bundle bundle) {
    View view = inflater.inflate(R.layout.frag_profile, viewGroup, false);
    ButterKnife.bind(this, view);

    layoutManager = new LinearLayoutManager(hostActivity);
    layoutManager.setAutoMeasureEnabled(true);

    recyclerView.setLayoutManager(layoutManager);
    recyclerView.setHasFixedSize(false);

    // We are inflating the profile sections
    initSections(view);
    nestedScrollView.getViewTreeObserver().addOnScrollChangedListener(scrollChangedListener);

    // Init Header views
    initHeaderViews();

    // Hide profile views
    setProfileViewsVisible(false, view);

    // Own profile: update and invite are made visible but transparent, to be faded in by bindUser,
    // while connect and follow stay invisible. Other users: connect and follow are transparent
    // until bindTargetResponse fades them in.
    if (isCurrentUserProfile()) {
      currentUserItems.setVisibility(View.VISIBLE);
      updateButton.setVisibility(View.VISIBLE);
      inviteButton.setVisibility(View.VISIBLE);
      followButton.setVisibility(View.INVISIBLE);
      connectButton.setVisibility(View.INVISIBLE);
      updateButton.setAlpha(0f);
      inviteButton.setAlpha(0f);

    } else {
      connectButton.setAlpha(0f);
      followButton.setAlpha(0f);
    }

    // Pixel equivalency
    dpUnit = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, getResources().getDisplayMetrics());
    // The decoration receives one dp; relevant holders get eight times that on every side.
    recyclerView.addItemDecoration(new ItemSpacingDecoration((int) dpUnit));
    recyclerView.setClipToPadding(false);

    // The gesture detector is fed from the scroll view's touches, so horizontal flings anywhere on
    // the screen switch tabs.
    gestureDetector = new GestureDetector(hostActivity, gestureListener);
    nestedScrollView.setOnTouchListener(touchListener);

    // One-time snackbars for the own profile, tracked by app-wide flags set before showing: no
    // password when an email exists, otherwise fast-track sign-in with no email.
    if (isCurrentUserProfile()) {
      User user = UserRepository.getCachedUser2(hostActivity.getApplication());
      if (user.getEmail() != null && !user.getEmail().equals("")) {
        if (!user.hasPassword() && !App.isNoPasswordSnackbarShown()) {
          App.setNoPasswordSnackbarShown(true);
          showNoPasswordSnackbar();
        }
      } else if (!App.isFastTrackSnackbarShown()) {
        App.setFastTrackSnackbarShown(true);
        showFastTrackSnackbar();
      }
    }
    return view;
  }

  /**
   * Presenter callback with the own-profile case groups. It builds a fresh adapter, installs it,
   * re-subscribes its click streams after 100 ms, and after the next layout scrolls to the
   * highlighted case or opens the following group.
   */
  @Override
  public void onSectionsUpdated(ProfileCaseSections sections) {
    // Check if the fragment has already been released from memory (no longer attached)
    if (!isAdded()) return;

    // A null result leaves the current list as is.
    if (sections == null) return;

    if (startOnCases) {
      tabChooser.selectTab(1);
    }

    if (tabChooser != null) {
      tabChooser.setTabText(
          getString(R.string.profile_posts_number, sections.getPrivateCount()), 1);
    }

    // Stable ids let RecyclerView match rows across the full-data-set notifications used here.
    caseAdapter = new EvvoNiaAdapter(sections.items, new ViewHolderFactoryImpl());
    caseAdapter.setHasStableIds(true);
    recyclerAdapter = caseAdapter;

    recyclerView.setAdapter(caseAdapter);
    recyclerAdapter.notifyDataSetChanged();

    new Handler().postDelayed(() -> observeFeedEvents(), 100);

    // One-shot listener: it removes itself first, so the scrolling and expansion run after the
    // first layout of the new adapter only.
    recyclerView
        .getViewTreeObserver()
        .addOnGlobalLayoutListener(
            new ViewTreeObserver.OnGlobalLayoutListener() {
              @SuppressWarnings("deprecation")
              @Override
              public void onGlobalLayout() {
                recyclerView
                    .getViewTreeObserver()
                    .removeOnGlobalLayoutListener(this);

                scrollToHighlightedEntry();

                // startOnFollowingCases comes from newCasesInstance and is read in onResume.
                if (startOnFollowingCases) {
                  List<ParentRow> parentEntries = caseAdapter.getParentList();
                  if (parentEntries.size() > 0) {
                    // Applies only when the last parent is FOLLOWING_CASES. That parent is expanded
                    // and looked up again by the old last index before its view holder is expanded.
                    if (parentEntries.get(parentEntries.size() - 1).getParentItem().getCategory()
                        == EvvoNiaCategory.FOLLOWING_CASES) {
                      caseAdapter.expandParent(parentEntries.get(parentEntries.size() - 1));

                      ParentRow expandable = caseAdapter.getParentList()
                                                                        .get(parentEntries.size()-1);
                      int position =
                          toAdapterPosition(
                              caseAdapter.getParentList().indexOf(expandable));
                      ParentCasesViewHolder viewHolder =
                          (ParentCasesViewHolder)
                              recyclerView.findViewHolderForAdapterPosition(position);
                      if (viewHolder != null) {
                        viewHolder.toggleExpanded(true);
                      }
                    }
                  }
                }

                // Rebinds all rows after the expansions above.
                recyclerAdapter.notifyDataSetChanged();
              }
            });
  }

  /**
   * Finds the group holding selectedCaseId, expands it and scrolls so that case sits 8 dp below
   * the top. selectedCaseId is cleared whether or not a match was found.
   */
  private void scrollToHighlightedEntry() {

    int selectedPosition = -1;
    ParentRow openParent = null;
    EvvoNiaVisitable openCase = null;
    // Determine which parent the case lives in
    List<ParentRow> parents = caseAdapter.getParentList();
    // Only own-case and others'-case child rows carry a case; other row types are skipped. The
    // first match in parent order wins.
    outerLoop:
    for (ParentRow parentRow : parents) {

      for (EvvoNiaVisitable evvoNiaVisitable : parentRow.getChildList()) {

        BaseCase baseCase = null;
        if (evvoNiaVisitable instanceof OwnChildRow) {
          OwnChildRow row = (OwnChildRow) evvoNiaVisitable;
          baseCase = row.getItem().getModel();
        } else if (evvoNiaVisitable instanceof OthersChildRow) {
          OthersChildRow row = (OthersChildRow) evvoNiaVisitable;
          baseCase = row.getItem().getModel();
        }

        if (baseCase != null && baseCase.getId() != null && baseCase.getId().equals(selectedCaseId)) {
          openParent = parentRow;
          openCase = evvoNiaVisitable;
          break outerLoop;
        }
      }
    }

    if (openParent != null) {
      caseAdapter.expandParent(openParent);
      int parentIndex = caseAdapter.getParentList().indexOf(openParent);
      int parentPosition = toAdapterPosition(parentIndex);
      ParentCasesViewHolder viewHolder =
          (ParentCasesViewHolder) recyclerView.findViewHolderForAdapterPosition(parentPosition);
      if (viewHolder != null) {
        viewHolder.toggleExpanded(true);
      }
      // Example: parent at adapter position 3 and the case at child index 2 give position 3 + 2 +
      // 1 = 6, counting the parent row itself.
      selectedPosition = parentPosition + openParent.getChildList().indexOf(openCase) + 1;
    }

    selectedCaseId = null;
    // The scroll is skipped when the fragment is no longer added, since getResources would fail.
    if (selectedPosition >= 0 && isAdded()) {
      int offsetPx = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8, getResources().getDisplayMetrics());
      layoutManager.scrollToPositionWithOffset(selectedPosition, offsetPx);
    }
  }

  /**
   * Adapter position of the parent row at the given index of the parent list, counting the rows
   * of expanded parents before it.
   */
  private int toAdapterPosition(int parentIndex) {
    // Walks adapter rows and counts only parent rows. Example: parent 0 expanded with two children
    // occupies positions 0 to 2, so parent index 1 maps to position 3. The counter is incremented
    // only for parent rows because && short-circuits.
    int parentsSeen = -1;
    for (int position = 0; position < caseAdapter.getItemCount(); position++) {
      if (caseAdapter.isParentViewType(caseAdapter.getItemViewType(position)) && ++parentsSeen == parentIndex) {
        return position;
      }
    }
    return RecyclerView.NO_POSITION;
  }

  /**
   * Linear search of the stored pages by page number; null when that page has not been received.
   */
  private FeedEntriesResponse findLoadedPage(int i) {
    for (FeedEntriesResponse response : loadedPages) {
      if (response.getPage() == i) {
        return response;
      }
    }
    return null;
  }

  /**
   * Requests one feed page of this profile. Duplicate requests for a pending page are dropped
   * through List.contains, which compares PageLoadRequest with equals.
   */
  private void requestPage(final int i) {
    Integer page = i;
    final FeedRepository.PageLoadRequest loadRequest = new FeedRepository.PageLoadRequest(page);

    if (pendingPageRequests.contains(loadRequest)) return;
    pendingPageRequests.add(loadRequest);
    UserRepository.getUserFeedEntries(page, getProfileId())
        .subscribe(
            new ReplyObserver<ResponseReply<FeedEntriesResponse>>() {
              @Override
              public void onNext(ResponseReply<FeedEntriesResponse> feedEntriesResponse) {
                // Responses that arrive after the view is gone are dropped without being stored.
                if (!isViewReady()) return;

                // Each page is stored before the order check, so a page held back now can be
                // appended later when the earlier page arrives.
                loadedPages.add(feedEntriesResponse.getResponse());
                int loadedPage = feedEntriesResponse.getResponse().getPage();
                FeedRepository.PageLoadRequest request = new FeedRepository.PageLoadRequest(loadedPage);
                if (pendingPageRequests.contains(request)) {
                  pendingPageRequests.remove(request);
                }

                // Process entries only if all the previous pages have been loaded.
                for (int n = 0; n < loadedPage; n++) {
                  request = new FeedRepository.PageLoadRequest(n);
                  if (pendingPageRequests.contains(request)) {
                    return;
                  }
                }

                appendFeedEntries(feedEntriesResponse.getResponse());

                // After appending, an empty list shows an empty-state message worded for the own
                // or another profile; otherwise the feed adapter is installed unless it already
                // is.
                if (feedEntryAdapter.getItemCount() == 0) {
                  if (isCurrentUserProfile()) {
                    recyclerView.setAdapter(new EmptyStateAdapter(
                            getString(R.string.case_select_no_case_created)));
                  } else {
                    recyclerView.setAdapter(
                        new EmptyStateAdapter(
                            getResources().getString(R.string.profile_No_cases_available)));
                  }

                } else if (recyclerView.getAdapter() != feedEntryAdapter) {
                  recyclerView.setAdapter(feedEntryAdapter);
                }
              }

              // The failed page is removed from pending so later pages are no longer blocked and
              // it can be requested again.
              @Override
              public void onError(Throwable t) {
                pendingPageRequests.remove(loadRequest);
                if (!isViewReady()) return;
                showError(t.getMessage());
              }

              @Override
              public void onComplete() {}
            });
  }

  /**
   * Appends one page's new entries and continues with any already-received next page, or requests
   * it. All received entries go through the same list, so entries repeated across pages are added
   * once.
   */
  private void appendFeedEntries(FeedEntriesResponse response) {

    if (feedEntries == null) {
      feedEntries = new ArrayList<>();
    }

    // Users in the page are cached so ConnectionsSection and row views can look them up by id.
    if (response.getUsers() != null) {
      UserCache.cacheUsers(response.getUsers());
    }

    boolean loadMore = false;
    // Entries with an UNKNOWN target type and entries already present are skipped. loadMore
    // records whether this page added anything.
    for (FeedEntry entry : response.getEntries()) {
      if (((BaseTarget) entry.getTarget()).getType() != Typeable.TargetType.UNKNOWN
          && !feedEntries.contains(entry)) {
        feedEntries.add(entry);
        loadMore = true;
      }
    }

    if (feedEntryAdapter == null) {
      feedEntryAdapter = new FeedAdapter(this, hostActivity);
    }

    // The whole list is handed to the adapter each time rather than only the new entries.
    feedEntryAdapter.setOwnEntries(isCurrentUserProfile());
    feedEntryAdapter.replaceEntries(feedEntries);

    // Recursion follows already-received pages in order, e.g. pages 3 and 4 waiting after page 2
    // are appended in one call chain, and only the last one may request a further page.
    FeedEntriesResponse cachedResponse = findLoadedPage(response.getPage() + 1);
    if (cachedResponse != null) {
      appendFeedEntries(cachedResponse);
      return;
    }

    // A page with no new entries stops paging. Otherwise the next page is requested while the
    // current page number has not passed the reported page count.
    if (loadMore && response.getPage() <= response.getPages()) {
      requestPage(response.getPage() + 1);
    }
  }

  /**
   * Subscribes to each click stream of the case adapter for a single event. Every handler calls
   * this method again, which clears all subscriptions and re-adds them, so at most one
   * subscription per stream exists at any time.
   */
  private void observeFeedEvents() {

    // Clearing first avoids stacked subscriptions when this is called repeatedly, e.g. from both
    // tab selection and a new section list.
    disposables.clear();

    if (caseAdapter == null) return;

    // A tapped group header is scrolled to the top of the list.
    disposables.add(
        caseAdapter
            .getParentItemClickSubject()
            .take(1)
            .subscribe(
                parent -> {
                  layoutManager.scrollToPositionWithOffset(
                      parent.getAdapterPosition(), 0);
                  observeFeedEvents();
                }));

    // Others' cases open directly. Own cases open when published; any other status goes to the
    // editor as case action 0.
    disposables.add(
        caseAdapter
            .getChildItemClickSubject()
            .take(1)
            .subscribe(
                vh -> {
                  if (vh instanceof OtherCasesChildViewHolder) {
                    OtherCasesChildViewHolder othercaseVH = (OtherCasesChildViewHolder) vh;
                    openPublishedCase(othercaseVH.getEvvoNiaOthersChildItem().getModel());
                  } else if (vh instanceof OwnCasesChildViewHolder) {
                    OwnCasesChildViewHolder ownCasesVH = (OwnCasesChildViewHolder) vh;
                    FeedCase item = ownCasesVH.getEvvoNiaOwnChildItem().getModel();
                    if (item.getStatus() == FeedTarget.PublishingStatus.PUBLISHED) {
                      openPublishedCase(item);
                    } else {
                      handleCaseAction(item, 0);
                    }
                  }
                  observeFeedEvents();
                }));

    // The holder's statistics count is passed as the menu choice to handleCaseMenuAction.
    disposables.add(
        caseAdapter
            .getBtnAddCommentClickSubject()
            .take(1)
            .subscribe(
                vh -> {
                  if (vh instanceof OwnCasesChildViewHolder) {
                    OwnCasesChildViewHolder ownCasesVH = (OwnCasesChildViewHolder) vh;
                    handleCaseMenuAction(ownCasesVH.getEvvoNiaOwnChildItem().getModel(), ownCasesVH.getStatisticsCount());
                  }
                  observeFeedEvents();
                }));

    disposables.add(
        caseAdapter
            .getBtnEditClickSubject()
            .take(1)
            .subscribe(
                vh -> {
                  if (vh instanceof OwnCasesChildViewHolder) {
                    OwnCasesChildViewHolder ownCasesVH = (OwnCasesChildViewHolder) vh;
                    startEditingCase(ownCasesVH.getEvvoNiaOwnChildItem().getModel());
                  }
                  observeFeedEvents();
                }));

    disposables.add(
        caseAdapter
            .getBtnPrimaryClickSubject()
            .take(1)
            .subscribe(
                vh -> {
                  if (vh instanceof OwnCasesChildViewHolder) {
                    OwnCasesChildViewHolder ownCasesVH = (OwnCasesChildViewHolder) vh;
                    publishCase(ownCasesVH.getEvvoNiaOwnChildItem().getModel());
                  }
                  observeFeedEvents();
                }));

    // The four poll buttons map to answer positions 0 to 3.
    disposables.add(
        caseAdapter
            .getPollCardAnswerAClickSubject()
            .take(1)
            .subscribe(
                vh -> {
                  sendAnswer(vh, 0);
                  observeFeedEvents();
                }));

    disposables.add(
        caseAdapter
            .getPollCardAnswerBClickSubject()
            .take(1)
            .subscribe(
                vh -> {
                  sendAnswer(vh, 1);
                  observeFeedEvents();
                }));

    disposables.add(
        caseAdapter
            .getPollCardAnswerCClickSubject()
            .take(1)
            .subscribe(
                vh -> {
                  sendAnswer(vh, 2);
                  observeFeedEvents();
                }));

    disposables.add(
        caseAdapter
            .getPollCardAnswerDClickSubject()
            .take(1)
            .subscribe(
                vh -> {
                  sendAnswer(vh, 3);
                  observeFeedEvents();
                }));

    // The tracked action is named from the current state. Tapping sends the inverted follow state,
    // and the result goes to FollowObserver together with the holder. A case with unknown follow
    // state is ignored.
    disposables.add(
        caseAdapter
            .getFollowClickSubject()
            .take(1)
            .subscribe(
                vh -> {
                  if (vh instanceof OtherCasesChildViewHolder) {
                    OtherCasesChildViewHolder othercasesholder = (OtherCasesChildViewHolder) vh;
                    FeedCase entry = othercasesholder.getEvvoNiaOthersChildItem().getModel();
                    Boolean following = entry.getFollowsTarget();
                    if (following != null) {
                      trackCaseEvent(following ? "Unfollow" : "Follow", entry.getId());
                      FeedRepository.setFollowState(entry.getId(), !following)
                          .subscribe(new FollowObserver(this, othercasesholder));
                    }
                  }
                  observeFeedEvents();
                }));
  }

  /**
   * Menu choices: 0 shares the case, 1 refreshes at action 2, 2 refreshes the case itself, 3 asks
   * before publishing it, 4 refreshes at action 0 and 5 at action 4. Any other value does nothing.
   */
  private void handleCaseMenuAction(BaseCase item, int which) {
    switch (which) {
      case 0:
        selectedCaseId = item.getId();
        ShareReceiver.shareTarget(item, hostActivity, null, "My profile cases feed");
        break;

      case 1:
        handleCaseAction(item, 2);
        break;

      case 2:
        handleCaseAction(item, 3);
        break;

      // Publishing goes through the presenter only after the confirmation button is pressed.
      case 3:
        selectedCaseId = item.getId();
        new MaterialAlertDialogBuilder(hostActivity)
            .setTitle(R.string.profile_please_confirm)
            .setMessage(R.string.profile_would_you_like_to_make_this_case_public)
            .setNegativeButton(getString(android.R.string.cancel).toUpperCase(), null)
            .setPositiveButton(
                getString(R.string.profile_share_it).toUpperCase(),
                (dialogInterface, value) -> profilePresenter.publishCaseNow(item))
            .show();
        break;

      case 4:
        handleCaseAction(item, 0);
        break;

      case 5:
        handleCaseAction(item, 4);
        break;
    }
  }

  /**
   * Starts inviting people to the case; the result comes back under caseRequestCode.
   */
  @Override
  public void onInviteToCase(BaseCase item) {
    startActivityForResult(InviteToTargetActivity.createIntentForBaseCase(hostActivity, item, true), caseRequestCode);
  }

  @Override
  public void onShowMessage(String message) {
    showError(message);
  }

  @Override
  public void onLoadMore() {
    loadFeed();
  }

  /**
   * Own profile opens the options screen under request 947; a logout result closes the host in
   * onActivityResult. Other profiles get the block/report menu.
   */
  @Override
  public void onRightActionClick(ServerButton button) {
    if (isCurrentUserProfile()) {
      Intent intent = OptionsActivity.newIntent();
      startActivityForResult(intent, 947);
    } else {
      addProfileMenu();
    }
  }

  /**
   * When the host was opened for a result, the bound target is returned as BasicUser JSON under
   * "user_profile_json" before going back; without a target response no result is set.
   */
  @Override
  public void onLeftActionClick(ServerButton button) {
    if (targetResponse != null) {
      if (hostActivity instanceof ProfileActivity
          && ((ProfileActivity) hostActivity).profileForResult) {
        Intent intent = new Intent();
        intent.putExtra(
            "user_profile_json",
            BaseRepository.getGson2().toJson(targetResponse.getTarget(), BasicUser.class));
        hostActivity.setResult(Activity.RESULT_OK, intent);
      }
    }
    hostActivity.onBackPressed();
  }

  @Override
  public void onTitleClick() {}

  /**
   * Feed adapter callback; opening is delegated to the presenter.
   */
  @Override
  public void openCase(GenericFeedEntry<?> entry) {
    profilePresenter.openItem(entry);
  }

  @Override
  public void onActionClick(GenericFeedEntry<?> entry) {}

  @Override
  public void openLearningItem(GenericFeedEntry<?> entry) {}

  /**
   * Takes either a BaseCase or a generic feed entry whose target is a case. Drafts go to the
   * editor. Otherwise a screen id of "resource", or no screen id, opens case details; any other
   * screen id routes the target URL in-app.
   */
  @Override
  public void openProfile(Object param) {
    BaseCase item;
    if (param instanceof BaseCase) {
      item = (BaseCase) param;
    } else {
      GenericFeedEntry entry = (GenericFeedEntry) param;
      item = (BaseCase) entry.getTarget();
    }

    // getStatus is compared with equals, so a case without a status throws here.
    if (item.getStatus().equals(FeedTarget.PublishingStatus.DRAFT)) {
      startEditingCase(item);
      return;
    }

    if (param instanceof FeedEntry) {
      GenericEntry entry = (FeedEntry) param;
      BaseTarget target = (BaseTarget) entry.getTarget();
      if (target.getScreenId() != null) {
        // contentEquals compares text only; any other screen id takes the URL branch.
        if (target.getScreenId().contentEquals("resource")) {
          Intent intent = new Intent(hostActivity, CaseDetailsActivity.class);
          intent.putExtra("net.fenratix.android.cases.CASE", item);
          hostActivity.startActivityForResult(
              intent, 3315);

        } else {
          String url = target.getUrl();

          try {
            URI uri = new URI(url);

            // URLs whose host is not recognised by InAppUrlRouter are only logged, and malformed
            // URLs are logged as errors; in both cases nothing opens.
            WebViewUrlOpener opener = new WebViewUrlOpener(requireContext());
            InAppUrlRouter router = new InAppUrlRouter(opener);
            if (router.matchesInAppHost(uri)) {
              router.open(uri);
            } else {
              Logger.logDebug(uri.getHost() + " is not an internal url");
            }

          } catch (URISyntaxException e) {
            Logger.logError("Unable to pass URL to URI", e);
          }
        }
      } else {
        Intent intent = new Intent(hostActivity, CaseDetailsActivity.class);
        intent.putExtra("net.fenratix.android.cases.CASE", item);
        hostActivity.startActivityForResult(intent, 3315);
      }

    } else if (param instanceof BaseCase) {
      // Same routing as for a FeedEntry, reading the screen id and URL from the case itself.
      if (item.getScreenId() != null) {
        if (item.getScreenId().contentEquals("resource")) {
          Intent intent = new Intent(hostActivity, CaseDetailsActivity.class);
          intent.putExtra("net.fenratix.android.cases.CASE", item);
          hostActivity.startActivityForResult(
              intent, 3315);

        } else {

          String url = item.getUrl();

          try {
            URI uri = new URI(url);

            WebViewUrlOpener opener = new WebViewUrlOpener(requireContext());
            InAppUrlRouter router = new InAppUrlRouter(opener);
            if (router.matchesInAppHost(uri)) {
              router.open(uri);
            } else {
              Logger.logDebug(uri.getHost() + " is not an internal url");
            }

          } catch (URISyntaxException e) {
            Logger.logError("Unable to pass URL to URI", e);
          }
        }
      } else {
        Intent intent = new Intent(hostActivity, CaseDetailsActivity.class);
        intent.putExtra("net.fenratix.android.cases.CASE", item);
        hostActivity.startActivityForResult(intent, 3315);
      }
    } else {
      // Generic entries that are not FeedEntry instances open case details directly.
      Intent intent = new Intent(hostActivity, CaseDetailsActivity.class);
      intent.putExtra("net.fenratix.android.cases.CASE", item);
      hostActivity.startActivityForResult(intent, 3315);
    }
  }

  /**
   * Presenter callback after a case refresh: opens the post editor at the section given by the
   * action index; the saved case comes back under caseRequestCode.
   */
  @Override
  public void onCaseUpdated(Case item, int actionIndex) {
    Intent intent = CreatePostActivity.Companion.createIntent(item, hostActivity);
    intent.putExtra("net.fenratix.android.cases.JUMP_TO_SECTION", actionIndex);
    startActivityForResult(intent, caseRequestCode);
  }

  /**
   * Error dialog for failed presenter actions; it also stops the connect spinner started by a
   * connect request.
   */
  @Override
  public void onShowError(String message) {
    if (!isViewReady()) return;
    new MaterialAlertDialogBuilder(hostActivity)
        .setTitle(message)
        .setPositiveButton(android.R.string.ok, null)
        .create()
        .show();
    connectButton.setWorking(false);
  }

  /**
   * Status dialog; it also stops the follow spinner started by the follow click.
   */
  @Override
  public void onStatusMessage(String message) {
    if (!isViewReady()) return;
    new MaterialAlertDialogBuilder(hostActivity)
        .setTitle(message)
        .setPositiveButton(android.R.string.ok, null)
        .create()
        .show();
    followButton.setWorking(false);
  }

  /**
   * Updates both the response and its target with the new status, then rebinds the whole header so
   * labels, icons and layout follow. Unverified viewers who sent a connect get an info message.
   */
  @Override
  public void onConnectionStatusChanged(ConnectionStatus status, boolean connect, boolean rejected) {
    if (!isViewReady()) return;
    if (targetResponse == null) return;

    targetResponse.setConnectionStatus(status.toString());
    targetResponse.getTarget().setConnectionStatus(status);
    bindTargetResponse(targetResponse);
    connectButton.setWorking(false);

    if (!UserRepository.getCachedUser2(hostActivity.getApplication()).isVerified() && connect) {
      showMessage(
          "",
          getString(R.string.connect_your_request_to_connect_will_be_sent_once_verified),
          "{fa-info-circle}",
          null);
    }
  }

  /**
   * Updates the follow flag and rebinds. Unverified viewers who started following get an info
   * message.
   */
  @Override
  public void onFollowChanged(FollowReply reply) {
    if (!isViewReady()) return;
    if (targetResponse == null) return;

    targetResponse.setFollowsTarget(reply.isFollowing());
    bindTargetResponse(targetResponse);
    followButton.setWorking(false);

    if (!UserRepository.getCachedUser2(hostActivity.getApplication()).isVerified() && reply.isFollowing()) {
      showMessage(
          "",
          getString(R.string.follow_your_follow_request_will_be_sent_once_verified),
          "{fa-info-circle}",
          null);
    }
  }

  /**
   * Builds "<connections> • <followers> • <following>"; the first two use plural resources, the
   * third a formatted string.
   */
  @SuppressWarnings("AccessStaticViaInstance")
  private String formatStats(int connectionCount, int followersCount, int followingCount) {
    final String separator = " • ";
    String s =
        getResources()
                .getQuantityString(
                    R.plurals.plurals_profile_connections, connectionCount, connectionCount)
            + separator;
    s =
        s
            + getResources()
                .getQuantityString(
                    R.plurals.plurals_case_followers, followersCount, followersCount)
            + separator;
    s = s + getResources().getString(R.string.profile_number_following, followingCount);
    return s;
  }

  /**
   * Case and profile events go to every analytics target, keyed by the case or profile id.
   */
  private void trackCaseEvent(String action, String caseId) {
    AnalyticsTracker.trackEventWithTargets("Case", action, caseId, Provider2.ALL);
  }

  final void trackProfileEvent(String action) {
    AnalyticsTracker.trackEventWithTargets("Profile", action, getProfileId(), Provider2.ALL);
  }

  /**
   * Resolved lazily and then cached for the fragment's life: the PROFILE_ID_KEY argument when
   * present, otherwise the id of the cached current user.
   */
  private String getProfileId() {
    if (profileId == null) {
      BaseIdentifiable cachedUser = UserRepository.getCachedUser2(hostActivity.getApplication());
      if (getArguments() == null) {
        profileId = cachedUser.getId();
      } else {
        String profileIdArg = getArguments().getString("PROFILE_ID_KEY", null);
        if (profileIdArg == null) {
          profileId = cachedUser.getId();
        } else {
          profileId = profileIdArg;
        }
      }
    }
    return profileId;
  }

  /**
   * Joins top-level labels, each followed by its child labels, with ", ". When the total count
   * exceeds eight, only top-level labels are returned. Example: two top-level specialties with
   * four children each make 10 and return "A, B"; with three children each they make 8 and all are
   * listed.
   */
  private StringBuilder formatSpecialties(List<Specialty> specialties) {

    StringBuilder specialtiesBuilder = new StringBuilder();
    StringBuilder collapsedBuilder = new StringBuilder();
    int numSpecialties = 0;
    int size = specialties.size();
    for (int i = 0; i < size; i++) {
      if (i == 0) {
        specialtiesBuilder.append(specialties.get(i).getLabel());
        collapsedBuilder.append(specialties.get(i).getLabel());
      } else {
        specialtiesBuilder.append(", ");
        specialtiesBuilder.append(specialties.get(i).getLabel());
        collapsedBuilder.append(", ");
        collapsedBuilder.append(specialties.get(i).getLabel());
      }
      numSpecialties++;
      for (Specialty specialty : specialties.get(i).getChildren()) {
        specialtiesBuilder.append(", ");
        specialtiesBuilder.append(specialty.getLabel());
        numSpecialties++;
      }
    }

    return numSpecialties > 8 ? collapsedBuilder : specialtiesBuilder;
  }

  /**
   * Maps the outer scroll offset to a header alpha between 1 (fully shown) and 0 (scrolled under
   * the action bar).
   */
  final void updateHeaderFade() {

    if (hostActivity == null || header == null) return;

    int abHeight = getResources().getDimensionPixelSize(R.dimen.fenratix_action_bar_height);

    // The scroll is clamped to 0..(header height - action bar height). Example: header 600 px and
    // bar 150 px give a range of 0..450, so a scroll of 225 gives diff 375 and alpha (375 - 150) /
    // 450 = 0.5.
    int scrollY = Math.min(header.getHeight() - abHeight, nestedScrollView.getScrollY());
    scrollY = Math.max(0, scrollY);
    int maxHeight = header.getHeight() - abHeight;
    int diff = -scrollY + header.getHeight();
    float alpha;
    if (diff > header.getHeight()) {
      alpha = 1f;
    } else if (diff <= abHeight) {
      alpha = 0f;
    } else if (diff > abHeight && diff <= header.getHeight()) {
      alpha = (float) (diff - abHeight) / maxHeight;
    } else {
      alpha = 0f;
    }

    updateHeaderTransition(alpha);
  }

  /**
   * Fades header children and swaps in the action bar title as the header disappears.
   */
  private void updateHeaderTransition(float alpha) {

    final float fadeStart = 0.05f;
    // Fade rescales alpha so it reaches 0 at 0.05, e.g. alpha 0.5 gives (0.5 - 0.05) / 0.95, about
    // 0.47.
    float fade = (alpha - fadeStart) / (1f - fadeStart);
    for (int n = 0; n < headerLayout.getChildCount(); n++) {
      View child = headerLayout.getChildAt(n);

      // TextViews with a background fade their white text and background together; other children
      // fade as whole views.
      if (child instanceof TextView && child.getBackground() != null) {
        ((TextView) child).setTextColor(Color.argb((int) (255 * fade), 255, 255, 255));
        child.getBackground().setAlpha((int) (255 * fade));
      } else {
        child.setAlpha(fade);

        // Children and their direct sub-children accept input only when fade is at least 0.7, i.e.
        // alpha of about 0.715 or more, so nearly hidden buttons cannot be tapped.
        boolean enabled = fade < 0.7f ? false : true;
        if (child instanceof ViewGroup) {
          ViewGroup childGroup = (ViewGroup) child;
          for (int m = 0; m < childGroup.getChildCount(); m++) {
            View subChild = childGroup.getChildAt(m);
            if (subChild != null) subChild.setEnabled(enabled);
          }
        }
        child.setEnabled(enabled);
      }
    }

    // The title appears once alpha drops to 0.05 or below and hides above it. A running opposite
    // animator forces a new animation, so quick scroll reversals are followed.
    View titleTextView = actionBar.getTitleTextView();
    float currentAlpha = titleTextView.getAlpha();
    if (alpha > fadeStart) {
      if ((currentAlpha != 0f && !hideTitleAnimator.isRunning()) || showTitleAnimator.isRunning()) {
        hideTitleAnimator = ObjectAnimator.ofFloat(titleTextView, "alpha", 0f);
        hideTitleAnimator.start();
      }
    } else {
      if ((currentAlpha != 1f && !showTitleAnimator.isRunning()) || hideTitleAnimator.isRunning()) {
        showTitleAnimator = ObjectAnimator.ofFloat(titleTextView, "alpha", 1f);
        showTitleAnimator.start();
      }
    }

    // The action bar background is opaque only when the header is completely scrolled away, i.e.
    // alpha exactly 0.
    if (actionBar.getBackground() != null)
      actionBar.getBackground().setAlpha(alpha == 0f ? 255 : 0);
  }

  /**
   * Loads the avatar through the image cache. When the user uploaded a photo, it is also blurred
   * to build the header background; otherwise only the avatar is set.
   */
  private void loadProfileImage(String url, final boolean blurBg) {
    ImageCacheManager.getInstance()
        .loadImage(
            url,
            DisplayUtils.getCachedImageOptions(url),
            new SimpleImageLoadingListener() {
              @Override
              public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                // Late image callbacks after detaching are ignored.
                if (hostActivity == null || isDetached()) return;
                if (blurBg) {
                  new UserViewDisplayer()
                      .display(
                          loadedImage, new ImageViewAware(profileImageView), LoadedFrom.NETWORK);
                  // The blurred bitmap is always stored in pendingBackground and applied at once
                  // when the background view is bound; otherwise initHeaderViews applies it later.
                  backgroundTask =
                      new DisplayUtils.BlurTask(-30, 12, 5) {
                        @Override
                        protected void onPostExecute(Bitmap bitmap) {
                          if (hostActivity == null) return;
                          pendingBackground = bitmap;
                          // The previous call might happen before the views are switched
                          if (backgroundImageView != null) applyHeaderBlur(pendingBackground);
                          backgroundTask = null;
                        }
                      };
                  backgroundTask.execute(loadedImage);
                } else {
                  // The fade is recalculated once the plain avatar is set.
                  profileImageView.setImageBitmap(loadedImage);
                  updateHeaderFade();
                }
              }
            });
  }

  /**
   * Shows the bitmap starting transparent and animates the drawable's alpha from 0 to 255 over 300
   * ms.
   */
  final void fadeInImage(final ImageView imageView, Bitmap bitmap) {
    Context context = imageView.getContext();
    BitmapDrawable bitmapDrawable = new BitmapDrawable(context.getResources(), bitmap);
    bitmapDrawable.setAlpha(0);
    imageView.setImageDrawable(bitmapDrawable);

    ObjectAnimator animatedImage =
        ObjectAnimator.ofInt(bitmapDrawable, "alpha", 255).setDuration(300);
    animatedImage.start();
  }

  /**
   * Uses the bitmap as the view's background rather than its image content.
   */
  final void setBackgroundImage(View imageView, Bitmap loadedImage) {
    BitmapDrawable bitmapDrawable =
        new BitmapDrawable(imageView.getContext().getResources(), loadedImage);
    imageView.setBackground(bitmapDrawable);
  }

  /**
   * Tab selection callback. Tab 1 shows the posts list, with the own-profile sections adapter or
   * the other user's feed, and logs the screen. Any other tab hides the list. Sections are then
   * refreshed, so they hide while the list is visible.
   */
  @Override
  public void showFragment(RecyclerView.ItemAnimator source, int position) {

    if (position == 1) {

      if (isCurrentUserProfile()) {
        AnalyticsTracker.logScreen(getActivity(), "My profile cases feed");
        AnalyticsTracker.sanitizeScreenName(getActivity(), "My profile cases feed");
        showFeedTab();
      } else {
        showCasesTab();
        String name = "Profile cases feed - " + getProfileId();
        AnalyticsTracker.logScreen(getActivity(), name);
        AnalyticsTracker.sanitizeScreenName(getActivity(), name);
      }
      // On each layout of the list, the outer scroll view scrolls to the bottom of the header so
      // the list fills the screen.
      recyclerView.addOnLayoutChangeListener(
          (v, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom) -> {
            int headerTop = header.getBottom();
            nestedScrollView.smoothScrollTo(0, headerTop);
            nestedScrollView.smoothScrollTo(0, headerTop);
          });
      recyclerView.setVisibility(View.VISIBLE);

    } else {

      // Update the header fade once the recyclerview has been hidden
      recyclerView.postDelayed(() -> updateHeaderFade(), 100);
      recyclerView.setVisibility(View.GONE);
    }

    // After tab 0 hides the list, the header fade is recomputed after 100 ms, once the header can
    // be scrolled back into view.
    refreshSections();
  }

  /**
   * Re-binds or hides every section according to the current tab.
   */
  private void refreshSections() {
    for (ProfileSection section : sections) {
      section.refresh();
    }
  }

  /**
   * Edit results carry updated user JSON that is rebound; parse failures are only logged. Options
   * logout closes the host. A case result records the returned case id so it is highlighted when
   * sections reload.
   */
  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    if ((requestCode == updateRequestCode || requestCode == addEmailRequestCode)
        && resultCode == Activity.RESULT_OK) {
      try {
        String userJson = data.getStringExtra(ProfileUpdateActivity.PROFILE_JSON_KEY);
        User newUser = BaseRepository.getGson2().fromJson(userJson, User.class);
        bindUser(newUser);
      } catch (Exception e) {
        Logger.logError("Error getting the profile json", e);
      }
    } else if (requestCode == 947
        && resultCode == OptionsActivity.RESULT_LOGOUT) {
      // Logging out from the options screen closes the screen that hosts the profile.
      hostActivity.finish();
    } else if (requestCode == caseRequestCode && resultCode == Activity.RESULT_OK) {
      // A result without the case extra leaves the previous selection as it was.
      if (data.hasExtra("net.fenratix.android.cases.CASE")) {
        Case item = data.getParcelableExtra("net.fenratix.android.cases.CASE");
        if (item != null) {
          selectedCaseId = item.getId();
        } else {
          selectedCaseId = null;
        }
      }
    }
  }

  /**
   * Dependencies are injected before super.onAttach. The presenter is built from the application
   * component, so the host's Application must be the app class.
   */
  @Override
  public void onAttach(Context context) {
    injectDependencies();
    super.onAttach(context);
    if (context instanceof FragmentActivity) {
      hostActivity = (FragmentActivity) context;
    }
    profilePresenter =
        new ProfilePresenter(((App) getActivity().getApplication()).getAppComponent());
    actionHandler = new VerifyDialogDelegate(hostActivity);
  }

  /**
   * Clearing hostActivity makes the many hostActivity null checks skip late callbacks; the blur is
   * cancelled so it does not finish against a detached fragment.
   */
  @Override
  public void onDetach() {
    super.onDetach();
    hostActivity = null;
    actionHandler = null;
    if (backgroundTask != null) {
      backgroundTask.cancel(true);
      backgroundTask = null;
    }
  }

  /**
   * Drops click subscriptions and stops presenter callbacks until the next resume.
   */
  @Override
  public void onPause() {
    super.onPause();
    disposables.clear();
    profilePresenter.detachView();
  }

  /**
   * Re-attaches the presenter, reads the start flags, preloads cached user data, requests the full
   * profile, and wires list sizing and paging.
   */
  @SuppressWarnings("deprecation")
  @SuppressLint("CheckResult")
  @Override
  public void onResume() {

    super.onResume();

    profilePresenter.attachView(this);

    // Reset so the avatar loads again on each resume.
    imageLoaded = false;
    startOnCases = false;
    startOnFollowingCases = false;
    String profileId = null;
    if (getArguments() != null) {
      profileId = getArguments().getString("PROFILE_ID_KEY", null);
      startOnCases = getArguments().getBoolean("KEY_START_CASES", false);
      startOnFollowingCases = getArguments().getBoolean("KEY_START_FOLLOWING_CASES", false);
      // Only the cases flag is consumed, so returning to this fragment later does not force the
      // posts tab again.
      getArguments().putBoolean("KEY_START_CASES", false);
    }

    // The local profileId only tells whether an id argument was given; the request below uses the
    // field filled by getProfileId.
    BasicUser basicUser = null;
    // Preload the locally cached user
    if (profileId != null) {
      // Viewing oneself by explicit id binds the full cached user; other users are bound from
      // UserCache when present, and nothing is bound otherwise.
      basicUser = UserRepository.getCachedUser2(hostActivity.getApplication());
      if (getProfileId().equals(basicUser.getId())) {
        bindUser((User) basicUser);
      } else {
        basicUser = UserCache.getUser(getProfileId());
        if (basicUser != null) {
          bindBasicUser(basicUser);
        }
      }
    } else {
      basicUser = UserRepository.getCachedUser2(hostActivity.getApplication());
      bindUser((User) basicUser);
    }

    // The screen view is tracked with whatever user was preloaded.
    if (basicUser != null) AnalyticsTracker.trackScreenView(getActivity(), basicUser, null);

    if (this.profileId != null) {
      UserRepository.getUserTargetResponse(this.profileId)
          .subscribe(
              new ReplyObserver<ResponseReply<UserTargetResponse>>() {
                @Override
                public void onNext(ResponseReply<UserTargetResponse> data) {
                  if (!isViewReady()) return;
                  if (data != null && data.getResponse() != null) {
                    UserTargetResponse targetResponse = data.getResponse();
                    // The connection status and capabilities from the response are copied onto the
                    // target before binding, so the bound user reflects them.
                    targetResponse.getTarget().setConnectionStatus(targetResponse.getConnectionStatus());
                    targetResponse.getTarget().setCapabilities(targetResponse.capabilities);

                    // loadFeed runs before the bind, so the posts list starts loading as soon as
                    // the profile is known; the hidden profile texts are revealed afterwards.
                    loadFeed();
                    bindTargetResponse(targetResponse);
                    if (getView() != null) {
                      setProfileViewsVisible(true, getView());
                    }
                  } else {
                    Logger.logError(
                        "User profile response is null. Id" + ProfileFrag.this.profileId,
                        new NullPointerException(
                            "User profile response is null. Id"
                                + ProfileFrag.this.profileId));
                  }
                }

                @Override
                public void onComplete() {}

                @Override
                public void onError(Throwable error) {
                  if (!isViewReady()) return;
                  // A "profile not found" message is passed to a host that implements
                  // OnProfileNotFoundListener; every other error is shown as a message.
                  if (error.getMessage() != null
                      && error.getMessage().contains(getString(R.string.Profile_not_found))
                      && hostActivity instanceof OnProfileNotFoundListener) {
                    ((OnProfileNotFoundListener) hostActivity).onProfileNotFound(ProfileFrag.this.profileId);
                  } else {
                    showError(error.getMessage());
                  }
                }
              });
    } else {
      showError(getString(R.string.error_happened_try_again));
    }

    if (getView() != null) {
      // We add the layout change listener
      getView()
          .addOnLayoutChangeListener(
              (v, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom) -> {
                // The list is sized to the root height minus two action bar heights, e.g. 1920 - 2
                // × 168 = 1584 px. The height is only reassigned when it differs, which avoids a
                // layout loop.
                int abHeight =
                    hostActivity.getResources().getDimensionPixelSize(R.dimen.fenratix_action_bar_height);
                int recyclerHeight = getView().getHeight() - abHeight * 2;
                LinearLayout.LayoutParams params =
                    (LinearLayout.LayoutParams) recyclerView.getLayoutParams();
                if (params.height != recyclerHeight) {
                  params.height = recyclerHeight;
                  recyclerView.setLayoutParams(params);
                }
              });
    }

    // The previous paging listener is removed so resumes do not stack several.
    if (pagingScrollListener != null) {
      recyclerView.removeOnScrollListener(pagingScrollListener);
    }
    // Paging asks the presenter for more entries.
    pagingScrollListener =
        new EndlessScrollListener(layoutManager, 1) {
          @Override
          public void onLoadMore(
              int current, int totalItemCount, RecyclerView view) {
            profilePresenter.loadMoreEntries(hostActivity.getApplication(), current);
          }

          // Scroll events are forwarded to the paging logic only when the last group is the
          // expanded following-cases group, so other groups never trigger more loading.
          @Override
          public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            if (caseAdapter == null) return;
            List<ParentRow> parentEntries = caseAdapter.getParentList();
            if (parentEntries.size() > 0) {
              ParentRow parent = parentEntries.get(parentEntries.size() - 1);
              if (recyclerView != null && parent.getParentItem().getCategory() == EvvoNiaCategory.FOLLOWING_CASES && (parent.getParentItem().isExpanded())) {
                super.onScrolled(recyclerView, dx, dy);
              }
            }
          }

        };
    recyclerView.addOnScrollListener(pagingScrollListener);
    refreshSections();
    updateHeaderFade();
  }

  /**
   * The view model is scoped to the activity and shared with other fragments of that activity.
   */
  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    viewModel = new ViewModelProvider(requireActivity()).get(ProfileViewModel.class);
  }

  /**
   * Starts loading posts. A loading placeholder is shown when the list has no adapter yet. Own
   * profile asks the presenter for case groups; other users reset the feed, pass the presenter an
   * empty section list, create a new feed adapter and request page 1.
   */
  private void loadFeed() {
    if (recyclerView.getAdapter() == null) {
      recyclerView.setAdapter(new LoadingAdapter());
    }

    if (isCurrentUserProfile()) {
      User user = UserRepository.getCachedUser2(hostActivity.getApplication());
      profilePresenter.loadProfileCases(user.getId());
    } else {
      feedEntries = new ArrayList<>();
      profilePresenter.loadSections(new ProfileCaseSections(null, 0, 0, null));
      feedEntryAdapter = new FeedAdapter(this, hostActivity);
      requestPage(1);
    }
  }

  /**
   * Connect or disconnect this profile through the presenter; the outcome returns via
   * onConnectionStatusChanged or onShowError.
   */
  final void requestConnection(boolean connect, final boolean refresh) {
    profilePresenter.requestConnection(getProfileId(), connect, refresh);
  }

  /**
   * Memoized check whether the shown profile belongs to the logged-in user. With no cached user
   * id, a ProfileActivity host is finished; a root navigation host shows an error, goes back and
   * treats the profile as the own one.
   */
  private boolean isCurrentUserProfile() {

    if (!currentUserChecked) {
      currentUserChecked = true;

      User currentUser = UserRepository.getCachedUser2(hostActivity.getApplication());
      if (currentUser.getId() == null) {
        if (hostActivity instanceof ProfileActivity) {
          hostActivity.finish();
        } else if (hostActivity instanceof RootNavigationActivity) {
          showError(getString(R.string.profile_Error_displaying_user));
          hostActivity.onBackPressed();
          isCurrentUser = true;
        }
      } else {
        isCurrentUser = currentUser.getId().equals(getProfileId());
      }
    }

    return isCurrentUser;
  }

  /**
   * A null profileId stores no id, which makes the fragment show the logged-in user's profile.
   */
  public static ProfileFrag newInstance(String profileId, boolean showCases) {
    ProfileFrag fragment = new ProfileFrag();
    Bundle args = new Bundle();
    if (profileId != null) {
      args.putString("PROFILE_ID_KEY", profileId);
    }
    args.putBoolean("KEY_START_CASES", showCases);
    fragment.setArguments(args);
    return fragment;
  }

  /**
   * Own-profile instance that opens on the posts tab with the following-cases group expanded.
   */
  public static ProfileFrag newCasesInstance() {
    ProfileFrag fragment = new ProfileFrag();
    Bundle args = new Bundle();
    args.putBoolean("KEY_START_CASES", true);
    args.putBoolean("KEY_START_FOLLOWING_CASES", true);
    fragment.setArguments(args);
    return fragment;
  }

  public UserTargetResponse getTargetResponse() {
    return targetResponse;
  }

  /**
   * Injection reads the Application from getActivity, so it needs an attached activity.
   */
  void injectDependencies() {
    ((App) getActivity().getApplication()).getAppComponent().inject(this);
  }

  @Override
  public VerifyDialogDelegate getVerifyDelegate() {
    return actionHandler;
  }

  /**
   * Implemented by hosts that handle a profile id the server reports as not found.
   */
  public interface OnProfileNotFoundListener {
    void onProfileNotFound(String searchedId);
  }

  /**
   * Gives feed and typed row holders a margin of eight spacing units on each side, i.e. 8 dp with
   * the dp unit passed in; other holders use the base decoration.
   */
  private class ItemSpacingDecoration extends SpacingItemDecoration {

    ItemSpacingDecoration(int spacing) {
      super(spacing);
    }

    @Override
    public void getItemOffsets(
        Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
      if (parent.getChildViewHolder(view) instanceof TypedViewHolder
          || parent.getChildViewHolder(view) instanceof FeedCaseViewHolder) {
        outRect.top = spacing * 8;
        outRect.bottom = spacing * 8;
        outRect.left = spacing * 8;
        outRect.right = spacing * 8;
      } else {
        super.getItemOffsets(outRect, view, parent, state);
      }
    }
  }
}
