/*
 * Builds a custom action bar from an inflated layout holding a left text or icon button, a title,
 * a right button and a search view, and forwards clicks to a ServerButtonListener. A host calls
 * bind with an ActionBarConfig to set labels, text sizes and icon and to pick a display mode.
 * setConfigVisibility applies that mode and tells each registered fragment or activity whether its
 * content sits below the bar or under it. openSearch and closeSearch cross-fade the search view
 * against the buttons and title, guarded by the searchOpen flag. Hosts only hear about a mode if
 * they were registered before it was applied.
 */
package net.fenratix.android.views;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.SearchView;
import android.widget.TextView;

import listeners.ServerButtonListener;

import net.fenratix.android.R;
import net.fenratix.android.global.ActionBarFrameActivity;
import net.fenratix.android.global.FenraTixActionBarActivity;
import net.fenratix.android.global.FenraTixBaseFragment;
import net.fenratix.android.global.FenraTixFragment;
import net.fenratix.android.utils.App;

public class FenraTixActionBar extends RelativeLayout {
	/**
	 * Plain holder read by bind: a text size of -1 means derive a size from the label, iconResId 0
	 * means no icon, and visibilityMode 0 means choose the mode by content.
	 */
	public static class ActionBarConfig {
		public int textSizeLeft     = -1;
		public int textSizeRight    = -1;
		public int textSizeExtra    = -1;
		public int iconResId        = 0;
		public String leftButtonText  = "";
		public String titleText       = "";
		public String rightButtonText = "";
		public int visibilityMode   = 0;

		/**
		 * True only when the left, title and right texts are all null or empty; icon and sizes are
		 * not looked at, so an icon-only config still counts as empty.
		 */
		public boolean isEmpty() {
			return TextUtils.isEmpty(leftButtonText)
					&& TextUtils.isEmpty(titleText)
					&& TextUtils.isEmpty(rightButtonText);
		}

		/**
		 * The setters return this so calls chain, e.g. new
		 * ActionBarConfig().withTitle(t).withLeftButtonText(b).
		 */
		public ActionBarConfig withTitle(String title) {
			titleText = title;
			return this;
		}

		public ActionBarConfig withLeftButtonText(String text) {
			leftButtonText = text;
			return this;
		}
	}

	/**
	 * Updated before each animation starts, so the animation listener and any repeated open or
	 * close call see the target state.
	 */
	private boolean searchOpen = false;

	private ServerButton leftActionButton;
	private ServerButton rightActionButton;
	private ServerButton rightActionExtraButton;
	private TextView titleTextView;
	private ImageButton leftActionImageButton;
	private SquareTextView leftAnnotationView;
	private SearchView searchView;
	private ServerButtonListener actionListener;
	private FenraTixBaseFragment fenraTixFragment;
	private ActionBarFrameActivity fenraTixActivity;
	private FenraTixFragment legacyFragment;
	private FenraTixActionBarActivity legacyActivity;

	public FenraTixActionBar(Context context) {
		super(context);
		initViews(context);
	}

	/**
	 * Fades the search view from fromAlpha to toAlpha over 300 ms while the left button, right
	 * button and title take the opposite alpha; at 0.3 the search view is 30% opaque and the
	 * others 70%. The search view is expanded first in both directions so it has content while it
	 * fades.
	 */
	private void animateSearch(float fromAlpha, float toAlpha) {
		ValueAnimator animator = ValueAnimator.ofFloat(fromAlpha, toAlpha).setDuration(300L);

		searchView.setIconified(false);
		searchView.setFocusable(true);
		animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				float alpha = (float) animation.getAnimatedValue();
				setViewsAlpha(new View[]{searchView}, alpha);
				setViewsAlpha(new View[]{leftActionButton, rightActionButton, titleTextView}, 1 - alpha);
			}
		});
		animator.addListener(new Animator.AnimatorListener() {
			@Override public void onAnimationStart(Animator animation) {
				// On close, closeSearch has already cleared searchOpen, so focus leaves the search
				// view as it starts to fade out.
				if (!searchOpen) {
					searchView.clearFocus();
				}
			}
			@Override public void onAnimationEnd(Animator animation) {
				// Only an opening animation ends at a positive alpha, so only then does the search
				// view take focus as if touched.
				if (toAlpha > 0) {
					searchView.requestFocusFromTouch();
				}
			}
			@Override public void onAnimationCancel(Animator animation) {}
			@Override public void onAnimationRepeat(Animator animation) {}
		});
		animator.start();
	}

	/**
	 * Fully transparent views become GONE so they take no space or touches; any other alpha makes
	 * them VISIBLE again. The search view asks for focus once it is fully opaque.
	 */
	private void setViewsAlpha(View views[], float alpha) {
		for (View view : views) {
			view.setAlpha(alpha);
			if (alpha == 0) {
				view.setVisibility(View.GONE);
			} else {
				view.setVisibility(View.VISIBLE);
				if ((alpha == 1) && (view == searchView)) {
					searchView.requestFocus();
				}
			}
		}
	}

	/**
	 * An explicit size other than -1 wins; otherwise a label shaped like {md...} gets 24 and
	 * anything else, including null or empty, gets 18, e.g. "Save" gives 18.
	 */
	private int resolveTextSize(String label, int textSize) {
		if (textSize != -1) {
			return textSize;
		}

		if (label != null && label.length() > 2 && label.startsWith("{md") && label.endsWith("}")) {
			return 24;
		} else {
			return 18;
		}
	}

	// 1 hides the bar, 2 makes it transparent, 3 shows it with its background,
	// 4 keeps the background but lets the content reach under the bar
	private void setConfigVisibility(int visibilityMode) {
		// Goes through this class's setVisibility, whose GONE case sets the real visibility; the
		// hosts are not told in this mode.
		if (visibilityMode == 1) {
			setVisibility(GONE);
			requestLayout();
		} else if (visibilityMode == 2
				|| visibilityMode == 4) {

			// Mode 2 strips colour, background and shadow while mode 4 keeps them; both tell each
			// host that content goes under the bar.
			if (visibilityMode == 2) {
				setBackgroundColor(0);
				setBackground(null);
				setElevation(0);
			}
			if (fenraTixFragment != null) {
				fenraTixFragment.setContentBelowActionBar(false);
			}
			if (fenraTixActivity != null) {
				fenraTixActivity.setContentBelowActionBar(false);
			}
			if (legacyFragment != null) {
				legacyFragment.setActionBarVisible(false);
			}
			if (legacyActivity != null) {
				legacyActivity.setActionBarVisible(false);
			}
		} else if (visibilityMode == 3) {
			// Calls super so the override, which maps VISIBLE back to mode 3, is not entered
			// again.
			super.setVisibility(VISIBLE);
			setBackground(getResources().getDrawable(R.drawable.background_status_bar));
			int elevationDp = 10;
			// Ten dp of shadow converted to pixels with the display density, e.g. 20 px at density
			// 2.
			setElevation(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, elevationDp, App.getAppContext().getResources().getDisplayMetrics()));
			if (fenraTixFragment != null) {
				fenraTixFragment.setContentBelowActionBar(true);
			}
			if (fenraTixActivity != null) {
				fenraTixActivity.setContentBelowActionBar(true);
			}
			if (legacyFragment != null) {
				legacyFragment.setActionBarVisible(true);
			}
			if (legacyActivity != null) {
				legacyActivity.setActionBarVisible(true);
			}
		}
	}

	public ServerButton getLeftActionButton() {
		return leftActionButton;
	}

	public ImageButton getLeftActionImageButton() {
		return leftActionImageButton;
	}

	public ServerButton getRightActionButton() {
		return rightActionButton;
	}

	public TextView getTitleTextView() {
		return titleTextView;
	}

	@Override
	@Deprecated
	public final int getVisibility() {
		// Reflects only the real view visibility, which mode 3 sets to VISIBLE and modes 2 and 4 never change.
		return super.getVisibility();
	}

	/**
	 * Run by every constructor; each id looked up here must exist in the layout, since the views
	 * are used below and elsewhere without null checks.
	 */
	public void initViews(Context context) {
		inflate(context, R.layout.view_fenratix_action_bar, this);

		// Resolve View IDs
		leftActionButton                = (ServerButton) findViewById(R.id.action_left_button);
		leftActionImageButton           = (ImageButton) findViewById(R.id.action_left_image_button);
		leftAnnotationView              = (SquareTextView) findViewById(R.id.action_left_button_annotation);
		searchView                      = (SearchView) findViewById(R.id.action_bar_search);
		titleTextView                   = (TextView) findViewById(R.id.action_bar_title);
		rightActionButton               = (ServerButton) findViewById(R.id.action_right_button);
		rightActionExtraButton          = (ServerButton) findViewById(R.id.action_right_button_extra);

		// OnClick listeners

		leftActionButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Clicks before any listener is bound are dropped; each handler below has the same
				// guard.
				if (actionListener == null) {
					return;
				}
				actionListener.onLeftActionClick(leftActionButton);
			}
		});

		leftActionImageButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (actionListener == null) {
					return;
				}
				// The image button reports through the same left callback, passing the text button
				// as the source.
				actionListener.onLeftActionClick(leftActionButton);
			}
		});

		rightActionButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (actionListener == null) {
					return;
				}
				actionListener.onRightActionClick(rightActionButton);
			}
		});

		titleTextView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (actionListener == null) {
					return;
				}
				actionListener.onTitleClick();
			}
		});

		// Returning false lets the search view carry on with its own close handling after
		// closeSearch has reset the query and started the fade-out.
		searchView.setOnCloseListener(new SearchView.OnCloseListener() {
			@Override
			public boolean onClose() {
				closeSearch();
				return false;
			}
		});
	}

	/**
	 * The flag makes repeated calls do nothing, so a running fade is not restarted.
	 */
	public void openSearch() {
		if (searchOpen) {
			return;
		}
		searchOpen = true;
		animateSearch(0, 1);
	}

	public void closeSearch() {
		if (!searchOpen) {
			return;
		}
		searchOpen = false;
		// Clears the query text without submitting it.
		searchView.setQuery("", false);
		animateSearch(1, 0);
	}

	public boolean isSearchOpen() {
		return searchOpen;
	}

	/**
	 * @param object receives the bar's actions if it is a {@link ServerButtonListener}
	 * @param config the {@link ActionBarConfig} to bind, containing labels, text sizes, icon and visibility mode
	 */
	public void bind(Object object, ActionBarConfig config) {
		if (config == null) {
			// If no data is input (config is null) we should assume that this view wants to be hidden
			setConfigVisibility(1);
			return;
		} else {
			// An empty click listener keeps clicks from reaching the views behind the bar
			setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View view) {

				}
			});
		}

		String leftText = config.leftButtonText;
		rightActionButton.setText(config.rightButtonText);
		rightActionButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, resolveTextSize(config.rightButtonText, config.textSizeRight));
		// resolveTextSize gets an empty label here, so unless textSizeExtra is set the extra
		// button always gets 18.
		rightActionExtraButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, resolveTextSize("", config.textSizeExtra));
		leftActionButton.setText(leftText);
		leftActionButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, resolveTextSize(leftText, config.textSizeLeft));

		leftActionButton.setVisibility(TextUtils.isEmpty(leftText) ? GONE : VISIBLE);

		// The image button is shown only when there is no left text
		if (config.iconResId > 0) {
			leftActionImageButton.setImageDrawable(getResources().getDrawable(config.iconResId));
			leftActionImageButton.setVisibility(TextUtils.isEmpty(leftText) ? VISIBLE : GONE);
		} else {
			// A zero or negative id hides the icon whatever the left text is.
			leftActionImageButton.setVisibility(GONE);
		}

		titleTextView.setText(config.titleText);

		// Without an explicit mode, hide the bar when it has no content
		if (config.visibilityMode == 0) {
			// E.g. a title "Home" alone gives mode 3; no texts at all gives mode 1, even with an
			// icon set.
			if (config.isEmpty()) {
				setConfigVisibility(1);
			} else {
				setConfigVisibility(3);
			}
		} else {
			// Values outside 1 to 4 match no branch in setConfigVisibility and change nothing.
			setConfigVisibility(config.visibilityMode);
		}

		// Only keep the object as listener if it handles the bar's actions
		if (object instanceof ServerButtonListener) {
			// A non-listener object leaves any listener from an earlier bind in place.
			actionListener = (ServerButtonListener) object;
		}
	}

	/**
	 * A null or empty label hides the annotation view.
	 */
	public void setLeftAnnotationText(String label) {
		leftAnnotationView.setText(label);
		leftAnnotationView.setVisibility(TextUtils.isEmpty(label) ? GONE : VISIBLE);
	}

	/**
	 * This and the three setters below register hosts; several may be set at once, and modes 2, 3
	 * and 4 tell each non-null one in turn.
	 */
	public void setFenraTixActionBarActivity(ActionBarFrameActivity activity) {
		fenraTixActivity = activity;
	}

	public void setFenraTixFragment(FenraTixBaseFragment fragment) {
		fenraTixFragment = fragment;
	}

	/**
	 * The older base classes move their content through setActionBarVisible.
	 */
	public void setFenraTixActionBarActivity(FenraTixActionBarActivity activity) {
		legacyActivity = activity;
	}

	public void setFenraTixFragment(FenraTixFragment fragment) {
		legacyFragment = fragment;
	}

	public void setOnQueryTextListener(SearchView.OnQueryTextListener listener) {
		searchView.setOnQueryTextListener(listener);
	}

	/**
	 * true gives mode 2; false gives mode 3, which also shows the bar and restores its background
	 * and shadow.
	 */
	public void setTransparent(boolean transparent) {
		int mode = transparent ?
				2 :
				3;
		setConfigVisibility(mode);
	}

	@Override
	public final void setVisibility(int visibility) {
		// VISIBLE and INVISIBLE are rerouted into display modes; INVISIBLE maps to mode 4, which
		// leaves the bar's own visibility as it was. Only GONE changes the real visibility, and
		// other values are ignored.
		switch (visibility) {
			case VISIBLE: setConfigVisibility(3); break;
			case INVISIBLE: setConfigVisibility(4); break;
			case GONE: super.setVisibility(GONE); break;
			default: break;
		}
	}

	public FenraTixActionBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		initViews(context);
	}

	public FenraTixActionBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initViews(context);
	}
}
