/*
 * Copies the free-text message field into the fragment's contact message on every edit, then the
 * send button is re-evaluated.
 */
package net.fenratix.android.signup;

class MessageWatcher extends SignupOtherFragment.FieldTextWatcher {
    private final SignupOtherFragment fragment;

    public MessageWatcher(SignupOtherFragment fragment) {
        fragment.super();
        this.fragment = fragment;
    }

    @Override
    public void onTextValueChanged(String newValue) {
        fragment.message.setMessage(newValue);
    }
}
