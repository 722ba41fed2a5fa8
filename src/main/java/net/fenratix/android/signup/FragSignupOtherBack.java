/*
 * Displays an information message, either the layout's own text or a caller-supplied override,
 * rendered from HTML. Each link in it becomes a tap target that opens an email app.
 * createContentView parses the text, collects the URL spans and hands each to linkifyEmail, which
 * swaps it for a ClickableSpan over the same range with the same flags.
 */
package net.fenratix.android.signup;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.MailTo;
import android.os.Bundle;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import net.fenratix.android.R;
import net.fenratix.android.global.FenraTixFragment;

public class FragSignupOtherBack extends FenraTixFragment {

	private TextView infoTextView;

	/**
	 * A null message keeps the text already defined in the layout.
	 */
	public static FragSignupOtherBack newInstance(String messageOverride) {
		FragSignupOtherBack fragment = new FragSignupOtherBack();
		Bundle args = new Bundle();
		args.putString(MESSAGE_OVERRIDE, messageOverride);
		fragment.setArguments(args);
		return fragment;
	}

	private static final String MESSAGE_OVERRIDE = "messageOverride";

	@Override
	protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.frag_signup_other_back, container, false);
		infoTextView = (TextView) view.findViewById(net.fenratix.android.R.id.signup_extra_info_text);
		String override = getMessageOverride();
		// The layout's text also goes through Html.fromHtml, so it may contain markup and links.
		String sequence = override == null ? infoTextView.getText().toString() : override;
		// Without LinkMovementMethod the TextView would not deliver taps to the clickable spans.
		infoTextView.setMovementMethod(LinkMovementMethod.getInstance());
		@SuppressWarnings("deprecation")
		CharSequence text = Html.fromHtml(sequence);
		SpannableStringBuilder strBuilder = new SpannableStringBuilder(text);
		// All URL spans in the whole text are collected into an array before any is replaced, so
		// the replacements do not disturb the iteration.
		URLSpan[] urls = strBuilder.getSpans(0, text.length(), URLSpan.class);
		for (final URLSpan span : urls) {
			linkifyEmail(strBuilder, span);
		}
		infoTextView.setText(strBuilder);
		return view;
	}

	/**
	 * Returns null when there are no arguments or the key was never set.
	 */
	private String getMessageOverride() {
		if (getArguments() == null) {
			return null;
		}
		return getArguments().getString(MESSAGE_OVERRIDE, null);
	}

	private void linkifyEmail(SpannableStringBuilder builder, final URLSpan span) {
		int start = builder.getSpanStart(span);
		int end = builder.getSpanEnd(span);
		// Start, end and flags are copied so the clickable span covers exactly the link's text and
		// keeps its span behaviour.
		int flags = builder.getSpanFlags(span);

		// make it a clickable span
		ClickableSpan emailClickSpan = new ClickableSpan() {
			@Override
			public void onClick(View widget) {
				// Open an email app addressed to the link's recipient
				MailTo mailTo = MailTo.parse(span.getURL());
				Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
				emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[] { mailTo.getTo() });
				emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, mailTo.getSubject());
				// The rfc822 type directs the chooser toward email apps.
				emailIntent.setType("message/rfc822");
				try {
					getActivity().startActivity(emailIntent);
				} catch (ActivityNotFoundException e) {
					Toast.makeText(getActivity(), net.fenratix.android.R.string.signup_no_email_application, Toast.LENGTH_SHORT).show();
				}

			}
		};
		builder.setSpan(emailClickSpan, start, end, flags);
		// remove the URLSpan
		builder.removeSpan(span);
	}
}
