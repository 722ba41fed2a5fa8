/*
 * Copies the message input's text into the fragment's shared contact message after every edit.
 */
package net.fenratix.android.signup;

class MessageTextWatcher extends SignUpOtherFrag.FieldTextWatcher {
    final SignUpOtherFrag frag;

    MessageTextWatcher(final SignUpOtherFrag frag) {
        frag.super();
        this.frag = frag;
    }

    @Override
    public void onFieldChanged(String s) {
        frag.contactMessage.setMessage(s);
    }
}
