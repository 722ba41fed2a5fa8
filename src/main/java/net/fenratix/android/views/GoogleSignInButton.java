/*
 * Sets up a sign-in button: each constructor reads the optional text and dark-style attributes,
 * then applyDefaults fills in the fallback text and sets a fixed size, colour and background.
 */
package net.fenratix.android.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.TypedValue;

import androidx.appcompat.widget.AppCompatButton;
import androidx.core.content.ContextCompat;

import net.fenratix.android.R;
import net.fenratix.android.StyleableAttrs;

public class GoogleSignInButton extends AppCompatButton {

	private String buttonText;
	private boolean darkStyle;

	/**
	 * This constructor has no attributes to read, so it applies the fallback text, size, colour
	 * and background.
	 */
	public GoogleSignInButton(Context context) {
		super(context);
		initFromAttributes(context, null, 0);
	}

	private void initFromAttributes(Context context, AttributeSet attrs, int defStyle) {
		readAttributes(context, attrs, defStyle);
		applyDefaults();
	}

	private void readAttributes(Context context, AttributeSet attrs, int defStyle) {
		// Without attributes both fields keep their defaults: null text and the light style.
		if (attrs == null) {
			return;
		}

		final TypedArray a = context
				.getTheme()
				.obtainStyledAttributes(attrs, StyleableAttrs.googleSignInButtonAttrs, defStyle, 0);
		try {
			// Indexes are positions in StyleableAttrs.googleSignInButtonAttrs; the dark style is
			// false when the attribute is absent.
			buttonText = a.getString(0);
			darkStyle = a.getBoolean(1, false);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// recycle sits in finally so the typed array is returned even when a read throws.
			a.recycle();
		}
	}

	private void applyBackground() {
		setBackgroundResource(R.drawable.selector_google_sign_in);
	}

	private void applyDefaults() {
		// Clears any transformation, such as capitalisation from the button style, so the text
		// shows as written.
		setTransformationMethod(null);
		applyText();
		// Fixed at 14 sp, so any text size given in XML is overwritten.
		applyTextSize();
		applyTextColor();
		applyBackground();
	}

	private void applyText() {
		// A missing or empty attribute falls back to the sign-up string resource.
		if (buttonText == null || buttonText.isEmpty()) {
			buttonText = getContext().getString(R.string.signup_with_google);
		}

		setText(buttonText);
	}

	private void applyTextColor() {
		// The dark style uses white text, the light style black.
		int textColor = darkStyle ? android.R.color.white : android.R.color.black;
		setTextColor(ContextCompat.getColor(getContext(), textColor));
	}

	private void applyTextSize() {
		setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
	}

	public GoogleSignInButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		initFromAttributes(context, attrs, 0);
	}

	public GoogleSignInButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initFromAttributes(context, attrs, defStyle);
	}
}
