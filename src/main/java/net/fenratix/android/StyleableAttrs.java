/*
 * Exposes the generated R.styleable arrays under fixed static names. Each field is the same array
 * object as its R.styleable counterpart, so an index into it matches the generated index of that
 * attribute.
 */
package net.fenratix.android;

/**
 * The attribute sets the app's custom views read from their layout attributes, by index (see
 * res/values/attrs_core_shell.xml for the index of each attribute).
 */
public final class StyleableAttrs {
    /**
     * Private, because the class only carries static fields.
     */
    private StyleableAttrs() {
    }

    public static final int[] progressButtonAttrs = R.styleable.ProgressButton;
    public static final int[] ServerButton = R.styleable.ServerButton;
    public static final int[] googleSignInButtonAttrs = R.styleable.GoogleSignInButton;
    public static final int[] htmlTextViewAttrs = R.styleable.HtmlTextView;
    public static final int[] userThumbnailViewAttrs = R.styleable.UserThumbnailView;
    public static final int[] PollCardView = R.styleable.PollCardView;
    public static final int[] PollEditAnswerView = R.styleable.PollEditAnswerView;
    public static final int[] FenratixTextInputLayout = R.styleable.FenratixTextInputLayout;
}
