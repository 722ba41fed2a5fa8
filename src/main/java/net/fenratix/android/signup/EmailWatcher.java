/*
 * Writes each edit of the email field into the owning fragment's contact message; the inherited
 * afterTextChanged then refreshes the send button.
 */
package net.fenratix.android.signup;

class EmailWatcher extends SignupOtherFragment.FieldTextWatcher {
    private final SignupOtherFragment fragment;

    public EmailWatcher(SignupOtherFragment fragment) {
        fragment.super();
        this.fragment = fragment;
    }

    @Override
    public void onTextValueChanged(String newValue) {
        fragment.message.setEmail(newValue);
    }
}
