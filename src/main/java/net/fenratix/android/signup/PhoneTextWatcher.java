/*
 * Copies the phone input's text into the fragment's shared contact message after every edit.
 */
package net.fenratix.android.signup;

class PhoneTextWatcher extends SignUpOtherFrag.FieldTextWatcher {
    final SignUpOtherFrag frag;

    PhoneTextWatcher(final SignUpOtherFrag frag) {
        frag.super();
        this.frag = frag;
    }

    @Override
    public void onFieldChanged(String s) {
        frag.contactMessage.setPhone(s);
    }
}
