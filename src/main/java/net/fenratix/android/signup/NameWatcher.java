/*
 * Mirrors each name field edit into the fragment's contact message; the base watcher then updates
 * the send button state.
 */
package net.fenratix.android.signup;

class NameWatcher extends SignupOtherFragment.FieldTextWatcher {
    private final SignupOtherFragment fragment;

    public NameWatcher(SignupOtherFragment fragment) {
        fragment.super();
        this.fragment = fragment;
    }

    @Override
    public void onTextValueChanged(String newValue) {
        fragment.message.setName(newValue);
    }
}
