/*
 * Copies each phone field edit into the contact message as its telephone value, then the send
 * button is refreshed.
 */
package net.fenratix.android.signup;

class PhoneWatcher extends SignupOtherFragment.FieldTextWatcher {
    private final SignupOtherFragment fragment;

    public PhoneWatcher(SignupOtherFragment fragment) {
        fragment.super();
        this.fragment = fragment;
    }

    @Override
    public void onTextValueChanged(String newValue) {
        fragment.message.setTelephone(newValue);
    }
}
