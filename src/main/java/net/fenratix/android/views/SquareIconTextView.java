package net.fenratix.android.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.joanzapata.iconify.Iconify;

import net.fenratix.android.utils.App;

/**
 * Square textview with icon support.
 */
public class SquareIconTextView extends SquareTextView {

	/**
	 * Constructor.
	 * @param context The context to use.
	 * @param attrs Attributes.
	 * @param defStyle The Def style.
	 */
	public SquareIconTextView(final Context context, final AttributeSet attrs, final int defStyle) {
		super(context, attrs, defStyle);
		initIcons();
	}

	/**
	 * Constructor.
	 * @param context The context to use.
	 * @param attrs Attributes to use.
	 */
	public SquareIconTextView(final Context context, final AttributeSet attrs) {
		super(context, attrs);
		initIcons();
	}

	/**
	 * Constructor.
	 * @param context Context to use.
	 */
	public SquareIconTextView(final Context context) {
		super(context);
		initIcons();
	}

	private void initIcons() {

		// Iconify is only hooked up on a device; the layout preview just re-sets the text.
		if (!isInEditMode()) {
			Iconify.addIcons(this);
		} else {
			setText(getText());
		}
	}

	@Override
	public void setText(final CharSequence text, final TextView.BufferType type) {

		// In edit mode setText does nothing, so the preview shows no icon markup and
		// Iconify.compute is never reached.
		if (!isInEditMode()) {
			// Icon tokens in the text are turned into glyph spans before the text is stored.
			super.setText(Iconify.compute(App.getAppContext(), text), type);
		}
	}
}
