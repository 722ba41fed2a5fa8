/*
 * Password field built from an inflated layout, with a button that switches between masked and
 * plain text. The field starts masked with the button reading Show, and each tap swaps the
 * transformation method and the label. When styled attributes are present they set the inner
 * field's hint, colours, IME options and left padding. Owners reach the field through the
 * accessors and listener hooks.
 */
package net.fenratix.android.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.AttributeSet;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import net.fenratix.android.R;
import net.fenratix.android.ViewAttrs;

public class PasswordEditTextEnhanced extends LinearLayout {
	private EditText passwordField;
	private Button toggleButton;
	private final int[] styledAttrs = new int[]{
			android.R.attr.hint,
			android.R.attr.background,
			android.R.attr.fontFamily,
			android.R.attr.textColorHint,
			android.R.attr.imeOptions,
			android.R.attr.layout_width,
			android.R.attr.layout_height,
			android.R.attr.paddingLeft,
			android.R.attr.layout_marginTop
	};

	public PasswordEditTextEnhanced(final Context context, final AttributeSet attrs) {
		super(context, attrs);
		initViews(context, attrs);
	}

	public PasswordEditTextEnhanced(final Context context, final AttributeSet attrs, final int defStyle) {
		super(context, attrs, defStyle);
		initViews(context, attrs);
	}

	private void initViews(final Context context, final AttributeSet attrs) {
		inflate(context, R.layout.view_enhanced_password_edit_text, this);

		passwordField = (EditText) findViewById(R.id.view_enhanced_edit_text_password_text);
		toggleButton = (Button) findViewById(R.id.view_enhanced_edit_text_show);


		passwordField.setTransformationMethod(PasswordTransformationMethod.getInstance());

		// toggleListener is declared further down, but its initializer has already run, so a
		// non-null listener is set here.
		toggleButton.setOnClickListener(toggleListener);
		toggleButton.setText("Show");

		if (attrs != null) {
			final TypedArray a = context.obtainStyledAttributes(attrs, ViewAttrs.Styleable.PasswordEditTextEnhanced);

			// Indices refer to ViewAttrs.Styleable.PasswordEditTextEnhanced. Index 1 colours both
			// the hint and the toggle label, and the typeface is always sans serif whatever the
			// attributes hold.
			passwordField.setHint(a.getText(4));
			passwordField.setBackgroundColor(a.getColor(2, 0xFFFFFF));
			passwordField.setTypeface(Typeface.SANS_SERIF);
			passwordField.setHintTextColor(a.getColor(1, 0xEFEFEF));
			passwordField.setTextColor(a.getColor(0, 0x000000));
			passwordField.setImeOptions(a.getInt(5, EditorInfo.IME_NULL));
			// Only the left padding comes from attributes; the field's other sides and all of this
			// container's padding are set to zero.
			passwordField.setPadding(a.getDimensionPixelSize(3, 0), 0, 0, 0);
			setPadding(0, 0, 0, 0);

			toggleButton.setTextColor(a.getColor(1, 0xEFEFEF));

			a.recycle();
		}
	}

	/**
	 * Holds the state before a tap, where false means masked. Example: the first tap sees false,
	 * shows plain text, labels the button Hide and sets the flag to true.
	 */
	private boolean passwordVisible = false;
	private OnClickListener toggleListener = new OnClickListener() {
		@Override
		public void onClick(final View v) {
			if (passwordVisible) {
				passwordField.setTransformationMethod(PasswordTransformationMethod.getInstance());
			} else {
				// HideReturnsTransformationMethod leaves the characters readable and hides only
				// carriage returns.
				passwordField.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
			}
			toggleButton.setText(passwordVisible ? "Show" : "Hide");
			passwordVisible = !passwordVisible;
		}
	};

	public void setOnEditorActionListener(final TextView.OnEditorActionListener onEditorActionListener) {
		passwordField.setOnEditorActionListener(onEditorActionListener);
	}

	public EditText getTextView() {
		return passwordField;
	}

	public Editable getText() {
		return passwordField.getText();
	}

	public void addTextWatcher(final TextWatcher textWatcher) {
		passwordField.addTextChangedListener(textWatcher);
	}
}
