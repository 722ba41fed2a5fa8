/*
 * Copies the name input's text into the fragment's shared contact message after every edit.
 */
package net.fenratix.android.signup;

class NameTextWatcher extends SignUpOtherFrag.FieldTextWatcher {
    final SignUpOtherFrag frag;

    NameTextWatcher(final SignUpOtherFrag frag) {
        frag.super();
        this.frag = frag;
    }

    @Override
    public void onFieldChanged(String s) {
        frag.contactMessage.setName(s);
    }
}
