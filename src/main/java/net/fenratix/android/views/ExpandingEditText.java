/*
 * Collapsible text field inflated from a layout. When collapsed it shows a label and an add
 * button; when expanded it shows an edit button and the editor. A tap on the container expands it,
 * focuses the editor and opens the soft keyboard, and losing focus with empty text collapses it
 * again. setText and restored state choose the mode from whether there is text, and SavedState
 * carries the text and mode across recreation while the child views save nothing of their own.
 */
package net.fenratix.android.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import net.fenratix.android.R;

public class ExpandingEditText extends LinearLayout {

	private View editButton;
	private View addButton;
	private TextView valueView;
	private EditText editText;

	/**
	 * Read by index in initViews: 0 is the hint, 1 the input type and 2 the IME options.
	 */
	private final int[] styledAttrs = new int[]{
			android.R.attr.hint,
			android.R.attr.inputType,
			android.R.attr.imeOptions
	};

	public ExpandingEditText(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initViews(context, attrs);
	}

	public ExpandingEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		initViews(context, attrs);
	}

	private void initViews(final Context context, final AttributeSet attrs) {
		inflate(context, R.layout.view_expanding_edit_text, this);

		editButton = findViewById(R.id.expanding_edit_edit_button);
		addButton = findViewById(R.id.expanding_edit_add_button);
		valueView = (TextView) findViewById(R.id.expanding_edit_text_view);
		editText = (EditText) findViewById(R.id.expanding_edit_edit_text);

		// Field initializers have already run at this point, so both listeners are non-null even
		// though they are declared further down.
		setOnClickListener(clickListener);
		editText.setOnFocusChangeListener(focusListener);

		if (attrs != null) {
			final TypedArray a = context.obtainStyledAttributes(attrs, styledAttrs);

			final CharSequence hint = a.getText(0);
			// An absent or empty hint starts the field expanded; otherwise the hint becomes the
			// label text and the field starts collapsed. Without attrs neither call is made, and
			// the inflated layout's visibilities stand.
			if (hint == null || hint.length()==0) {
				showEditor();
			} else {
				valueView.setText(hint);
				showAddButton();
			}
			final int inputType = a.getInt(1, InputType.TYPE_CLASS_TEXT);
			editText.setInputType(inputType);
			final int imeOptions = a.getInt(2, EditorInfo.IME_NULL);
			editText.setImeOptions(imeOptions);
			a.recycle();
		}
		// Turning off horizontal scrolling lets the text wrap, so the editor grows downward up to
		// 100 lines.
		editText.setHorizontallyScrolling(false);
		editText.setMaxLines(100);
	}

	/**
	 * Inside onClick, this refers to the listener itself, so taps on the edit button, the add
	 * button or the label rerun the same expand-and-focus steps. The container's own click
	 * listener is removed first.
	 */
	private OnClickListener clickListener = new OnClickListener() {
		@Override
		public void onClick(final View v) {
			showEditor();
			ExpandingEditText.this.setOnClickListener(null);
			valueView.setTextColor(getResources().getColor(R.color.fenratix_text_navy_blue));
			editButton.setOnClickListener(this);
			addButton.setOnClickListener(this);
			valueView.setOnClickListener(this);
			editText.requestFocus();
			// Puts the cursor after the last character so that typing appends.
			editText.setSelection(editText.getText().length());
			((InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE)).showSoftInput(editText, 0);
		}
	};

	private OnFocusChangeListener focusListener = new OnFocusChangeListener() {
		@Override
		public void onFocusChange(final View v, final boolean hasFocus) {
			// Collapses only when focus leaves and the text is empty; any entered text keeps the
			// editor open.
			if (!hasFocus) {
				if (TextUtils.isEmpty(editText.getText())) {
					showAddButton();
					ExpandingEditText.this.setOnClickListener(clickListener);
				}
			}
		}
	};

	public void showEditor() {
		addButton.setVisibility(View.GONE);
		editButton.setVisibility(View.VISIBLE);
		editText.setVisibility(View.VISIBLE);
	}

	public void setHint(final int resid) {
		valueView.setText(resid);
	}

	public void setHint(final CharSequence hint) {
		valueView.setText(hint);
	}

	public boolean focusEditText() {
		final boolean requestFocus = editText.requestFocus();
		((InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE)).showSoftInput(editText, 0);
		return requestFocus;
	}

	public void showAddButton() {
		addButton.setVisibility(View.VISIBLE);
		editButton.setVisibility(View.GONE);
		editText.setVisibility(View.GONE);
	}

	public void setErrorState() {
		valueView.setTextColor(getResources().getColor(R.color.red_dark));
	}

	public void addTextWatcher(final TextWatcher textWatcher) {
		editText.addTextChangedListener(textWatcher);
	}

	public void removeTextWatcher(final TextWatcher textWatcher) {
		editText.removeTextChangedListener(textWatcher);
	}

	public void setOnEditorActionListener(final TextView.OnEditorActionListener onEditorActionListener) {
		editText.setOnEditorActionListener(onEditorActionListener);
	}

	public void setInputType(final int inputType) {
		editText.setInputType(inputType);
	}

	public void setText(final CharSequence text) {
		// Non-empty text on a collapsed view expands it, and empty text on an expanded view
		// collapses it; for example, setText("") while editing shows the add button again. The
		// text is stored in either case.
		if (editText.getVisibility()!=VISIBLE && text != null && text.length()!=0) {
			showEditor();
		}
		if (editText.getVisibility()==VISIBLE && (text == null || text.length()==0)) {
			showAddButton();
		}
		editText.setText(text);
	}

	public void setTextFocusable(boolean focusableInTouchMode) {
		editText.setFocusable(focusableInTouchMode);
		editText.setFocusableInTouchMode(focusableInTouchMode);
		editText.setClickable(focusableInTouchMode);
	}

	@Override
	public boolean hasFocus() {
		// Counts focus inside the editor, so callers see the field as focused while the user
		// types.
		return super.hasFocus() || editText.hasFocus();
	}

	@Override
	public void setOnClickListener(OnClickListener l) {
		// Also resets the label colour to fenratix_text_navy_blue, which undoes the red set by
		// setErrorState.
		this.clickListener = l;
		valueView.setTextColor(getResources().getColor(R.color.fenratix_text_navy_blue));
		super.setOnClickListener(l);
	}

	@Override
	public boolean performClick() {
		// super.performClick returns false when no click listener is set, and in that case the
		// view expands and focuses the editor itself. The click is always reported as handled.
		final boolean b = super.performClick();
		if(!b){
			showEditor();
			focusEditText();
		}
		return true;
	}

	public CharSequence getText() {
		return editText.getText();
	}

	//**********************************************************************
	//State restore
	@Override
	protected Parcelable onSaveInstanceState() {
		final Parcelable superParcelable = super.onSaveInstanceState();

		final String text = editText.getText().toString();
		// True only when the editor is showing and holds text, so a collapsed view restores as
		// collapsed even if it had text.
		final Boolean hasText = editText.getVisibility() == VISIBLE && !TextUtils.isEmpty(editText.getText());

		return new SavedState(superParcelable, text, hasText);
	}

	@Override
	protected void onRestoreInstanceState(final Parcelable state) {
		// Assumes the state came from onSaveInstanceState; any other Parcelable throws
		// ClassCastException here.
		final SavedState savedState = (SavedState) state;
		super.onRestoreInstanceState(((SavedState) state).getSuperState());

		// The text is set in both modes, and the saved flag alone decides which mode is shown.
		editText.setText(savedState.getSavedText());
		if (savedState.hasSavedText()) {
			showEditor();
		} else {
			showAddButton();
		}
	}

	/**
	 * Freezes only this view, not its children. Every instance inflates the same child ids, so
	 * their saved states would overwrite each other; the text travels in SavedState instead.
	 */
	@Override
	protected void dispatchSaveInstanceState(final SparseArray<Parcelable> container) {
		super.dispatchFreezeSelfOnly(container);
	}

	@Override
	protected void dispatchRestoreInstanceState(final SparseArray<Parcelable> container) {
		super.dispatchThawSelfOnly(container);
	}

	protected static class SavedState extends View.BaseSavedState {

		public final static Creator<SavedState> CREATOR = new Creator<SavedState>() {
			@Override
			public SavedState createFromParcel(final Parcel source) {
				return newSavedState(source);
			}

			@SuppressWarnings("WeakerAccess")
			public SavedState newSavedState(final Parcel source) {
				return new SavedState(source);
			}

			@Override
			public SavedState[] newArray(final int size) {
				return newSavedStateArray(size);
			}

			@SuppressWarnings("WeakerAccess")
			public SavedState[] newSavedStateArray(final int size) {
				return new SavedState[size];
			}
		};

		private final String savedText;
		private final boolean hasText;

		private SavedState(final Parcelable superState, final String savedString, final Boolean hasText) {
			super(superState);
			savedText = savedString;
			this.hasText = hasText;
		}

		@SuppressWarnings("WeakerAccess")
		private SavedState(final Parcel in) {
			super(in);
			savedText = in.readString();
			// hasText reads back as true only for a stored 1 with non-empty text, so a set flag
			// with empty text restores collapsed.
			hasText = in.readInt() == 1 && !TextUtils.isEmpty(savedText);
		}

		String getSavedText() {
			return savedText;
		}

		boolean hasSavedText() {
			return hasText;
		}

		@Override
		public void writeToParcel(final Parcel out, final int flags) {
			// The write order (super state, then the string, then the int) must match the read
			// order in the Parcel constructor.
			super.writeToParcel(out, flags);
			out.writeString(savedText);
			out.writeInt(hasText ? 1 : 0);
		}
	}
}
