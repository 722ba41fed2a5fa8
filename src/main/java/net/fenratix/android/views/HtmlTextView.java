package net.fenratix.android.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.Html;
import android.text.TextUtils;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import net.fenratix.android.StyleableAttrs;

/**
 * Text view that renders strings as HTML, both from the layout attribute and from setText.
 */
public class HtmlTextView extends AppCompatTextView {

	public HtmlTextView(Context context) {
		super(context);
		applyHtmlAttributes(context, null);
	}

	private void applyHtmlAttributes(Context context, AttributeSet attrs) {
		// Load attributes
		if (attrs == null)
			return;

		final TypedArray a = context.obtainStyledAttributes(attrs, StyleableAttrs.htmlTextViewAttrs, 0, 0);
		// A plain string is parsed as HTML by setText; a styled value keeps its styling.
		CharSequence text = a.getText(0);

		if (!TextUtils.isEmpty(text)) {
			setText(text);
		}

		a.recycle();
	}

	public HtmlTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		applyHtmlAttributes(context, attrs);
	}

	public HtmlTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		applyHtmlAttributes(context, attrs);
	}

	public void setHtmlText(String text) {
		// Null or empty text is ignored, leaving the previous text shown.
		if (!TextUtils.isEmpty(text)) {
			super.setText(Html.fromHtml(text), BufferType.NORMAL);
		}
	}

	@Override
	public void setText(CharSequence text, BufferType type) {
		// A String is parsed as HTML; other text (already Spanned or built by the caller) is set as
		// it is.
		if (text instanceof String) {
			text = Html.fromHtml((String) text);
		}
		super.setText(text, type);
	}

}
