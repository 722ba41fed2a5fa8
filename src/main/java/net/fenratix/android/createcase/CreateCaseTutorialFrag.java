/*
 * Shows a four-page swipeable tutorial with buttons that start either a case or a poll. onAttach
 * injects the analytics, feature-flag, post-state and specialty-cache dependencies and records the
 * host activity, and createContentView then builds the pager with its indicator and wires the
 * buttons. Each button asks a CaseFactory for a new Case, opens CreatePostActivity with it and
 * removes this fragment from the host's overlay.
 */
package net.fenratix.android.createcase;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import javax.inject.Inject;

import net.fenratix.android.R;
import net.fenratix.android.api.User;
import net.fenratix.android.api.UserSession;
import net.fenratix.android.cases.CaseFactory;
import net.fenratix.android.cases.CaseStorage;
import net.fenratix.android.cases.models.Case;
import net.fenratix.android.createcase.posts.CreatePostActivity;
import net.fenratix.android.api.FeatureFlags;
import net.fenratix.android.global.FenraTixActivity;
import net.fenratix.android.global.FenraTixFragment;
import net.fenratix.android.signup.SignupManager;
import net.fenratix.android.utils.App;
import net.fenratix.android.utils.ActivityPostState;
import net.fenratix.android.utils.SpecialtyCache;
import com.viewpagerindicator.CirclePageIndicator;

import analytics.AnalyticsBridge;

public class CreateCaseTutorialFrag extends FenraTixFragment {

	private TutorialPagerAdapter pagerAdapter;

	@Inject
	AnalyticsBridge analyticsBridge;

	@Inject
	FeatureFlags featureFlags;

	@Inject
	ActivityPostState activityPostState;

	@Inject
	SpecialtyCache specialtyCache;

	/**
	 * Set only when the attached context is a FragmentActivity; the click handlers also cast it to
	 * FenraTixActivity to remove the overlay.
	 */
	FragmentActivity hostActivity;

	private void setupButtons(View view) {
		// The current user and a single CaseFactory are captured when the view is built and shared
		// by both click handlers.
		User me = UserSession.getCurrentUser(hostActivity.getApplication());
		CaseFactory caseFactory = new CaseFactory(analyticsBridge, new CaseStorage(getActivity().getApplication()), activityPostState, specialtyCache);
		view.findViewById(R.id.btnCreateCaseTutorialCreateCase)
			.setOnClickListener(v -> {
				createCase(me, caseFactory);
			});

		View poll = view.findViewById(R.id.btnCreateCaseTutorialPoll);
		poll.setVisibility(View.VISIBLE);
		poll.setOnClickListener(v -> createPoll(me, caseFactory));
	}

	private void createCase(User me, CaseFactory caseFactory) {
		Context ctx = getContext();
		// Once the fragment has detached there is no context, so a late click does nothing instead
		// of starting an activity.
		if (ctx != null) {
			Case caseEntity = caseFactory.createCase(false, false, me.getUserKind(), me.getSpecialtyList(ctx), true);
			Intent intent = CreatePostActivity.Companion.createIntentFromContext(ctx, caseEntity);
			// The overlay is removed only after the post screen has been launched.
			startActivity(intent);
			((FenraTixActivity) hostActivity).removeOverlay(this);
		}
	}

	private void createPoll(User me, CaseFactory caseFactory) {
		Context ctx = getContext();
		if (ctx != null) {
			// Poll defaults come from SignupManager for the current context.
			Case poll = caseFactory.createPollCase(SignupManager.getPollDefaults(getContext()), me.getUserKind(), me.getSpecialtyList(ctx), true);
			Intent intent = CreatePostActivity.Companion.createIntentFromContext(ctx, poll);
			startActivity(intent);
			((FenraTixActivity) hostActivity).removeOverlay(this);
		}
	}

	private TutorialPagerAdapter getPagerAdapter() {
		// Created once and reused, so rebuilding the view binds the same adapter instance.
		if (pagerAdapter == null) {
			pagerAdapter = new TutorialPagerAdapter();
		}
		return pagerAdapter;
	}

	private void injectDependencies() {
		App app = (App) getActivity().getApplication();
		// Called at the start of onAttach, before super.onAttach, so the injected fields are set
		// before setupButtons reads them.
		app.getAppComponent().inject(this);
	}

	@Override
	protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.frag_create_case_tutorial, container, false);
		ViewPager pager = (ViewPager) view.findViewById(R.id.frag_create_case_tutorial_pager);
		CirclePageIndicator indicator = (CirclePageIndicator) view.findViewById(R.id.frag_create_case_tutorial_page_indicator);
		pager.setAdapter(getPagerAdapter());
		// An offscreen limit equal to the page count keeps all four pages alive, so swiping back
		// and forth never re-inflates a page.
		pager.setOffscreenPageLimit(getPagerAdapter().getCount());
		indicator.setCentered(true);
		// The dots start on the first page.
		indicator.setViewPager(pager, 0);
		setupButtons(view);

		Toolbar tb = view.findViewById(R.id.tbCreateCaseTutorial);
		tb.setNavigationOnClickListener(v -> hostActivity.onBackPressed());

		return view;
	}

	@Override
	public void onAttach(Context context) {
		injectDependencies();
		super.onAttach(context);
		if (context instanceof FragmentActivity) {
			this.hostActivity = (FragmentActivity) context;
		}
	}

	private class TutorialPagerAdapter extends PagerAdapter {
		/**
		 * titleIds and messageIds are indexed by page position and must both stay as long as
		 * getCount.
		 */
		private final int[] titleIds = {
				R.string.case_tutorial_title_one,
				R.string.case_tutorial_title_two,
				R.string.case_tutorial_title_three,
				R.string.case_tutorial_title_four
		};

		private final int[] messageIds = {
				R.string.case_tutorial_message_one,
				R.string.case_tutorial_message_two,
				R.string.case_tutorial_message_three,
				R.string.case_tutorial_message_four
		};

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}

		@Override
		public int getCount() {
			// Fixed to match the two id arrays; a larger count would index past their end.
			return 4;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// The page is inflated without a parent and then added to the container by hand. The
			// view itself is the key handed back to the pager, which is why isViewFromObject
			// compares by identity and destroyItem casts the key back to a View.
			View view = LayoutInflater.from(container.getContext()).inflate(R.layout.row_create_case_tutorial, null);
			((TextView) view.findViewById(R.id.row_create_case_tutorial_title)).setText(titleIds[position]);
			((TextView) view.findViewById(R.id.row_create_case_tutorial_message)).setText(messageIds[position]);
			container.addView(view);
			return view;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}
	}
}
