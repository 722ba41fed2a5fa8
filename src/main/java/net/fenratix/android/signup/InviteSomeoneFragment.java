/*
 * Shows an invite screen whose page HTML, labels and invite texts come from a PopoverInfo. The
 * PopoverInfo is either supplied through setPopoverInfo or fetched from UserRepository when the
 * content view is created, and a bundled asset page is shown if that fetch fails. Below the page
 * sits a row of round share buttons built from ShareOption objects; tapping one asks the Branch
 * library for a short invite link, and once it arrives the option's onSuccess hands the link to an
 * SMS, email, clipboard or package-specific send intent and logs the share. The popover's
 * resource, when present, becomes the target that shapes the link parameters, the desktop URL and
 * which analytics call is made.
 */
package net.fenratix.android.signup;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ImageSpan;
import android.util.TypedValue;
import android.util.Xml;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat;

import com.google.gson.internal.LinkedTreeMap;
import com.joanzapata.iconify.widget.IconButton;

import java.util.List;

import io.branch.referral.Branch;
import io.branch.referral.BranchError;
import io.branch.referral.BranchShortLinkBuilder;
import io.branch.referral.SharingHelper;

import app.rx.ReplyObserver;

import net.fenratix.android.R;
import net.fenratix.android.analytics.api.AnalyticsTracker;
import net.fenratix.android.api.BaseRepository;
import net.fenratix.android.api.Typeable;
import net.fenratix.android.api.UserRepository;
import net.fenratix.android.api.models.BaseTarget;
import net.fenratix.android.global.FenraTixBaseFragment;
import net.fenratix.android.utils.App;
import net.fenratix.android.utils.DrawableUtils;
import net.fenratix.android.utils.Logger;
import net.fenratix.android.views.HtmlTextView;

import org.json.JSONObject;

public class InviteSomeoneFragment extends FenraTixBaseFragment {
	private WebView webView;
	private TextView termsView;
	private HtmlTextView notNowView;
	private BaseTarget target;
	private PopoverInfo popoverInfo;
	private View.OnClickListener notNowClickListener = view -> goBack();
	private View.OnClickListener termsClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			// Does nothing when no popover is bound or it has no terms URL; bindPopover hides the
			// terms view in both of those cases anyway.
			if (popoverInfo != null && !TextUtils.isEmpty(popoverInfo.getTermsUrl())) {
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(popoverInfo.getTermsUrl()));
				view.getContext().startActivity(intent);
			}
		}
	};
	private WebViewClient webClient = new WebViewClient() {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
			String url = request.getUrl().toString();
			if (!url.startsWith("file://")) {
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
				try {
					view.getContext().startActivity(intent);
				} catch (ActivityNotFoundException e) {
					// no app can open this link
				}
				return true;
			}
			return super.shouldOverrideUrlLoading(view, request);
		}

		// Same rule for the older String callback, which platforms predating the
		// WebResourceRequest overload still call, so both overloads must stay in step.
		@SuppressWarnings("deprecation")
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			if (!url.startsWith("file://")) {
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
				try {
					view.getContext().startActivity(intent);
				} catch (ActivityNotFoundException e) {
					// no app can open this link
				}
				return true;
			}
			return super.shouldOverrideUrlLoading(view, url);
		}
	};


	/**
	 * Clears App's pending popover before delegating to the activity's back handling; reached from
	 * the not-now link and after the share chooser returns.
	 */
	private void goBack() {
		App.clearPendingPopover();
		getActivity().onBackPressed();
	}

	/**
	 * Builds a short link tagged with the "invite" feature and the given channel, then passes the
	 * URL to callback.onSuccess. With a target the link carries its type, screen id and id;
	 * without one it carries a generic description instead. If link generation reports an error
	 * the callback is never invoked, so the tap has no visible effect.
	 */
	private void shareInvite(String channel, final ShareCallback callback) {
		BranchShortLinkBuilder linkProperties = new BranchShortLinkBuilder(getActivity())
				.setFeature("invite")
				.setChannel(channel)
				.addParameters("$og_title", getShareTitle())
				.addParameters("$og_desktop_url", getShareUrl())
				.addParameters("$desktop_url", getShareUrl());
		if (target != null) {
			linkProperties
					.addParameters("type", target.getType().toString())
					.addParameters("screen_id", getTargetTypeName(target))
					.addParameters("id", target.getId());
		} else {
			linkProperties.addParameters("$og_description", getString(R.string.invite_someone_i_think_you_might_be_interested_in));

		}

		linkProperties.generateShortUrl((url, error) -> {
			if (error == null) {
				callback.onSuccess(url);
			}
		});
	}

	/**
	 * Maps the target type to the screen_id sent with links: GROUP gives "group", INSTITUTION
	 * gives "institution", and every other type falls back to "resource".
	 */
	private static String getTargetTypeName(BaseTarget target) {
		String screenId;
		if (target.getType() == Typeable.TargetType.GROUP) {
			screenId = "group";
		} else if (target.getType() == Typeable.TargetType.INSTITUTION) {
			screenId = "institution";
		} else {
			screenId = "resource";
		}
		return screenId;
	}

	/**
	 * Desktop URL for the link: the repository base URL followed directly by a plural path
	 * segment, a slash and the id. For example, a GROUP with id 42 yields the base URL plus
	 * "groups/42", and types other than institution and group use "cases". Without a target a
	 * fixed address is returned.
	 */
	private String getShareUrl() {
		if (target != null) {
			String typeFragment;
			if (target.getType() == Typeable.TargetType.INSTITUTION) {
				typeFragment = "institutions";
			} else if (target.getType() == Typeable.TargetType.GROUP) {
				typeFragment = "groups";
			} else {
				typeFragment = "cases";
			}
			return String.format("%s%s/%s", BaseRepository.getBaseUrl(), typeFragment, target.getId());
		}
		return "https://www.clinicnet.example/";
	}

	/**
	 * Title for the link preview: the target's title, or the generic check-out string when there
	 * is no target.
	 */
	private String getShareTitle() {
		if (target != null) {
			return target.getTitle();
		}
		return getString(R.string.invite_someone_check_out_fenratix);
	}

	/**
	 * Receives the generated short link; shareInvite calls it only when no error was reported.
	 */
	private interface ShareCallback {
		void onSuccess(String link);
	}

	/**
	 * One share button. share() starts link generation with the option itself as callback, the two
	 * icon getters choose between a text glyph and a drawable, and isAvailable decides whether
	 * setupShareOptions shows it.
	 */
	private interface ShareOption extends ShareCallback  {
		void share();

		int getIconResId();

		String getIconText();

		boolean isAvailable();
	}


	/**
	 * Builds a 36dp square button with a circular outline and 7dp side margins; at density 2.0
	 * that is 72px wide with 14px margins. Icon text such as "{fa-whatsapp}" is drawn by the
	 * iconify button as a glyph. When the text is null, a single space carries an ImageSpan of the
	 * drawable resource, so getIconResId must name a real drawable whenever getIconText returns
	 * null.
	 */
	@SuppressLint("ResourceType")
	private IconButton createShareButton(ShareOption option) {
		IconButton iconView = new IconButton(getContext());

		if (option.getIconText() != null) {
			iconView.setText(option.getIconText());
		} else {
			Spannable spannable = new SpannableString(" ");
			spannable.setSpan(new ImageSpan(getActivity().getApplicationContext(), option.getIconResId(), ImageSpan.ALIGN_BOTTOM), 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			iconView.setText(spannable);
		}
		iconView.setBackground(getResources().getDrawable(R.drawable.btn_circle_outline_light));

		iconView.setTextColor(getResources().getColorStateList(R.drawable.invite_someone_text_selector));
		iconView.setTextSize(20);
		iconView.setPadding(0, 0, 0, 0);

		int width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 36, getResources().getDisplayMetrics());
		int margins = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 7, getContext().getResources().getDisplayMetrics());
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(width, width);
		layoutParams.setMargins(margins, 0, margins, 0);
		iconView.setLayoutParams(layoutParams);
		iconView.setOnClickListener(view -> option.share());

		return iconView;
	}

	private ShareOption facebookOption = new ShareOption() {
		@Override
		public void share() {
			shareInvite("facebook", this);
		}

		@Override
		public int getIconResId() {
			return 0;
		}

		@Override
		public String getIconText() {
			return "{fa-facebook}";
		}

		@Override
		public boolean isAvailable() {
			return true;
		}

		@Override
		public void onSuccess(String link) {
		}
	};

	private ShareOption smsOption = new ShareOption() {
		@Override
		public void share() {
			shareInvite("sms", this);
		}

		@Override
		public int getIconResId() {
			return 0;
		}

		@Override
		public String getIconText() {
			return "{md-sms}";
		}

		// Available only if some activity resolves an smsto: SENDTO intent; the body extra plays
		// no part in intent matching.
		@Override
		public boolean isAvailable() {
			Intent smsIntent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:"));
			smsIntent.putExtra("sms_body", getString(R.string.invite_someone_i_think_you_might_be_interested_in));
			List<ResolveInfo> activities = getActivity().getPackageManager().queryIntentActivities(smsIntent, 0);
			return activities != null && activities.size() > 0;
		}

		@Override
		public void onSuccess(String link) {
			// The body is the popover's SMS text, or the generic line when no popover is bound,
			// followed by a space and the link.
			Intent smsIntent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:"));
			String text = popoverInfo == null ? getString(R.string.invite_someone_i_think_you_might_be_interested_in) : popoverInfo.getSmsInviteText();
			smsIntent.putExtra("sms_body", text + " " + link);
			getActivity().startActivity(smsIntent);
			logShareEvent("SMS");
		}
	};

	private ShareOption emailOption = new ShareOption() {
		@Override
		public void share() {
			shareInvite("email", this);
		}

		@Override
		public int getIconResId() {
			return 0;
		}

		@Override
		public String getIconText() {
			return "{md-mail}";
		}

		@Override
		public boolean isAvailable() {
			return true;
		}

		@Override
		public void onSuccess(String link) {
			// An empty recipient list leaves the address for the user to fill in, and the
			// message/rfc822 type limits the chooser to mail handlers. If none exists a toast is
			// shown, but the share is still logged.
			Intent email = new Intent(Intent.ACTION_SEND);
			email.putExtra(Intent.EXTRA_EMAIL, new String[]{});
			email.putExtra(Intent.EXTRA_SUBJECT, popoverInfo == null ? getString(R.string.invite_someone_check_out_fenratix) : popoverInfo.getEmailInviteSubject());
			String emailText = popoverInfo == null ? getString(R.string.invite_someone_i_think_you_might_be_interested_in) : popoverInfo.getEmailInviteText();
			email.putExtra(Intent.EXTRA_TEXT, emailText + " " + link);
			email.setType("message/rfc822");

			try {
				getActivity().startActivity(email);
			} catch (ActivityNotFoundException ex) {
				Toast.makeText(getActivity(), R.string.signup_no_email_application, Toast.LENGTH_SHORT).show();
			}
			logShareEvent("Email");
		}
	};

	/**
	 * Package-targeted options. The first argument is either a glyph string or a drawable
	 * resource, and the package name serves as both the link channel and the intent's target.
	 */
	private ShareOption linkedinOption = new AppShareOption("{fa-linkedin}", "com.linkedin.android");
	private ShareOption viberOption = new AppShareOption(R.drawable.ic_viber_icon, "com.viber.voip");
	private ShareOption messengerOption = new AppShareOption(R.drawable.fb_messenger, "com.facebook.orca");
	private ShareOption whatsappOption = new AppShareOption("{fa-whatsapp}", "com.whatsapp");

	private ShareOption copyOption = new ShareOption() {
		@Override
		public void share() {
			shareInvite("copy_to_clipboard", this);
		}

		@Override
		public int getIconResId() {
			return 0;
		}

		@Override
		public String getIconText() {
			return "{md-content-copy}";
		}

		@Override
		public boolean isAvailable() {
			return true;
		}

		@Override
		public void onSuccess(String link) {
			// The ClipData label is the link itself. The copied text is the popover's other-invite
			// text, or the generic line, followed by a space and the link.
			ClipboardManager clipboard = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
			String text = popoverInfo == null ? getString(R.string.invite_someone_i_think_you_might_be_interested_in) : popoverInfo.getOtherInviteText();
			ClipData clip = ClipData.newPlainText(link, text + " " + link);
			clipboard.setPrimaryClip(clip);
			showMessage("", getString(R.string.invite_someone_link_added_to_clipboard), "{md-content-copy}", null);
			logShareEvent("Copy Link");
		}
	};

	/**
	 * Appended after the loop in setupShareOptions rather than being in its array, so its false
	 * isAvailable is never consulted. Instead of shareInvite, it opens Branch's own share sheet.
	 */
	private ShareOption moreOption = new ShareOption() {
		@Override
		public void share() {
			JSONObject props = new JSONObject();
			Logger.putJson(props, "$og_title", getShareTitle());
			Logger.putJson(props, "$og_desktop_url", getShareUrl());
			Logger.putJson(props, "$desktop_url", getShareUrl());
			// The description reuses the title here, whereas shareInvite sets a generic
			// description only when there is no target.
			Logger.putJson(props, "$og_description", getShareTitle());
			if (target != null) {
				Logger.putJson(props, "screen_id", getTargetTypeName(target));
				Logger.putJson(props, "type", target.getType().toString());
				Logger.putJson(props, "id", target.getId());
			}
			String text = popoverInfo == null ? getString(R.string.invite_someone_i_think_you_might_be_interested_in) : popoverInfo.getOtherInviteText();
			VectorDrawableCompat vectorDrawable = VectorDrawableCompat.create(getResources(), R.drawable.ic_keyboard_arrow_down, null);
			Drawable drawable = DrawableUtils.tintVectorDrawable(getActivity(), vectorDrawable, android.R.color.black);
			String moreText = getResources().getString(R.string.share_More);

			// Links made by this sheet use the "share" channel rather than a per-app one; the
			// channel the user picks is reported separately through onChannelSelected.
			new Branch.ShareLinkBuilder(getActivity(), props)
					.addPreferredSharingOption(SharingHelper.SHARE_WITH.MESSAGE)
					.addPreferredSharingOption(SharingHelper.SHARE_WITH.EMAIL)
					.addPreferredSharingOption(SharingHelper.SHARE_WITH.FACEBOOK)
					.addPreferredSharingOption(SharingHelper.SHARE_WITH.TWITTER)
					.setMessage(text)
					.setSubject(getString(R.string.invite_someone_check_out_fenratix))
					.addParam("~channel", "share")
					.setFeature("invite")
					.setCallback(new Branch.BranchLinkShareListener() {
						@Override
						public void onShareLinkDialogLaunched() {

						}

						@Override
						public void onShareLinkDialogDismissed() {

						}

						@Override
						public void onLinkShareResponse(String sharedLink, String channel, BranchError error) {
							// when the share sheet reports an error, fall back to the system chooser
							if (isViewReady() && error != null) {
								// Without a link there is nothing to send, so only a failure toast
								// is shown.
								if (!TextUtils.isEmpty(sharedLink)) {
									String text = popoverInfo == null ? getString(R.string.invite_someone_i_think_you_might_be_interested_in) : popoverInfo.getOtherInviteText();
									Intent intent = new Intent(Intent.ACTION_SEND);
									intent.putExtra(Intent.EXTRA_SUBJECT, popoverInfo == null ? getString(R.string.invite_someone_check_out_fenratix) : popoverInfo.getEmailInviteSubject());
									intent.putExtra(Intent.EXTRA_TEXT, text + " " + sharedLink);
									intent.setType("text/plain");
									intent.putExtra("return-data", true);
									// Request code 1946 is matched in onActivityResult, which
									// closes the screen once the chooser returns.
									startActivityForResult(Intent.createChooser(intent, getString(R.string.invite_someone_share_via)),1946);
								} else {
									showToast(getString(R.string.invite_someone_unable_to_share));
								}
							}
						}

						@Override
						public void onChannelSelected(String channelName) {
							logShareEvent(channelName);
						}
					})
					.setCopyUrlStyle(R.drawable.ic_content_copy, R.string.share_Copy_Link, R.string.share_Link_copied)
					.setMoreOptionStyle(drawable, moreText)
					.shareLink();
		}

		@Override
		public int getIconResId() {
			return 0;
		}

		@Override
		public String getIconText() {
			return "{md-more-horiz}";
		}

		@Override
		public boolean isAvailable() {
			return false;
		}

		@Override
		public void onSuccess(String link) {

		}
	};

	/**
	 * Walks the options in a fixed priority order, shows the first three that report available,
	 * and then always appends the more button. facebookOption, emailOption and copyOption always
	 * report true, so exactly three buttons plus more appear. For example, with no WhatsApp or SMS
	 * handler the row is facebookOption, emailOption, then messengerOption if its package is
	 * found, else viberOption, else copyOption.
	 */
	private void setupShareOptions(View view) {
		ShareOption[] options = {facebookOption, whatsappOption, emailOption, smsOption, messengerOption, viberOption, copyOption, linkedinOption };
		LinearLayout shareTools = (LinearLayout) view.findViewById(R.id.invite_someone_share_container);
		// Cleared first so that a repeated call does not stack duplicate buttons.
		shareTools.removeAllViews();
		int numOptionsDisplayed = 0;
		final int MAX_SHARE_OPTIONS = 3;
		for (ShareOption option : options) {
			if (option.isAvailable()) {
				shareTools.addView(createShareButton(option));
				numOptionsDisplayed++;
				if (numOptionsDisplayed >= MAX_SHARE_OPTIONS) {
					break;
				}
			}
		}
		shareTools.addView(createShareButton(moreOption));
	}

	private void setupPlaceholder() {
	}

	/**
	 * Applies the popover to the inflated view. With no popover it only hides the terms link and
	 * shows the share row, leaving the WebView and the not-now label untouched. Otherwise the
	 * dismiss label is underlined via HTML, the terms link shows only when a terms URL exists, and
	 * the share row follows isShowInviteTools.
	 */
	private void bindPopover(View view) {
		LinearLayout shareTools = (LinearLayout) view.findViewById(R.id.invite_someone_share_container);
		if (popoverInfo == null) {
			termsView.setVisibility(View.GONE);

			shareTools.setVisibility(View.VISIBLE);
			return;
		}
		String defaultMessage = view.getResources().getString(R.string.invite_someone_Not_Now);
		notNowView.setText(Html.fromHtml(!TextUtils.isEmpty(popoverInfo.getDismissLabel()) ? String.format("<u>%1$s</u>", popoverInfo.getDismissLabel()) : defaultMessage));

		termsView.setVisibility(TextUtils.isEmpty(popoverInfo.getTermsUrl()) ? View.GONE : View.VISIBLE);
		// The popover's resource replaces target. This must happen before any share tap, since
		// shareInvite, getShareUrl and logShareEvent all read target.
		target = popoverInfo.getResource();
		shareTools.setVisibility(popoverInfo.isShowInviteTools() ? View.VISIBLE : View.GONE);
		// The page HTML is loaded against the repository base URL so relative references resolve
		// there; any navigation it triggers passes through webClient.
		webView.loadDataWithBaseURL(
				BaseRepository.getBaseUrl(),
				popoverInfo.getPageHtml(),
				"text/html",
				Xml.Encoding.UTF_8.toString(),
				null
		);
	}

	private void showToast(String message) {
		Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
	}

	/**
	 * Stores the popover and binds it at once when the view already exists; otherwise
	 * createContentView binds it later.
	 */
	@SuppressWarnings("unused")
	public void setPopoverInfo(PopoverInfo popoverInfo) {
		this.popoverInfo = popoverInfo;
		if (getView() == null) {
			return;
		}
		bindPopover(getView());
	}

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View topView = inflater.inflate(R.layout.frag_invite_someone, container, false);
		webView = (WebView) topView.findViewById(R.id.invite_someone_webview);
		termsView = topView.findViewById(R.id.invite_terms_and_conditions);
		notNowView = topView.findViewById(R.id.invite_someone_not_now);
		termsView.setOnClickListener(termsClickListener);
		setupPlaceholder();
		setupShareOptions(topView);
		webView.setWebViewClient(webClient);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setBackgroundColor(container.getResources().getColor(R.color.fenratix_color_primary));

		// With no popover supplied, one is fetched. On error the screen is bound with no popover
		// and the bundled default page is loaded. On success the popover is stored and also bound
		// to topView directly, which does not depend on getView().
		if (popoverInfo == null) {
			UserRepository.getInvitePopover().subscribe(new ReplyObserver<PopoverInfo>() {
				@Override
				public void onError(Throwable e) {
					bindPopover(topView);
					webView.loadUrl("file:///android_asset/default_invite_screen.html");
				}

				@Override
				public void onNext(PopoverInfo popoverInfo) {
					setPopoverInfo(popoverInfo);
					bindPopover(topView);
				}

				@Override
				public void onComplete() {

				}
			});
		} else {
			bindPopover(topView);
		}
		notNowView.setOnClickListener(notNowClickListener);
		return topView;
	}

	/**
	 * Shares with a target are logged with its type, title and id; plain invites are logged with
	 * the channel only. Extra properties come from the popover and are null without one.
	 */
	private void logShareEvent(String channel) {
		PopoverInfo info = popoverInfo;
		LinkedTreeMap<String, Object> trackProperties = info != null ? info.getTrackProperties() : null;
		if (target != null) {
			AnalyticsTracker.trackShare(getActivity().getApplication(), channel, target.getType().toString(), target.getTitle(), target.getId(), trackProperties);
		} else {
			AnalyticsTracker.trackInvite(getActivity().getApplication(), channel, trackProperties);
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any result for this request code, including a cancelled chooser, is treated as a sent
		// invite.
		if (requestCode == 1946) {
			showToast(getString(R.string.invite_someone_Invite_sent));
			goBack();
		}
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Only a popover set before attachment is tracked here.
		if (popoverInfo != null) {
			AnalyticsTracker.trackPopoverOpen(popoverInfo);
		}
	}


	/**
	 * Share option bound to one app package; it reads the fragment's popoverInfo and target
	 * through the enclosing instance.
	 */
	private class AppShareOption implements InviteSomeoneFragment.ShareOption {

		private String text;
		private int iconRes;
		private String packageName;


		public AppShareOption(String text, String packageName) {
			this.text = text;
			this.packageName = packageName;
		}

		/**
		 * Drawable variant: text stays null so that createShareButton draws iconRes as an image
		 * span.
		 */
		public AppShareOption(int iconRes, String packageName) {
			this.text = null;
			this.iconRes = iconRes;
			this.packageName = packageName;
		}

		@Override
		public void share() {
			shareInvite(packageName, this);
		}

		@Override
		public int getIconResId() {
			return iconRes;
		}

		@Override
		public String getIconText() {
			return text;
		}

		/**
		 * Available when an activity in exactly this package handles a plain-text ACTION_SEND.
		 * Resolved package names are lowercased before the exact comparison, so packageName must
		 * be given in lower case.
		 */
		@Override
		public boolean isAvailable() {
			Intent sendIntent = new Intent();
			sendIntent.setAction(Intent.ACTION_SEND);
			sendIntent.putExtra(Intent.EXTRA_TEXT, getString(R.string.invite_someone_i_think_you_might_be_interested_in));
			sendIntent.setType("text/plain");
			List<ResolveInfo> matches = getActivity().getPackageManager().queryIntentActivities(sendIntent, 0);
			for (ResolveInfo info : matches) {
				if (info.activityInfo.packageName.toLowerCase().equals(packageName)) {
					return true;
				}
			}
			return false;
		}

		@Override
		public void onSuccess(String link) {
			// Sends through the named package only. The subject is the popover's email subject and
			// the body is its SMS text, each falling back to a generic string.
			Intent sendIntent = new Intent();
			sendIntent.setAction(Intent.ACTION_SEND);
			sendIntent.putExtra(Intent.EXTRA_SUBJECT, popoverInfo == null ? getString(R.string.invite_someone_check_out_fenratix) : popoverInfo.getEmailInviteSubject());
			String text = popoverInfo == null ? getString(R.string.invite_someone_i_think_you_might_be_interested_in) : popoverInfo.getSmsInviteText();
			sendIntent.putExtra(Intent.EXTRA_TEXT, text + " " + link);
			sendIntent.setType("text/plain");
			sendIntent.setPackage(packageName);
			startActivity(sendIntent);
			logShareEvent(packageName);
		}
	}
}
